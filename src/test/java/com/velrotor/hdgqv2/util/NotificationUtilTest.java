/*
 * Tests NotificationUtil.buildNotification and getAppName. Before each test, reflection resets the
 * static isCreatedChannel to false and notificationManager to null, so channel creation runs
 * again. With a null config the notification uses the title "WzSdk", a default text and a content
 * intent that opens PandoraEntryActivity. contentTitle and contentText in the config override
 * those defaults. Only the first config shapes the single notification channel, and an unparseable
 * lightColor makes the builder return null.
 */
package com.velrotor.hdgqv2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.PandoraEntryActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void forgetChannel() throws Exception {
        // The channel flag and the manager are process-wide; each test starts as a new process would.
        for (String name : new String[]{"isCreatedChannel", "notificationManager"}) {
            // The names must match NotificationUtil's static fields, or getDeclaredField throws
            // and every test fails in setup.
            Field field = NotificationUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            // A null receiver works because both fields are static.
            field.set(null, name.equals("isCreatedChannel") ? (Object) false : null);
        }
    }

    @Test
    public void titleAndTextComeFromConfigOrDefaultsAndOpenTheHost() {
        // A null config falls back to the default title and text.
        Notification defaults = NotificationUtil.buildNotification(context, null);
        assertEquals("WzSdk", defaults.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("正在后台运行", defaults.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(PandoraEntryActivity.class.getName(),
                shadowOf(defaults.contentIntent).getSavedIntent().getComponent().getClassName());

        JSONObject config = new JSONObject();
        config.put("contentTitle", "定位中");
        config.put("contentText", "后台定位");
        Notification configured = NotificationUtil.buildNotification(context, config);
        assertEquals("定位中", configured.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("后台定位", configured.extras.getString(Notification.EXTRA_TEXT));
        // getAppName gives "WzSdk" for this test application.
        assertEquals("WzSdk", NotificationUtil.getAppName(context));
    }

    @Test
    public void theChannelIsMadeOnceWithTheFirstConfig() {
        JSONObject first = new JSONObject();
        first.put("lightColor", "#FF0000");
        first.put("showBadge", false);
        JSONObject second = new JSONObject();
        second.put("lightColor", "#00FF00");
        // The first call creates the channel with a red light and no badge; the second call's
        // green is ignored because the channel already exists.
        assertNotNull(NotificationUtil.buildNotification(context, first));
        Notification notification = NotificationUtil.buildNotification(context, second);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel(context.getPackageName());
        // The channel is looked up by the package name, and the notification uses that same
        // channel.
        assertEquals(channel.getId(), notification.getChannelId());
        assertEquals(Color.RED, channel.getLightColor());
        assertEquals(false, channel.canShowBadge());
        assertEquals(1, shadowOf(manager).getNotificationChannels().size());
    }

    @Test
    public void aBadColourGivesNoNotification() {
        JSONObject config = new JSONObject();
        // A colour string that cannot be parsed yields null rather than a notification.
        config.put("lightColor", "not a colour");
        assertNull(NotificationUtil.buildNotification(context, config));
    }
}
