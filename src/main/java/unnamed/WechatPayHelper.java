/*
 * Opens a WeChat mini program for payment through the WeChat open SDK, but only after checking
 * that WeChat is installed; the app id comes from a string resource.
 */
package unnamed;

import com.blankj.utilcode.util.Utils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.lorlavel.wzlibrary.R;

/**
 * Pays in WeChat: opens the pay mini program (value, its user name) at the page url gives.
 */
public class WechatPayHelper {
    public static void pay(String value, String url) {
        String appId = Utils.getApp().getString(R.string.sdk_wechat_app_id);
        IWXAPI api = WXAPIFactory.createWXAPI(Utils.getApp(), appId);
        // Without WeChat the user only gets a toast, and neither registerApp nor the request runs.
        if (!api.isWXAppInstalled()) {
            Logger.log("WeChat is not installed: nothing is paid");
            ToastUtils.show("请先安装微信");
            return;
        }
        api.registerApp(appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = value;
        req.path = url;
        // Opens the released build of the mini program, at the path the page passed in.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }
}
