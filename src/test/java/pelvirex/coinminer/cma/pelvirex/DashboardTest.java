/*
 * Drives MainActivity under Robolectric and checks the dashboard against the default shared
 * preferences, where "satoshis" holds the balance as text and "statusReward" marks the rating
 * bonus as taken. Each test builds a fresh activity with start(), clicks views, and calls idle()
 * so that callbacks posted to the main looper run, such as the ad listeners, which fire only after
 * show() posts them. Ticks come either from a real MyService thread or from calling
 * DashboardFragment.instance.randomKH() directly. ScreensTest reuses the start and idle helpers.
 */
package pelvirex.coinminer.cma.pelvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The dashboard: balance, start/stop, ticks, video and rating bonus, from the app's start as its
 * launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * These are the preferences the app is checked against, so a test can seed a balance before
     * start() and read back what was saved.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Runs the activity through create, start and resume. Calling it again gives a new instance
     * that reads the saved preferences afresh.
     */
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Runs every task queued on the main looper. Posted ad callbacks and view updates from service
     * threads only reach the views after this.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * With empty preferences the balance shows "0" and the bonus button is visible. Once
     * "statusReward" is "Sukses", a new activity hides the button and shows the saved balance text
     * unchanged.
     */
    @Test
    public void balanceAndBonusButtonComeFromSavedValues() {
        MainActivity activity = start();
        assertEquals("0", text(activity, R.id.txtSatoshi));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnReward50).getVisibility());

        prefs.edit().putString("satoshis", "123.45").putString("statusReward", "Sukses").commit();
        activity = start();
        assertEquals("123.45", text(activity, R.id.txtSatoshi));
        assertEquals(View.GONE, activity.findViewById(R.id.btnReward50).getVisibility());
    }

    /**
     * The first click starts MyService with activity.intent, relabels the button and uses up the
     * interstitial. The ad is loaded again only after idle() runs its posted onAdClosed. The
     * second click stops the same intent and uses up another ad, so callInterstitial is checked
     * only after a further reload.
     */
    @Test
    public void startButtonTogglesMyServiceAndShowsInterstitial() {
        MainActivity activity = start();
        assertEquals("Start", text(activity, R.id.btnStart));

        activity.findViewById(R.id.btnStart).performClick();
        assertEquals(activity.intent, shadowOf(activity).getNextStartedService());
        assertEquals(MyService.class.getName(), activity.intent.getComponent().getClassName());
        assertEquals("Stop", text(activity, R.id.btnStart));
        assertFalse(activity.mInterstitialAd.isLoaded());
        idle();
        assertTrue(activity.mInterstitialAd.isLoaded());

        activity.findViewById(R.id.btnStart).performClick();
        assertEquals(activity.intent, shadowOf(activity).getNextStoppedService());
        assertEquals("Start", text(activity, R.id.btnStart));
        assertFalse(activity.mInterstitialAd.isLoaded());
        idle();

        activity.callInterstitial();
        assertFalse(activity.mInterstitialAd.isLoaded());
        idle();
        assertTrue(activity.mInterstitialAd.isLoaded());
    }

    @Test
    public void myServiceTicksTheBalanceUntilDestroyed() throws InterruptedException {
        MainActivity activity = start();
        ServiceController<MyService> service =
                Robolectric.buildService(MyService.class, activity.intent).create().startCommand(0, 1);
        // Polls at most 100 times, 20 ms apart, idling each time so posted text updates land,
        // until txtkh is no longer empty, which means at least one tick reached the screen.
        for (int i = 0; i < 100 && text(activity, R.id.txtkh).isEmpty(); i++) {
            Thread.sleep(20);
            idle();
        }
        service.destroy();
        idle();
        float balance = Float.parseFloat(text(activity, R.id.txtSatoshi));
        // After one or a few ticks the test accepts a balance from 0.01 to 0.16 and a rate with
        // one decimal from 1.0 to 4.9.
        assertTrue(balance >= 0.01f && balance <= 0.16f);
        assertTrue(text(activity, R.id.txtkh).matches("[1-4]\\.\\d"));
        assertEquals(text(activity, R.id.txtSatoshi), prefs.getString("satoshis", ""));

        // Waits longer than the one-second tick, so a thread still running after destroy would
        // have changed the balance.
        Thread.sleep(1500);
        idle();
        assertEquals(balance, Float.parseFloat(text(activity, R.id.txtSatoshi)), 0f);
    }

    /**
     * Under a locale whose decimal separator is a comma, two ticks must still leave text that
     * Float.parseFloat reads, at least 0.03. A watched video must show a dot-decimal "300.xx". The
     * default locale is restored in finally so later tests are unaffected.
     */
    @Test
    public void balanceKeepsGrowingUnderACommaDecimalLocale() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            MainActivity activity = start();
            DashboardFragment.instance.randomKH();
            DashboardFragment.instance.randomKH();
            assertTrue(Float.parseFloat(text(activity, R.id.txtSatoshi)) >= 0.03f);
            activity.findViewById(R.id.btnWatch).performClick();
            idle();
            assertTrue(text(activity, R.id.txtSatoshi).matches("300\\.\\d\\d"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * A balance saved as "12,34" must be read as 12.34: ten ticks bring it to "13.34", a video to
     * "312.34" and the rating bonus to "50012.34". Each part reseeds the preference because the
     * step before saved over it.
     */
    @Test
    public void aBalanceSavedWithACommaDecimalStillTicksAndTakesRewards() {
        prefs.edit().putString("satoshis", "12,34").commit();
        MainActivity activity = start();
        for (int i = 0; i < 10; i++) {
            DashboardFragment.instance.randomKH();
        }
        assertEquals("13.34", text(activity, R.id.txtSatoshi));

        prefs.edit().putString("satoshis", "12,34").commit();
        activity = start();
        activity.findViewById(R.id.btnWatch).performClick();
        idle();
        assertEquals("312.34", prefs.getString("satoshis", ""));

        prefs.edit().putString("satoshis", "12,34").commit();
        activity = start();
        openBonus(activity).getContentView().findViewById(R.id.btnYes).performClick();
        assertEquals("50012.34", prefs.getString("satoshis", ""));
    }

    /**
     * The watch button, disabled by hand, stays off through 301 ticks and is on again at the
     * 302nd.
     */
    @Test
    public void watchButtonIsEnabledAgainEvery302Ticks() {
        MainActivity activity = start();
        View btnWatch = activity.findViewById(R.id.btnWatch);
        btnWatch.setEnabled(false);
        for (int i = 0; i < 301; i++) {
            DashboardFragment.instance.randomKH();
        }
        assertFalse(btnWatch.isEnabled());
        DashboardFragment.instance.randomKH();
        assertTrue(btnWatch.isEnabled());
    }

    /**
     * Showing a loaded rewarded video posts opened, started, rewarded and closed together, so one
     * idle() finishes the whole video. Afterwards the shown and saved balance are "300.00", the
     * button is off and a new video is loaded; callVideo then adds another 300.
     */
    @Test
    public void watchedVideoAdds300AndLoadsTheNext() {
        MainActivity activity = start();
        activity.findViewById(R.id.btnWatch).performClick();
        idle();
        assertEquals("300.00", text(activity, R.id.txtSatoshi));
        assertEquals("300.00", prefs.getString("satoshis", ""));
        assertFalse(activity.findViewById(R.id.btnWatch).isEnabled());
        assertTrue(DashboardFragment.instance.mAd.isLoaded());

        DashboardFragment.instance.callVideo();
        idle();
        assertEquals("600.00", text(activity, R.id.txtSatoshi));
    }

    /**
     * Clicks the bonus button and returns the latest popup Robolectric recorded, failing if it is
     * not showing.
     */
    private static PopupWindow openBonus(MainActivity activity) {
        activity.findViewById(R.id.btnReward50).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /**
     * Accepting the bonus must open the app's own store page, add 50000 to the zero balance, mark
     * "statusReward" as "Sukses", hide the bonus button and close the popup.
     */
    @Test
    public void getRewardOpensStoreAndAdds50000Once() {
        MainActivity activity = start();
        PopupWindow popup = openBonus(activity);
        popup.getContentView().findViewById(R.id.btnYes).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=pelvirex.coinminer.cma.pelvirex", store.getDataString());
        assertEquals("50000.00", text(activity, R.id.txtSatoshi));
        assertEquals("50000.00", prefs.getString("satoshis", ""));
        assertEquals("Sukses", prefs.getString("statusReward", ""));
        assertEquals(View.GONE, activity.findViewById(R.id.btnReward50).getVisibility());
        assertFalse(popup.isShowing());
    }

    /**
     * Only the web store address is made resolvable, and activity checking is turned on, so the
     * store-app link cannot start. The test expects the web address to be started instead and the
     * bonus still paid.
     */
    @Test
    public void getRewardOpensTheWebStoreWhenNoAppTakesTheMarketLink() {
        MainActivity activity = start();
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=pelvirex.coinminer.cma.pelvirex"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        openBonus(activity).getContentView().findViewById(R.id.btnYes).performClick();
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("50000.00", text(activity, R.id.txtSatoshi));
    }

    /**
     * Declining closes the popup and leaves the balance, the button and "statusReward" untouched.
     */
    @Test
    public void reviewLaterOnlyClosesThePopup() {
        MainActivity activity = start();
        PopupWindow popup = openBonus(activity);
        popup.getContentView().findViewById(R.id.btnNo).performClick();

        assertFalse(popup.isShowing());
        assertEquals("0", text(activity, R.id.txtSatoshi));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnReward50).getVisibility());
        assertEquals("", prefs.getString("statusReward", ""));
    }
}
