/*
 * Checks the plug-in's launch entry under Robolectric: each test attaches a new host activity,
 * launches with chosen options, then compares the recorded callback outcomes, SDK environment and
 * started activity with expected values.
 */
package uts.sdk.modules.wzytSdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lorlavel.wzlibrary.WzActivity;
import cn.lorlavel.wzlibrary.WzSdk;
import cn.lorlavel.wzlibrary.model.SdkEnv;
import io.dcloud.uts.UTSAndroid;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {
    private Activity host;
    /**
     * Both callbacks append here in call order, so each test compares the whole sequence.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        UTSAndroid.attach(RuntimeEnvironment.getApplication(), host);
    }

    private void launch(String env, String amapKey, String token) {
        IndexKt.wzSDKLaunchByJs(new WzOptions(env, amapKey, "", token, () -> {
            results.add("success");
            return Unit.INSTANCE;
        }, fail -> {
            results.add(fail.getErrCode() + " " + fail.getErrMsg());
            return Unit.INSTANCE;
        }));
    }

    @Test
    public void onlyTheFirstEmptyFieldIsReported() {
        // Each call fills one more field, so env, amapKey and token are each expected once as the
        // first empty field.
        launch("", "", "");
        launch("DEBUG", "", "");
        launch("DEBUG", "key", "");
        assertEquals(List.of("9020001 启动失败：缺失env参数", "9020002 启动失败：缺失amapKey_Android参数",
                "9020004 启动失败：缺失token参数"), results);
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void theEnvPicksTheSdksEnvironmentAndTheMainScreenStarts() {
        // Each pair is the env passed and the SdkEnv expected; PROD maps to RELEASE.
        String[][] cases = {{"DEBUG", "DEBUG"}, {"UAT", "UAT"}, {"PROD", "RELEASE"}};
        for (String[] c : cases) {
            launch(c[0], "key", "tk");
            assertEquals(SdkEnv.valueOf(c[1]), WzSdk.getEnv());
            // getNextStartedActivity consumes the intent, so each case checks only its own start.
            assertEquals(WzActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(List.of("success", "success", "success"), results);
    }

    @Test
    public void aThrowIsAStartFailure() {
        // With a null context the launch throws, which the test expects to report as code 9010001.
        UTSAndroid.attach(null, host);
        launch("DEBUG", "key", "tk");
        assertEquals(List.of("9010001 启动异常"), results);
    }
}
