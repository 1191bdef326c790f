/*
 * Robolectric tests for WebActivity and MiniWebActivity, opened with "url" and "title" extras.
 * They cover loading and the title, leaving through the page's navigateBack message, the title
 * back button, and back walking the WebView history. They also cover hiding the page when offline,
 * the mini screen's title bar and close icon, and tel: links passing through a CommonDialog to
 * ACTION_DIAL. The last groups send geolocation prompts through runtime permission, location
 * settings and onResume, and check that camera and microphone requests are granted only when the
 * app holds the matching permission. Page.message delivers a JSON message to a web view as the
 * loaded page would send it.
 */
package cn.lorlavel.wzlibrary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.lorlavel.wzlibrary.R;
import testsupport.Page;
import unnamed.Constants;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * Used both to build intents and to reach the connectivity and location services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs the full lifecycle, so the url is loaded and the clients are set before the test
     * touches them; a null url is passed through as is.
     */
    private <T extends Activity> T open(Class<T> screen, String url, String title) {
        Intent intent = new Intent(app, screen).putExtra("url", url).putExtra("title", title);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void webActivityShowsItsPageAndClosesOnNavigateBack() throws Exception {
        WebActivity screen = open(WebActivity.class, "https://m.example/page", "服务");
        assertEquals("https://m.example/page", shadowOf(screen.webView).getLastLoadedUrl());
        assertEquals("服务", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // A message of an unknown type is ignored, and only navigateBack finishes.
        Page.message(screen.webView, "{\"type\":\"other\"}");
        assertFalse(screen.isFinishing());
        Page.message(screen.webView, "{\"type\":\"navigateBack\"}");
        assertTrue(screen.isFinishing());

        WebActivity backed = open(WebActivity.class, "https://m.example/page", "服务");
        backed.findViewById(R.id.tv_title_left).performClick();
        assertTrue(backed.isFinishing());
        WebActivity atTheOriginalUrl = open(WebActivity.class, "https://m.example/page", "服务");
        // With no history to go back to, back finishes.
        atTheOriginalUrl.onBackPressed();
        assertTrue(atTheOriginalUrl.isFinishing());

        WebActivity linked = open(WebActivity.class, "https://m.example/page", "服务");
        // With the history page → second, the first back returns to page and keeps the screen, and
        // the second back finishes.
        shadowOf(linked.webView).pushEntryToHistory("https://m.example/page");
        shadowOf(linked.webView).pushEntryToHistory("https://m.example/second");
        linked.onBackPressed();
        assertFalse(linked.isFinishing());
        assertEquals("https://m.example/page", linked.webView.getUrl());
        linked.onBackPressed();
        assertTrue(linked.isFinishing());
        // A screen opened without a url still finishes on back.
        WebActivity withoutUrl = open(WebActivity.class, null, "服务");
        withoutUrl.onBackPressed();
        assertTrue(withoutUrl.isFinishing());
    }

    @Test
    public void offlineThePageIsHiddenWithAToast() {
        WebActivity screen = open(WebActivity.class, "https://m.example/page", "服务");
        // The client's callback is called directly, so the network check runs without a real load.
        WebViewClient client = shadowOf(screen.webView).getWebViewClient();
        client.onPageStarted(screen.webView, "https://m.example/page", null);
        assertEquals(View.VISIBLE, screen.webView.getVisibility());

        // A null active network counts as offline: the next page start hides the web view and
        // shows a toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        client.onPageStarted(screen.webView, "https://m.example/page", null);
        assertEquals(View.GONE, screen.webView.getVisibility());
        assertEquals("未联网，请打开网络", ShadowToast.getTextOfLatestToast());

        // MiniWebActivity follows the same offline rule, since the network stays null.
        MiniWebActivity mini = open(MiniWebActivity.class, "https://m.example/rescue", "救援");
        shadowOf(mini.webView).getWebViewClient().onPageStarted(mini.webView, "https://m.example/rescue", null);
        assertEquals(View.GONE, mini.webView.getVisibility());
    }

    @Test
    public void miniWebActivityLaunchesAndClosesWithItsIcon() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty title hides the title bar, and a non-empty title shows it.
        MiniWebActivity.launch(host, "https://m.example/rescue", "");
        Intent started = shadowOf(host).getNextStartedActivity();
        MiniWebActivity screen = Robolectric.buildActivity(MiniWebActivity.class, started).setup().get();
        assertEquals("https://m.example/rescue", shadowOf(screen.webView).getLastLoadedUrl());
        assertEquals(View.GONE, screen.titleBar.getVisibility());

        MiniWebActivity titled = open(MiniWebActivity.class, "https://m.example/rescue", "救援");
        assertEquals(View.VISIBLE, titled.titleBar.getVisibility());
        titled.findViewById(R.id.tv_title_right).performClick();
        assertTrue(titled.isFinishing());
    }

    @Test
    public void telLinksAskThroughTheCallDialog() {
        MiniWebActivity screen = open(MiniWebActivity.class, "https://m.example/rescue", "救援");
        WebViewClient client = shadowOf(screen.webView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(screen.webView, "https://m.example/next"));
        assertTrue(client.shouldOverrideUrlLoading(screen.webView, "tel://95500"));
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("拨打电话 95500", ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        dialog.findViewById(R.id.tv_dialog_positive).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent uses "tel:95500", without the "//" of the link.
        assertEquals("tel:95500", dial.getDataString());
    }

    @Test
    public void geolocationGoesThroughPermissionAndLocationSettings() {
        MiniWebActivity screen = open(MiniWebActivity.class, "https://m.example/rescue", "救援");
        // Records each answer the page gets, in order.
        List<Boolean> allowed = new ArrayList<>();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> allowed.add(allow);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        // Without location permission, the prompt asks for it with REQUEST_PERMISSION_LOCATION.
        shadowOf(screen.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://m.example", callback);
        assertEquals(Constants.REQUEST_PERMISSION_LOCATION, shadowOf(screen).getLastRequestedPermission().requestCode);

        // Permission granted but both providers off: the prompt opens the location settings and
        // shows the loading dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(screen.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://m.example", callback);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(screen.loadingDialog.isShowing());

        // Once GPS is on, resuming hides the loading dialog and reloads the original url, even
        // though history now holds another page.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(screen.webView).pushEntryToHistory("https://m.example/other");
        screen.onResume();
        assertFalse(screen.loadingDialog.isShowing());
        assertEquals("https://m.example/rescue", shadowOf(screen.webView).getLastLoadedUrl());
        screen.webView.loadUrl("https://m.example/other");
        // A second resume does not reload the original url.
        screen.onResume();
        assertEquals("https://m.example/other", shadowOf(screen.webView).getLastLoadedUrl());
        shadowOf(screen.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://m.example", callback);
        // Across the three prompts and two resumes the page gets exactly three answers: two
        // refusals, then an allow once permission and GPS are both on.
        assertEquals(List.of(false, false, true), allowed);
    }

    /**
     * A PermissionRequest for the given resources that records "grant" or "deny" in answers.
     */
    private static PermissionRequest request(List<String> answers, String... resources) {
        return new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse("https://m.example");
            }

            @Override
            public String[] getResources() {
                return resources;
            }

            @Override
            public void grant(String[] resources) {
                answers.add("grant");
            }

            @Override
            public void deny() {
                answers.add("deny");
            }
        };
    }

    @Test
    public void theCameraAndMicrophoneAreGivenOnlyWithTheirPermissions() {
        MiniWebActivity screen = open(MiniWebActivity.class, "https://m.example/rescue", "救援");
        List<String> answers = new ArrayList<>();
        // Without CAMERA a video request asks for it and is denied; after the grant, the same
        // request is granted; a video-plus-audio request then asks for RECORD_AUDIO and is denied.
        PermissionRequest camera = request(answers, PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        shadowOf(screen.webView).getWebChromeClient().onPermissionRequest(camera);
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(screen.webView).getWebChromeClient().onPermissionRequest(camera);
        shadowOf(screen.webView).getWebChromeClient().onPermissionRequest(request(answers,
                PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(List.of("deny", "grant", "deny"), answers);
    }
}
