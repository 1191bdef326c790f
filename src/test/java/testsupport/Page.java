package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import fr.velrilio.rhhlface.frReapalLib.components.FrWVJBWebView;

/**
 * What the tests do as the page and the device would: bridge messages, waiting for background work, photos.
 */
public class Page {

    /**
     * The page calls a Java handler, as its script does through window.WVJBInterface.
     */
    public static void call(FrWVJBWebView webView, String handlerName, String data) throws Exception {
        JSONObject message = new JSONObject().put("handlerName", handlerName).put("data", new JSONObject(data))
                .put("callbackId", "js_cb_1");
        ((FrWVJBWebView.Bridge) shadowOf(webView).getJavascriptInterface(FrWVJBWebView.INTERFACE_NAME)).send(message.toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void message(FrWVJBWebView webView, String json) throws Exception {
        call(webView, "getDataFormVue", json);
    }

    /**
     * The last Java-to-page message the web view ran: {handlerName, data, callbackId}.
     */
    public static JSONObject lastSent(FrWVJBWebView webView) throws Exception {
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        String prefix = "WebViewJavascriptBridge._handleMessageFromJava(";
        assertTrue(script, script.startsWith(prefix));
        return new JSONObject(script.substring(prefix.length(), script.length() - 1));
    }

    /**
     * Whether the last Java-to-page message went to handlerName.
     */
    public static boolean sentTo(FrWVJBWebView webView, String handlerName) {
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        return script != null && script.contains("\"handlerName\":\"" + handlerName + "\"");
    }

    /**
     * Runs the main looper until the condition holds (background work posts its results there).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * FileProvider keeps the first test's folders for good; each test has its own.
     */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    public static File jpeg(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Collects what is posted on EventBus while registered.
     */
    public static class Events {
        public final List<Object> posted = new ArrayList<>();

        public Events() {
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void on(Object event) {
            posted.add(event);
        }

        @SuppressWarnings("unchecked")
        public <T> T last(Class<T> type) {
            for (int i = posted.size() - 1; i >= 0; i--) {
                if (type.isInstance(posted.get(i))) {
                    return (T) posted.get(i);
                }
            }
            return null;
        }

        public void close() {
            EventBus.getDefault().unregister(this);
        }
    }
}
