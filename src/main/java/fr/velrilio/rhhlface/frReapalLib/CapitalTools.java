/*
 * Entry point of the SDK. init chooses a debug or release base URL and touches the callback
 * registry. Each instance method then opens RbFrWebViewActivity on a fixed page path with the
 * given tokens. init must run before any launch, because startAc throws when the base URL is
 * empty.
 */
package fr.velrilio.rhhlface.frReapalLib;

import android.app.Activity;
import android.content.Context;

import callback.CallbackRegistry;
import config.SdkConfig;
import fr.velrilio.rhhlface.frReapalLib.ui.RbFrWebViewActivity;

public class CapitalTools {
    public static final int REQUEST_CODE = 20000;
    public static final int RESULT_CODE = 20001;

    /**
     * INSTANCE is created when this holder class is first initialized, which happens on the first
     * getInstance call.
     */
    public static class InstanceHolder {
        public static final CapitalTools INSTANCE = new CapitalTools();
    }

    public static CapitalTools getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static void init(boolean isDebug) {
        CallbackRegistry.getInstance();
        SdkConfig.baseUrl = isDebug ? "https://test-sdk.capital.example:8443" : "https://sdk.capital.example";
    }

    public void capitalBingCard(Context activity, String token, OnRbFrCallback listener) {
        RbFrWebViewActivity.startAc(activity, "/pages/capitalApply/addBank", token, listener);
    }

    public void capitalApply(Context activity, String token, OnRbFrCallback listener) {
        RbFrWebViewActivity.startAc(activity, "/pages/capitalApply/applyAccount", token,listener);
    }

    /**
     * No callback is registered for this page, and no order number is sent.
     */
    public void capitalBill(Context activity, String token,String reapalToken) {
        RbFrWebViewActivity.startAc(activity, "/pages/capitalBill/myQuota", token,reapalToken);
    }

    public void payment(Activity activity, String token,String reapalToken,String orderNo, OnRbFrCallback listener) {
        // The six-argument overload takes orderNo before reapalToken, which is the order used
        // here.
        RbFrWebViewActivity.startAc(activity, "/pages/capitalBill/payment", token, orderNo,reapalToken, listener);
    }
}
