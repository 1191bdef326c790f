package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread and hands its result, or what it threw, to the main thread.
 */
public class BackgroundTask {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface Task<T> {
        T execute() throws Exception;
    }

    public interface Callback<T> {
        void onSuccess(T result);

        void onError(Throwable t);
    }

    public static <T> void execute(Task<T> task, Callback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                T result = task.execute();
                main.post(() -> callback.onSuccess(result));
            } catch (Throwable t) {
                main.post(() -> callback.onError(t));
            }
        });
    }
}
