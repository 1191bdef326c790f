package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lorlavel.wzlibrary.WzActivity;
import io.dcloud.uts.UTSAndroid;
import kotlin.Unit;
import standin.Backend;
import uts.sdk.modules.wzytSdk.IndexKt;
import uts.sdk.modules.wzytSdk.WzOptions;

/**
 * Plays the uni-app host that loads the plug-in, with Robolectric as the Android host: it hands the runtime its
 * app and activity, starts the backend stand-in and calls wzSDKLaunchByJs as a page would, then once more without
 * a token. Run by README's start command (JUnit is only Robolectric's way in).
 */
@RunWith(RobolectricTestRunner.class)
public class UniHostExample {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(UniHostExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Backend backend = new Backend(18086, Paths.get("target/backend-uploads")).start();
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            UTSAndroid.attach(RuntimeEnvironment.getApplication(), host);

            IndexKt.wzSDKLaunchByJs(new WzOptions("DEBUG", "amap-key-of-the-host", "", "token-from-the-host",
                    () -> print("success"), fail -> print("fail " + fail.getErrCode() + " " + fail.getErrMsg())));
            Intent started = shadowOf(host).getNextStartedActivity();
            print("started " + started.getComponent().getClassName());
            WzActivity screen = Robolectric.buildActivity(WzActivity.class, started).setup().get();
            print("loaded " + shadowOf(screen.webView).getLastLoadedUrl());

            IndexKt.wzSDKLaunchByJs(new WzOptions("DEBUG", "amap-key-of-the-host", "", "",
                    () -> print("success"), fail -> print("fail " + fail.getErrCode() + " " + fail.getErrMsg())));
        } finally {
            backend.stop();
        }
    }

    private static Unit print(String line) {
        System.out.println("wzSDKLaunchByJs: " + line);
        return Unit.INSTANCE;
    }
}
