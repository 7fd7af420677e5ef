/*
 * Robolectric tests that drive LaunchActivity through the terms dialog, the language picker, the
 * splash interstitial timing, the menu popup, remote config storage, native ads, the AdManager
 * helpers, and back and resume handling. Every test starts AppHost and then reads the
 * application's default shared preferences. The activity keeps its once-flags ("termsncondonce",
 * "languageOnce"), the remote config values and the revenue total in those preferences, so tests
 * check them to see its side effects. A test reaches the later-launch path by writing
 * "termsncondonce" as false, or by launching twice. FirebaseRemoteConfig.publish must run before a
 * launch for the activity to see the published values.
 */
package com.renmemex.facenhancer.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.renmemex.facenhancer.AppHost;
import com.renmemex.facenhancer.R;
import com.renmemex.facenhancer.ShadowMobileAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import adapters.LanguageAdapter;
import ads.AdManager;
import ads.AdState;
import app.promo.DebugFlags;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    /**
     * The same store the activity writes its flags, config values and revenue into; tests read it
     * to check side effects and write to it to skip the first-launch path.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // Fetched after AppHost.start, so it is the store of the application AppHost has just set
        // up.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private LaunchActivity launch() {
        // setup() takes the activity through create, start and resume. AppHost.idle then drains
        // the work they posted, so assertions see the settled screen rather than one still
        // mid-start.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AppHost.idle();
        return activity;
    }

    /**
     * ShadowDialog keeps every dialog shown since its last reset, so this count adds up across
     * launches until ShadowDialog.reset is called. Only dialogs holding the termstext view count
     * as terms dialogs.
     */
    private static int shownTermsDialogs() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.termstext) != null) {
                count++;
            }
        }
        return count;
    }

    private static String startedUrl(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so two calls in a row yield two
        // successive link launches, not the same one twice.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void firstLaunchTermsLinksBackAndStart() {
        LaunchActivity activity = launch();
        Dialog terms = ShadowDialog.getLatestDialog();
        TextView text = terms.findViewById(R.id.termstext);
        Spanned spanned = (Spanned) text.getText();
        // The terms text must carry exactly two clickable spans: the first opens the terms page
        // and the second opens the privacy page.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(text);
        assertEquals("https://vendor.example/p/terms-and-condtions.html", startedUrl(activity));
        links[1].onClick(text);
        assertEquals("https://vendor.example/p/privacy-policy.html", startedUrl(activity));

        // Back is sent as a full down-and-up pair, as a hardware key press delivers it. The dialog
        // must stay open afterwards, so back cannot skip accepting the terms.
        terms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        terms.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(terms.isShowing());

        terms.findViewById(R.id.startbutton).performClick();
        assertFalse(terms.isShowing());
        // The default of true makes this pass only if the start button actually wrote false.
        assertFalse(prefs.getBoolean("termsncondonce", true));
        assertNotNull(activity.loadingTimer);
        // Idling lets both splash interstitial loads finish before their statuses are read.
        AppHost.idle();
        // Both splash units are malformed, so the stand-in fails them and the overlay goes.
        assertEquals("interAdfailed", activity.inter1Status);
        assertEquals("inter2AdFailed", activity.inter2Status);
        assertEquals(View.GONE, activity.adLoadingLayout.getVisibility());
        // With the stored default of "0" for languageselection, the picker never appears after the
        // splash step.
        assertEquals(View.GONE, activity.findViewById(R.id.langLay).getVisibility());
    }

    @Test
    public void languagePickerShowsOnceAndMarksChoice() {
        // Published before launch so the value is in place when the start button is tapped and the
        // picker decision is made.
        FirebaseRemoteConfig.publish(Collections.singletonMap("languageselection", "1"));
        LaunchActivity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.startbutton).performClick();
        AppHost.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.langLay).getVisibility());
        // The flag is already cleared while the picker is on screen, so a later launch does not
        // offer it again.
        assertFalse(prefs.getBoolean("languageOnce", true));
        RecyclerView list = activity.findViewById(R.id.recycler_language);
        // RecyclerView creates its row views only during layout; without this measure and layout
        // pass, getChildAt(1) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(5, list.getAdapter().getItemCount());
        TextView second = (TextView) list.getChildAt(1);
        assertEquals("हिन्दी", second.getText().toString());
        // Index 0 of getCompoundDrawables is the left drawable, so each language row carries an
        // icon beside its label.
        assertNotNull(second.getCompoundDrawables()[0]);
        second.performClick();
        assertEquals(1, ((LanguageAdapter) list.getAdapter()).selectedPosition);

        activity.findViewById(R.id.donelang).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.langLay).getVisibility());
        // Done closes the picker and also clears the loading overlay that was under it.
        assertEquals(View.GONE, activity.adLoadingLayout.getVisibility());
    }

    /**
     * Taps the middle of the view through the activity's window, as a finger would.
     */
    private static void tapOnScreen(Activity activity, View view) {
        // getLocationInWindow gives the view's top-left corner in window coordinates; half the
        // width and height are added to reach its centre. For example, a view at (40, 300) sized
        // 200 by 60 is tapped at (140, 330).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // The touch goes to the decor view, so it passes through hit testing like a finger. A view
        // lying on top would take the touch, which performClick would not show.
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is stamped 50 ms after the down, giving a short tap rather than a long
        // press.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void pickerWithoutSplashAdLiesAboveOverlay() {
        Map<String, String> published = new HashMap<>();
        published.put("inter_splash", "0");
        published.put("languageselection", "1");
        FirebaseRemoteConfig.publish(published);
        // The first launch stores the published values in the preferences, where the second
        // launch, the one under test, reads them.
        launch();
        // Clearing the terms flag here makes the next launch go straight to the splash step, with
        // the picker and the overlay on screen together.
        prefs.edit().putBoolean("termsncondonce", false).commit();
        LaunchActivity activity = launch();
        assertEquals(View.VISIBLE, activity.adLoadingLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.langLay).getVisibility());
        RecyclerView list = activity.findViewById(R.id.recycler_language);
        // A real tap must reach the picker row even though the overlay is visible, so the picker
        // has to sit above the overlay.
        tapOnScreen(activity, list.getChildAt(1));
        assertEquals(1, ((LanguageAdapter) list.getAdapter()).selectedPosition);
        tapOnScreen(activity, activity.findViewById(R.id.donelang));
        assertEquals(View.GONE, activity.findViewById(R.id.langLay).getVisibility());
        assertEquals(View.GONE, activity.adLoadingLayout.getVisibility());
    }

    @Test
    public void laterLaunchSkipsTermsAndRunsSplashStep() {
        prefs.edit().putBoolean("termsncondonce", false).commit();
        LaunchActivity activity = launch();
        // Without the terms dialog, the splash step starts from launch alone: the timer exists and
        // the first unit has already failed.
        assertEquals(0, shownTermsDialogs());
        assertNotNull(activity.loadingTimer);
        assertEquals("interAdfailed", activity.inter1Status);
        assertEquals(View.GONE, activity.adLoadingLayout.getVisibility());
    }

    @Test
    public void consentAlreadyGivenStartsAdsOnce() {
        launch();
        assertEquals(1, shownTermsDialogs());
        // Resetting the shown-dialog list makes the next count cover only the following launch.
        ShadowDialog.reset();
        // Consent is stored now, so the next launch starts ads from onCreate and again from the
        // consent update; the terms screen must still open once.
        launch();
        assertEquals(1, shownTermsDialogs());
        ShadowDialog.reset();
        // Offline, the consent update fails after ads have started from the stored consent.
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        // Even when offline, with ads already started, the terms dialog is still shown exactly
        // once.
        assertEquals(1, shownTermsDialogs());
    }

    private long revenue() {
        // Reads the running total stored under AdManager.REVENUE_TOTAL_KEY, with 0 when nothing
        // has been recorded yet.
        return prefs.getLong(AdManager.REVENUE_TOTAL_KEY, 0);
    }

    @Test
    @Config(shadows = ShadowMobileAds.class, instrumentedPackages = "com.google.android.gms.ads")
    public void splashAdShowsWhenFallbackFailsDuringItsDelay() {
        // Under ShadowMobileAds, only units listed in served load; the second interstitial unit is
        // not listed, so it fails, as the inter2Status check confirms.
        ShadowMobileAds.served.add("YOUR_SPLASH_INTERSTITIAL_AD_UNIT_ID");
        LaunchActivity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.startbutton).performClick();
        AppHost.idle();
        assertEquals("inter2AdFailed", activity.inter2Status);
        long before = revenue();
        // Two seconds of idling let the splash ad show after the second unit has failed. One
        // impression adds exactly InterstitialAd.IMPRESSION_VALUE_MICROS to the total, and the ad
        // must have closed again, since adShowing is false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(before + InterstitialAd.IMPRESSION_VALUE_MICROS, revenue());
        assertFalse(AdState.adShowing);
        assertEquals(View.GONE, activity.adLoadingLayout.getVisibility());
    }

    @Test
    @Config(shadows = ShadowMobileAds.class, instrumentedPackages = "com.google.android.gms.ads")
    public void splashAdsArrivingAfterTheTimeoutAreNotShown() {
        ShadowMobileAds.served.add("YOUR_SPLASH_INTERSTITIAL_AD_UNIT_ID");
        ShadowMobileAds.served.add("YOUR_INTERSTITIAL_2_AD_UNIT_ID");
        // Both units would load, but only after 25 s, which is later than the overlay waits.
        ShadowMobileAds.delayMillis = 25_000;
        prefs.edit().putBoolean("termsncondonce", false).commit();
        LaunchActivity activity = launch();
        assertEquals(View.VISIBLE, activity.adLoadingLayout.getVisibility());
        // 21 s is past the 20000 kept under loadingad by default; by then the overlay must be gone
        // with no ad shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(View.GONE, activity.adLoadingLayout.getVisibility());
        long before = revenue();
        // Ten more seconds bring the clock to 31 s, past the 25 s load delay. The late ads arrive,
        // yet no revenue is added and no loading dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(before, revenue());
        assertNull(AppHost.dialogWith(R.id.textloading));
    }

    @Test
    public void menuPopupIsHalfWidthAndOpensLinks() {
        LaunchActivity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.startbutton).performClick();
        AppHost.idle();
        activity.findViewById(R.id.menubutton).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup width is exactly half of screenWidth, using integer division; a 1081 px screen
        // gives 540.
        assertEquals(activity.screenWidth / 2, popup.getWidth());
        ListView items = findList(popup.getContentView());
        // The menu lists privacy first, the reverse of the link order in the terms dialog.
        assertEquals("Privacy Policy", ((app.promo.MenuItem) items.getAdapter().getItem(0)).title);
        items.performItemClick(null, 0, 0);
        assertEquals("https://vendor.example/p/privacy-policy.html", startedUrl(activity));
        // The menu is tapped again before the second item, the way a user would reopen it; items
        // still refers to the list found in the first popup.
        activity.findViewById(R.id.menubutton).performClick();
        items.performItemClick(null, 1, 1);
        assertEquals("https://vendor.example/p/terms-and-condtions.html", startedUrl(activity));
    }

    /**
     * Depth-first search that returns the first ListView in pre-order under the view, or null when
     * there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void remoteConfigStoresPublishedValuesOverDefaultsForNextLaunch() {
        // Only crosspromo_home is published; every other key must fall back to its default.
        FirebaseRemoteConfig.publish(Collections.singletonMap("crosspromo_home", "1"));
        launch();
        Map<String, String> expected = new HashMap<>();
        expected.put("crosspromo_home", "1");
        expected.put("loadingad", "20000");
        expected.put("inter_splash", "1");
        expected.put("native_start_back", "0");
        expected.put("native_language", "1");
        expected.put("native_home", "1");
        expected.put("open_ad", "0");
        expected.put("languageselection", "0");
        expected.put("crosspromo_share", "0");
        expected.put("native_share_back", "0");
        expected.put("inter_image_pick", "1");
        expected.put("inter_shapes_done", "1");
        expected.put("inter_face_tune_editor_back", "1");
        expected.put("inter_backup_common", "1");
        for (Map.Entry<String, String> entry : expected.entrySet()) {
            // The key is the assertion message, so a failure names the setting that differs.
            // Values are stored as strings even when numeric, such as "20000".
            assertEquals(entry.getKey(), entry.getValue(), prefs.getString(entry.getKey(), null));
        }

        // The value stored by the first launch is what makes this second launch show the
        // cross-promotion grid.
        RecyclerView grid = launch().findViewById(R.id.recycler_view_crosspromtion);
        // The adapter is set later than launch returns, so the test polls until it exists before
        // counting its three items.
        AppHost.waitFor(() -> grid.getAdapter() != null);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void nativeAdsFillOnlyWellFormedUnits() {
        LaunchActivity activity = launch();
        // The launch screen's units are placeholders, which the stand-in refuses.
        assertEquals(0, ((android.view.ViewGroup) activity.findViewById(R.id.nativeAdContainercross)).getChildCount());
        assertEquals(0, ((android.view.ViewGroup) activity.findViewById(R.id.nativeAdContainerlang)).getChildCount());
        // A fresh container with a well-formed unit id shows that the helper fills a container
        // when the id is acceptable.
        android.widget.LinearLayout container = new android.widget.LinearLayout(activity);
        new ads.NativeAdHelper(activity, container, "ca-app-pub-1234/5678").loadHome();
        AppHost.idle();
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void adManagerPrefsAnalyticsRevenueAndNetwork() {
        LaunchActivity activity = launch();
        AdManager manager = new AdManager(activity);
        // setFlag and saveValue write into the same default preferences the activity uses, which
        // is why the test's prefs field sees them.
        manager.setFlag("some_flag", true, activity);
        manager.saveValue("some_value", "7", activity);
        assertTrue(prefs.getBoolean("some_flag", false));
        assertEquals("7", prefs.getString("some_value", null));

        // Clearing the log makes entry 0 of the FirebaseAnalytics tag the paid event just logged.
        ShadowLog.clear();
        AdValue value = new AdValue(AdValue.PRECISION_ESTIMATED, "USD", 2500);
        manager.logPaidEvent(value, "unit-x");
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("ad_unit_id=unit-x"));
        long before = prefs.getLong(AdManager.REVENUE_TOTAL_KEY, 0);
        manager.trackRevenue(value);
        // Each call adds the value's micros to the stored total: 2500 twice gives before plus
        // 5000.
        manager.trackRevenue(value);
        assertEquals(before + 5000, prefs.getLong(AdManager.REVENUE_TOTAL_KEY, 0));

        assertTrue(manager.isOnline());
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(manager.isOnline());
    }

    @Test
    public void backHidesOverlayThenExits() {
        prefs.edit().putBoolean("termsncondonce", false).commit();
        LaunchActivity activity = launch();
        activity.adLoadingLayout.setVisibility(View.VISIBLE);
        // The first back press only hides the overlay and leaves the activity running.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.adLoadingLayout.getVisibility());
        // ExitTrap.exitStatusOf runs the second back press and returns the status the process
        // tried to exit with; it must be 0.
        assertEquals(0, ExitTrap.exitStatusOf(activity::onBackPressed));
    }

    @Test
    public void resumeClearsOverlayOnceAfterAnAdClosed() {
        prefs.edit().putBoolean("termsncondonce", false).commit();
        LaunchActivity activity = launch();
        activity.adLoadingLayout.setVisibility(View.VISIBLE);
        // DebugFlags.enabled is the state onResume checks before clearing the overlay.
        DebugFlags.enabled = true;
        activity.onResume();
        assertEquals(View.GONE, activity.adLoadingLayout.getVisibility());
        // onResume clears the flag after acting on it, so it works for a single resume only.
        assertFalse(DebugFlags.enabled);
        activity.adLoadingLayout.setVisibility(View.VISIBLE);
        activity.onResume();
        // Without the flag, a resume leaves the overlay as it was.
        assertEquals(View.VISIBLE, activity.adLoadingLayout.getVisibility());
    }
}
