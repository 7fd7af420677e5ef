/*
 * Tests LaunchActivity's server-driven behaviour: version numbers fetched at launch and stored in
 * the "user" preferences, the cross-promotion grid built from a fetched or cached app list, push
 * promo dialogs, and install tracking by AppInstalledReciever. setUp starts the AppHost server,
 * and tests either keep the API client pointed at it or redirect it to a dead port or to a
 * MockWebServer that answers 500. Background work is driven with AppHost.idle and AppHost.waitFor.
 * Results are read back from shared preferences, Robolectric shadows and the log tags "AppVersion"
 * and "FirebaseAnalytics".
 */
package com.renmemex.facenhancer.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmemex.facenhancer.AppHost;
import com.renmemex.facenhancer.R;
import com.renmemex.facenhancer.fcm.AppInstalledReciever;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import api.ApiClient;
import app.promo.CrossPromoScreen;
import host.ApiServer;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ServerDataTest {
    /**
     * Server returned by AppHost.start; only the push promo test uses it, to build banner URLs
     * that the app can load.
     */
    private ApiServer server;
    /**
     * The "user" preferences that the app writes version numbers and the cached promo list into;
     * tests both seed and read it directly.
     */
    private SharedPreferences user;

    @Before
    public void setUp() throws Exception {
        // Started before every test, so each launch has a server to fetch from unless the test
        // points ApiClient elsewhere.
        server = AppHost.start();
        user = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * Points the app at a port where no server answers.
     */
    private static void pointAtNoServer() throws Exception {
        // Starting and then stopping a server yields a URL whose port had a listener a moment ago
        // and now has none.
        MockWebServer gone = new MockWebServer();
        gone.start();
        String url = gone.url("/").toString();
        // Shutting down before setBaseUrl is what makes requests fail to connect instead of
        // getting an HTTP status back.
        gone.shutdown();
        ApiClient.setBaseUrl(url);
    }

    private LaunchActivity launch() {
        // setup() takes the activity through create, start and resume; AppHost.idle follows, so
        // callers get the activity after that idle.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AppHost.idle();
        return activity;
    }

    @Test
    public void launchStoresServerVersions() {
        launch();
        // Waits on one key before asserting both, so the test relies on both versions being
        // written by the same fetch; 3 and 2 are what the AppHost server is expected to report.
        AppHost.waitFor(() -> user.contains("fbhealthwVersion"));
        assertEquals(3, user.getInt("fbPhotVersion", 0));
        assertEquals(2, user.getInt("fbhealthwVersion", 0));
    }

    @Test
    public void failedVersionFetchLogsAndStoresNothing() throws Exception {
        pointAtNoServer();
        ShadowLog.clear();
        launch();
        // The "AppVersion" log entry marks the end of the failed fetch; the empty-preferences
        // check only means something after it.
        AppHost.waitFor(() -> !ShadowLog.getLogsForTag("AppVersion").isEmpty());
        // Nothing else in this test writes to "user", so any key at all would show the failed
        // fetch stored something.
        assertTrue(user.getAll().isEmpty());
    }

    @Test
    public void serverErrorOnVersionLogsAndKeepsStoredVersions() throws Exception {
        // Seeded so the test can show that a 500 response leaves an existing value alone rather
        // than clearing or replacing it.
        user.edit().putInt("fbPhotVersion", 1).commit();
        MockWebServer failing = new MockWebServer();
        failing.enqueue(new MockResponse().setResponseCode(500));
        failing.start();
        ApiClient.setBaseUrl(failing.url("/").toString());
        ShadowLog.clear();
        launch();
        AppHost.waitFor(() -> !ShadowLog.getLogsForTag("AppVersion").isEmpty());
        assertEquals(1, user.getInt("fbPhotVersion", 0));
        assertFalse(user.contains("fbhealthwVersion"));
        failing.shutdown();
    }

    /**
     * A launch with crosspromo_home "1" published, which it stores for the promo screen.
     */
    private LaunchActivity launchWithCrossPromo() {
        // With crosspromo_home at "1" the grid is shown; crossPromoOffShowsNoGridEvenWithCache
        // launches without it and gets no grid.
        FirebaseRemoteConfig.publish(Collections.singletonMap("crosspromo_home", "1"));
        return launch();
    }

    private RecyclerView showCrossPromo(LaunchActivity activity) {
        // The grid only exists after CrossPromoScreen.setUp has built its views, so the lookup by
        // id must come after this call.
        new CrossPromoScreen(activity).setUp();
        return activity.findViewById(R.id.recycler_view_crosspromtion);
    }

    @Test
    public void crossPromoGridFetchesCachesAndOpensStorePage() {
        LaunchActivity activity = launchWithCrossPromo();
        // The grid's list version is compared with the stored fbPhotVersion (see
        // newerListVersionIsNotRecorded), so the launch fetch must have stored it first.
        AppHost.waitFor(() -> user.contains("fbPhotVersion"));
        RecyclerView grid = showCrossPromo(activity);
        AppHost.waitFor(() -> grid.getAdapter() != null);
        // Three columns and three apps, with the raw list cached under json_string and its version
        // 3 under server_version_photo.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());
        assertTrue(user.getString("json_string", "").contains("com.renmemex.collage"));
        assertEquals(3, user.getInt("server_version_photo", 0));

        // Child views exist only after measure and layout; a 900-pixel width gives the three
        // columns room to lay out the first row.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 900, 900);
        grid.getChildAt(0).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.renmemex.collage", store.getDataString());
    }

    @Test
    public void newerListVersionIsNotRecorded() {
        // Trace: stored 2, the launch overwrites it with 3, then it is reset to 2 so the grid sees
        // list version 3 against stored 2 and must not write server_version_photo, leaving the
        // default 0.
        user.edit().putInt("fbPhotVersion", 2).commit();
        LaunchActivity activity = launchWithCrossPromo();
        AppHost.waitFor(() -> user.getInt("fbPhotVersion", 0) == 3);
        user.edit().putInt("fbPhotVersion", 2).commit();
        RecyclerView grid = showCrossPromo(activity);
        AppHost.waitFor(() -> grid.getAdapter() != null);
        assertEquals(0, user.getInt("server_version_photo", 0));
    }

    @Test
    public void offlineWithoutCacheShowsBackgroundOnly() {
        LaunchActivity activity = launchWithCrossPromo();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the active network info and the network list are cleared, so any connectivity check
        // the screen makes reports offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
        RecyclerView grid = showCrossPromo(activity);
        // With no cache and no network, both the grid and the toolbar are hidden.
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void crossPromoOffShowsNoGridEvenWithCache() {
        LaunchActivity activity = launch();
        AppHost.waitFor(() -> user.contains("fbPhotVersion"));
        // A valid cached list with its version is seeded, so the hidden grid can only come from
        // crosspromo_home not being published.
        user.edit().putString("json_string", "[{\"packageName\":\"a.b\",\"appName\":\"A\",\"iconUrl\":\"x\"}]")
                .putInt("server_version_photo", 3).commit();
        RecyclerView grid = showCrossPromo(activity);
        // idle rather than waitFor, because nothing is expected to appear; the adapter must stay
        // null.
        AppHost.idle();
        assertEquals(View.GONE, grid.getVisibility());
        assertNull(grid.getAdapter());
    }

    @Test
    public void failedFetchShowsCachedListWithoutThisApp() throws Exception {
        LaunchActivity activity = launchWithCrossPromo();
        String self = "{\"packageName\":\"" + activity.getPackageName() + "\",\"appName\":\"Self\",\"iconUrl\":\"x\"}";
        // Three cached entries, two of them this app: the expected count of 1 means every copy of
        // this app's own package is dropped, not just the first.
        user.edit().putString("json_string", "[" + self + "," + self + ",{\"packageName\":\"a.b\",\"appName\":\"A\",\"iconUrl\":\"x\"}]").commit();
        // Redirected after the launch, so the launch's version fetch succeeded and only the grid's
        // fetch fails, forcing use of the cache.
        pointAtNoServer();
        RecyclerView grid = showCrossPromo(activity);
        AppHost.waitFor(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    private void assertPromoDialog(LaunchActivity activity, String pkg) {
        Dialog promo = AppHost.dialogWith(R.id.ad_close);
        ImageView banner = promo.findViewById(R.id.image);
        // Waits for the close button to become visible before checking the banner's layout.
        AppHost.waitFor(() -> promo.findViewById(R.id.ad_close).getVisibility() == View.VISIBLE);
        // The banner is sized to screenWidth minus a tenth of it in integer division; for 1080
        // that is 1080 - 108 = 972.
        assertEquals(activity.screenWidth - activity.screenWidth / 10, banner.getLayoutParams().width);
        // The promoted package is kept in fcm_cross_promo_pref, where AppInstalledReciever looks
        // for it in installOfPromotedAppIsRecorded.
        assertEquals(pkg, activity.getSharedPreferences("fcm_cross_promo_pref", Context.MODE_PRIVATE)
                .getString("appPackageNameFromFCM", null));
        // Cleared so that entry 0 in the analytics log is the click's event.
        ShadowLog.clear();
        banner.performClick();
        assertEquals("market://details?id=" + pkg, shadowOf(activity).getNextStartedActivity().getDataString());
        String event = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
        assertTrue(event, event.startsWith("select_content") && event.contains("item_id=" + pkg));
    }

    @Test
    public void pushPromoDialogFromLaunchAndNewIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                .putExtra("app_package_name", "com.renmemex.collage")
                .putExtra("app_banner_url", server.url() + "images/banner.png");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        assertPromoDialog(activity, "com.renmemex.collage");

        Intent second = new Intent().putExtra("app_package_name", "com.renmemex.stickers")
                .putExtra("app_banner_url", server.url() + "images/banner.png");
        // Called directly on the same activity, so a second dialog must appear and the stored
        // package must change to the new one.
        activity.onNewIntent(second);
        assertPromoDialog(activity, "com.renmemex.stickers");
    }

    @Test
    public void installOfPromotedAppIsRecorded() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("fcm_cross_promo_pref", Context.MODE_PRIVATE).edit()
                .putString("appPackageNameFromFCM", "com.renmemex.collage").commit();
        AppInstalledReciever receiver = new AppInstalledReciever();
        ShadowLog.clear();
        // An install of some other package must log no analytics event.
        receiver.onReceive(context, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
        // Only the package stored as appPackageNameFromFCM produces an event carrying its item_id.
        receiver.onReceive(context, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.renmemex.collage")));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("item_id=com.renmemex.collage"));
    }
}
