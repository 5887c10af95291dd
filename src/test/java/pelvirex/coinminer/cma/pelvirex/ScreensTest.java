/*
 * Drives MainActivity under Robolectric through the bottom navigation and the withdraw screen,
 * reusing DashboardTest's start and idle. Screens are reached with select, which sets a navigation
 * item and returns whatever fragment then fills container_body. Tests check the saved "address"
 * and "satoshis" preferences, the ZXing scan request and how its result is handled, the withdraw
 * popup's choices, and the start, stop and count calls made to Serv.
 */
package pelvirex.coinminer.cma.pelvirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelvirex.coinminer.cma.pelvirex.DashboardTest.idle;
import static pelvirex.coinminer.cma.pelvirex.DashboardTest.start;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Navigation, event, wallet, QR scan, withdraw and process calls, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * These are the preferences the app is checked against, so a test can seed a wallet address or
     * balance before start().
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Sets the navigation item, idles so the fragment transaction commits, and then reads
     * container_body.
     */
    private static Fragment select(MainActivity activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.btmNavigationView)).setSelectedItemId(item);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /**
     * Reselecting Home keeps the same fragment and stops nothing. Leaving Home stops the service
     * started with activity.intent. Returning gives a new DashboardFragment and stops that intent
     * again.
     */
    @Test
    public void navigationSwitchesScreensAndStopsMyService() {
        MainActivity activity = start();
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
        assertSame(home, select(activity, R.id.btmNavHome));
        assertNull(shadowOf(activity).getNextStoppedService());

        assertTrue(select(activity, R.id.btmNavSendEMoney) instanceof WithdrawFragment);
        assertEquals(activity.intent, shadowOf(activity).getNextStoppedService());

        Fragment dashboard = select(activity, R.id.btmNavHome);
        assertTrue(dashboard instanceof DashboardFragment);
        assertNotSame(home, dashboard);
        assertEquals(activity.intent, shadowOf(activity).getNextStoppedService());
    }

    /**
     * Event shows a visible EventFragment and, like any move off Home, stops the service intent.
     */
    @Test
    public void eventItemShowsTheEventScreen() {
        MainActivity activity = start();
        Fragment event = select(activity, R.id.btmNavIsiEMoney);
        assertTrue(event instanceof EventFragment);
        assertTrue(event.getView().isShown());
        assertEquals(activity.intent, shadowOf(activity).getNextStoppedService());
    }

    /**
     * The field starts from the saved address and writes every edit straight back, including empty
     * text; setWallet saves too.
     */
    @Test
    public void walletFieldIsFilledFromAndSavedToAddress() {
        prefs.edit().putString("address", "1Saved").commit();
        MainActivity activity = start();
        WithdrawFragment withdraw = (WithdrawFragment) select(activity, R.id.btmNavSendEMoney);
        EditText edtWallet = activity.findViewById(R.id.edtWallet);
        assertEquals("1Saved", edtWallet.getText().toString());

        edtWallet.setText("1Typed");
        assertEquals("1Typed", prefs.getString("address", null));
        edtWallet.setText("");
        assertEquals("", prefs.getString("address", null));
        withdraw.setWallet("1Set");
        assertEquals("1Set", prefs.getString("address", null));
    }

    /**
     * Takes the next activity started for a result and checks that it is ZXing's CaptureActivity
     * with the integrator's request code. The test fails if none was started.
     */
    private static ShadowActivity.IntentForResult scanStarted(MainActivity activity) {
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        return scan;
    }

    /**
     * The scan must ask for QR codes only, with the given prompt, camera 0 and no beep. An OK
     * result saves the scanned text as the address, finishes the activity and starts MainActivity
     * again.
     */
    @Test
    public void scannedAddressIsSavedAndTheActivityRestarts() {
        MainActivity activity = start();
        select(activity, R.id.btmNavSendEMoney);
        activity.findViewById(R.id.btnScanBarcode).performClick();
        Intent scan = scanStarted(activity).intent;
        assertEquals("QR_CODE", scan.getStringExtra(Intents.Scan.FORMATS));
        assertEquals("Scan Wallet Address", scan.getStringExtra(Intents.Scan.PROMPT_MESSAGE));
        assertEquals(0, scan.getIntExtra(Intents.Scan.CAMERA_ID, -1));
        assertFalse(scan.getBooleanExtra(Intents.Scan.BEEP_ENABLED, true));

        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "1Scanned").putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
        assertEquals("1Scanned", prefs.getString("address", null));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Records the request code it receives, so the test can see a result that is not a scan reach
     * the fragment.
     */
    public static class ResultFragment extends Fragment {
        int requestCode;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
        }
    }

    /**
     * A cancelled scan only toasts: the address stays unset and the activity keeps running. A
     * result for request 7, started from a fragment, must still reach that fragment.
     */
    @Test
    public void cancelledScanOnlyToastsAndOtherResultsGoToTheSuperclass() {
        MainActivity activity = start();
        select(activity, R.id.btmNavSendEMoney);
        activity.findViewById(R.id.btnScanBarcode).performClick();
        shadowOf(activity).receiveResult(scanStarted(activity).intent, Activity.RESULT_CANCELED, null);
        assertEquals("You cancelled  the scanning", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("address", null));
        assertFalse(activity.isFinishing());

        ResultFragment fragment = new ResultFragment();
        // commitNow attaches the fragment at once, so it can start an activity for a result on the
        // next line.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "result").commitNow();
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK), 7);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(7, fragment.requestCode);
    }

    /**
     * Opens the withdraw screen, clicks Withdraw and returns the popup that appeared, failing if
     * none is showing.
     */
    private static PopupWindow withdraw(MainActivity activity) {
        select(activity, R.id.btmNavSendEMoney);
        activity.findViewById(R.id.btnWithdraw).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static String text(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    /**
     * With no saved address the popup asks for one. Yes starts a scan and closes the popup; No
     * closes it and starts nothing.
     */
    @Test
    public void withdrawWithoutWalletAsksToScanOne() {
        MainActivity activity = start();
        PopupWindow popup = withdraw(activity);
        assertEquals("Add Wallet Address to withdraw !!", text(popup, R.id.txtHeaderPopUp));
        popup.getContentView().findViewById(R.id.btnYes).performClick();
        scanStarted(activity);
        assertFalse(popup.isShowing());

        popup = withdraw(activity);
        popup.getContentView().findViewById(R.id.btnNo).performClick();
        assertFalse(popup.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /**
     * 450000 is the threshold. Exactly 450000.00 offers Yes, 449999.97 shows the "You don't have"
     * text with only an OKE button, and a comma-decimal 450000,00 counts as enough.
     */
    @Test
    public void withdrawNeedsAtLeast450000Satoshis() {
        prefs.edit().putString("address", "1Wallet").putString("satoshis", "450000.00").commit();
        MainActivity activity = start();
        PopupWindow popup = withdraw(activity);
        assertTrue(text(popup, R.id.txtContentPopUp).startsWith("Are you sure withdraw to \n1Wallet ?"));
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.btnYes).getVisibility());
        popup.getContentView().findViewById(R.id.btnYes).performClick();
        assertFalse(popup.isShowing());

        // The balance is a float shown with two decimals: the largest one below 450000 shows so.
        prefs.edit().putString("satoshis", "449999.97").commit();
        popup = withdraw(activity);
        assertTrue(text(popup, R.id.txtContentPopUp).startsWith("You don't have"));
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.btnYes).getVisibility());
        Button oke = popup.getContentView().findViewById(R.id.btnNo);
        assertEquals("OKE", oke.getText().toString());
        oke.performClick();
        assertFalse(popup.isShowing());

        // The popup reads the balance anew each time, so reseeding the preference changes the
        // outcome without restarting the activity.
        prefs.edit().putString("satoshis", "450000,00").commit();
        popup = withdraw(activity);
        assertTrue(text(popup, R.id.txtContentPopUp).startsWith("Are you sure"));
        popup.getContentView().findViewById(R.id.btnYes).performClick();
    }

    /**
     * startProcess and stopProcess must start and stop Serv. A Serv built directly counts while it
     * runs and stops counting after destroy. showProcess then logs the count at debug level under
     * the tag shown.
     */
    @Test
    public void processCallsStartStopAndCountWithServ() throws InterruptedException {
        MainActivity activity = start();
        activity.startProcess();
        assertEquals(Serv.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        activity.stopProcess();
        assertEquals(Serv.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());

        int before = Serv.getCount();
        ServiceController<Serv> serv = Robolectric.buildService(Serv.class).create().startCommand(0, 1);
        // Serv.count is static and carries over from earlier runs, so the test compares against
        // the value read before starting.
        for (int i = 0; i < 100 && Serv.getCount() == before; i++) {
            Thread.sleep(20);
        }
        assertTrue(Serv.getCount() > before);
        serv.destroy();
        // The first wait lets the worker wake from its current sleep and see the cleared flag;
        // only across the second wait must the count stay unchanged.
        Thread.sleep(1100);
        int stopped = Serv.getCount();
        Thread.sleep(1100);
        assertEquals(stopped, Serv.getCount());

        activity.showProcess();
        ShadowLog.LogItem log = ShadowLog.getLogsForTag("Hasil Count = ").get(0);
        assertEquals(Log.DEBUG, log.type);
        assertEquals(String.valueOf(stopped), log.msg);
    }
}
