package callback;

import java.util.HashMap;
import java.util.Map;

import fr.velrilio.rhhlface.frReapalLib.OnRbFrCallback;

/**
 * The callbacks of the pages that are open, keyed by page path.
 */
public class CallbackRegistry {
    public static final Map<String, OnRbFrCallback> callbacks = new HashMap<>();
    private static final CallbackRegistry INSTANCE = new CallbackRegistry();

    public static CallbackRegistry getInstance() {
        return INSTANCE;
    }
}
