package fr.velrilio.rhhlface.frReapalLib;

/**
 * Outcome of a capital or wallet page, reported by RbFrWebViewActivity from the page's getDataFormVue messages.
 */
public abstract class OnRbFrCallback {

    public abstract void onSuccess();

    public abstract void onError(String code, String message);

    /**
     * The page was closed without paying; nothing to do unless a caller cares.
     */
    public void onCancel() {
    }
}
