package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's screens that are open, in the order they opened (BaseCompatActivity adds and removes them).
 */
public class ActivityStack {
    public static final List<Activity> activities = new ArrayList<>();

    /**
     * How many of them share the activity's task.
     */
    public static int size(Activity activity) {
        int size = 0;
        for (Activity open : activities) {
            if (open.getTaskId() == activity.getTaskId()) {
                size++;
            }
        }
        return size;
    }

    public static String topClassName(Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getTaskId() == activity.getTaskId()) {
                return activities.get(i).getClass().getName();
            }
        }
        return null;
    }
}
