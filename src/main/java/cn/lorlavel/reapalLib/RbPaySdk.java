/*
 * Opens the wallet pages and the pay keyboard for a calling activity. Each wallet action is a
 * fixed page path passed to RbFrWebViewActivity.startAc together with the token and the callback.
 * keyBoardPay instead builds a full pay URL and shows it in a PayKeyBoardDialog. The singleton
 * holds no state, so its methods can be called in any order.
 */
package cn.lorlavel.reapalLib;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import cn.lorlavel.reapalLib.ui.PayKeyBoardDialog;
import config.SdkConfig;
import fr.velrilio.rhhlface.frReapalLib.ui.RbFrWebViewActivity;

/**
 * Opens the wallet pages (on the host CapitalTools.init set) and the pay keyboard.
 */
public class RbPaySdk {
    private static final RbPaySdk INSTANCE = new RbPaySdk();

    public static RbPaySdk getInstance() {
        return INSTANCE;
    }

    public void home(Activity activity, String token, OnRbPayCallback callback) {
        RbFrWebViewActivity.startAc(activity, "/pages/wallet/balance", token, callback);
    }

    public void bankList(Activity activity, String token, OnRbPayCallback callback) {
        RbFrWebViewActivity.startAc(activity, "/pages/wallet/bankList", token, callback);
    }

    public void createPwd(Activity activity, String token, OnRbPayCallback callback) {
        RbFrWebViewActivity.startAc(activity, "/pages/wallet/createPassword", token, callback);
    }

    public void resetPwd(Activity activity, String token, OnRbPayCallback callback) {
        RbFrWebViewActivity.startAc(activity, "/pages/wallet/resetPassword", token, callback);
    }

    public void changePwd(Activity activity, String token, OnRbPayCallback callback) {
        RbFrWebViewActivity.startAc(activity, "/pages/wallet/changePassword", token, callback);
    }

    public void withOutPwd(Activity activity, String token, OnRbPayCallback callback) {
        RbFrWebViewActivity.startAc(activity, "/pages/wallet/withoutPassword", token, callback);
    }

    public void bindBankCard(Activity activity, String token, OnRbPayCallback callback) {
        RbFrWebViewActivity.startAc(activity, "/pages/wallet/checkBank", token, callback);
    }

    public void walletPay(Activity activity, String token, String orderNo, OnRbPayCallback callback) {
        // Unlike the other pages, the pay page also gets the order number, and a null for
        // startAc's fifth argument.
        RbFrWebViewActivity.startAc(activity, "/pages/wallet/pay", token, orderNo, null, callback);
    }

    /**
     * Shows the pay page in a keyboard dialog. message is the page's request: value (the token) and orderNo.
     */
    public PayKeyBoardDialog keyBoardPay(Activity activity, String message, OnRbPayCallback callback) {
        // A message that is not valid JSON is not an error: the empty object makes both optString
        // calls return "", so the dialog still opens, with an empty token and order number.
        JSONObject request;
        try {
            request = new JSONObject(message);
        } catch (JSONException e) {
            request = new JSONObject();
        }
        // For example, the message {"value":"t1","orderNo":"42"} gives baseUrl +
        // "/pages/wallet/pay?statusHeight=0&token=t1&needBlock=1&orderNo=42".
        String url = String.format("%s/pages/wallet/pay?statusHeight=0&token=%s&needBlock=1&orderNo=%s",
                SdkConfig.baseUrl, request.optString("value"), request.optString("orderNo"));
        PayKeyBoardDialog dialog = new PayKeyBoardDialog(activity, url, callback);
        dialog.show();
        // The dialog is handed back so that the caller can keep it or dismiss it.
        return dialog;
    }
}
