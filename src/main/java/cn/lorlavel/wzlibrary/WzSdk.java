package cn.lorlavel.wzlibrary;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;

import cn.lorlavel.wzlibrary.model.SdkEnv;
import fr.velrilio.rhhlface.frReapalLib.CapitalTools;
import unnamed.WzSdkListener;

/**
 * The SDK's entry: init with the environment, the AMap key and privacy consent, then launch the main screen.
 */
public class WzSdk {
    private static Context context;
    private static SdkEnv env = SdkEnv.RELEASE;
    private static WzSdkListener wzSdkListener;

    public static void init(Context appContext, SdkEnv sdkEnv) {
        context = appContext.getApplicationContext();
        env = sdkEnv;
        CapitalTools.init(sdkEnv != SdkEnv.RELEASE);
    }

    public static void setAMapKey(String key) {
        AMapLocationClient.setApiKey(key);
    }

    /**
     * The host has shown its privacy policy and the user agreed; AMap locates only after this.
     */
    public static void initPrivacyAgree() {
        AMapLocationClient.updatePrivacyShow(context, true, true);
        AMapLocationClient.updatePrivacyAgree(context, true);
    }

    public static void launch(Context context, String token) {
        WzActivity.start(context, token);
    }

    public static SdkEnv getEnv() {
        return env;
    }

    public static WzSdkListener getWzSdkListener() {
        return wzSdkListener;
    }

    /**
     * The host hears when the main screen's web view is made.
     */
    public static void setWzSdkListener(WzSdkListener listener) {
        wzSdkListener = listener;
    }
}
