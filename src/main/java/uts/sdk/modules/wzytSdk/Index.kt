/*
 * Checks the launch options, picks an SDK environment, then initializes and launches the SDK,
 * reporting the result through the options' success or fail callback. Failures are passed as
 * WzFail, whose message comes from the WzErrors code table.
 */
package uts.sdk.modules.wzytSdk

import cn.lorlavel.wzlibrary.WzSdk
import cn.lorlavel.wzlibrary.model.SdkEnv
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import io.dcloud.uts.console

val WzErrors = Map<Number, String>(
	_uA(
        _uA(9010001, "启动异常"),
		_uA(9020001, "启动失败：缺失env参数"),
		_uA(9020002, "启动失败：缺失amapKey_Android参数"),
		_uA(9020003, "启动失败：缺失amapKey_iOS参数"),
		_uA(9020004, "启动失败：缺失token参数")
	)
);

val wzSDKLaunch = fun (options : WzOptions) {
    try {
        // Checks run in order and stop at the first empty value, so only one fail fires per call.
        if (options.env == "") {
            options.fail?.invoke(WzFail(9020001));
            return;
        }
        if (options.amapKey_Android == "") {
            options.fail?.invoke(WzFail(9020002));
            return;
        }
        if (options.token == "") {
            options.fail?.invoke(WzFail(9020004));
            return;
        }
        // Any env other than DEBUG or UAT, such as "PROD", falls back to RELEASE.
        var env = SdkEnv.RELEASE;
        if (options.env == "DEBUG") {
            env = SdkEnv.DEBUG;
        } else if (options.env == "UAT") {
            env = SdkEnv.UAT;
        }
        WzSdk.init(UTSAndroid.getAppContext(), env);
        WzSdk.setAMapKey(options.amapKey_Android);
        WzSdk.initPrivacyAgree();
        WzSdk.launch(UTSAndroid.getUniActivity(), options.token)
        options.success?.invoke();
    } catch (e: Throwable) {
        console.log("index.uts:", e);
        options.fail?.invoke(WzFail(9010001));
    }
}

fun wzSDKLaunchByJs (options : WzOptionsJSONObject) {
    wzSDKLaunch(WzOptions(options.env, options.amapKey_Android, options.amapKey_iOS, options.token, {
        options.success?.invoke();
    }, { res: WzFail ->
        options.fail?.invoke(res);
    }));
}
