/*
 * Runs the withdraw screen: a wallet address field kept in sync with the default shared
 * preferences key "address", a button that starts a QR scan through ZXing, and a withdraw button
 * that opens a full-screen confirmation popup. onCreateView inflates the layout once, and
 * onActivityCreated then binds the widgets, fills the field from preferences and attaches every
 * listener. The popup's wording and buttons depend on whether the field is empty and on the
 * balance stored under "satoshis" compared with 450000. setWallet writes into the field from
 * outside and needs onActivityCreated to have run first.
 */
package pelvirex.coinminer.cma.pelvirex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

public class WithdrawFragment extends Fragment {
    Button btnScanBarcode, btnWithdraw;
    EditText edtWallet;
    /**
     * Kept across view recreations, so the same inflated hierarchy, with its widgets and their
     * current text, is returned again.
     */
    private View rootView;
    private Context rootviewContext;
    RelativeLayout relativeLayMain;
    /**
     * Holds the most recently created popup; each withdraw click replaces it, and the Yes/No
     * handlers dismiss whatever it refers to when they are clicked.
     */
    private PopupWindow myPopUp;
    /**
     * Last balance string read from preferences, with any comma already turned into a point.
     */
    String satoshis = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflation happens only on the first call; later calls return the cached view instead of
        // building a new one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_withdraw_fragment, container, false);
        }
        return rootView;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity serves as the Context for preferences and for the inflater service
        // below.
        rootviewContext = getActivity();
        btnScanBarcode = rootView.findViewById(R.id.btnScanBarcode);
        edtWallet = rootView.findViewById(R.id.edtWallet);
        btnWithdraw = rootView.findViewById(R.id.btnWithdraw);
        relativeLayMain = rootView.findViewById(R.id.relativeLayMainWD);

        SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(rootviewContext);
        // With no saved address the default "" leaves the field empty, which makes the withdraw
        // button take the "add wallet" path.
        String address = sharePrefs.getString("address", "");
        edtWallet.setText(address);

        edtWallet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable mEdit) {
                // Each edit stores the field's current text, so the saved address always matches
                // the field; clearing it stores "", which is the same value the else branch
                // writes.
                if (edtWallet.length() > 0) {
                    SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(rootviewContext);
                    SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                    prefsEditor.putString("address", edtWallet.getText().toString());
                    // commit writes synchronously on the UI thread, so the saved value is updated
                    // before the next keystroke is handled.
                    prefsEditor.commit();
                } else {
                    SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(rootviewContext);
                    SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                    prefsEditor.putString("address", "");
                    prefsEditor.commit();
                }
            }
        });

        btnScanBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host must be MainActivity or this cast throws ClassCastException; the scan
                // is started on that activity, so the scanned result goes to it rather than to
                // this fragment.
                IntentIntegrator integrator = new IntentIntegrator(((MainActivity)getActivity()).activity);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES); // may put integrator.QR_CODE etc.
                integrator.setPrompt("Scan Wallet Address");
                //SCAN BACK-CAMERA:
                integrator.setCameraId(0); // 0 for back cam, 1 for front cam
                integrator.setBeepEnabled(false); // Disable Scan Beep
                integrator.setBarcodeImageEnabled(false);
                integrator.initiateScan();
            }
        });

        btnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // matches("") is true only for a completely empty string; an address made only of
                // spaces counts as filled in and goes to the balance check.
                if (edtWallet.getText().toString().matches("")) {
                    LayoutInflater inflater = (LayoutInflater) rootviewContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflating with a null parent drops the XML root's layout params; the popup's
                    // size comes from the MATCH_PARENT values given to the PopupWindow, and
                    // focusable true makes it capture back presses and outside touches.
                    ViewGroup container = (ViewGroup) inflater.inflate(R.layout.pop_up_withdraw, null);
                    //popUp
                    myPopUp = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    // Showing is posted to the main layout's queue so it runs after that view is
                    // attached, because showAtLocation needs a window token from an attached view.
                    rootView.findViewById(R.id.relativeLayMainWD).post(new Runnable() {
                        @Override
                        public void run() {
                            myPopUp.showAtLocation(relativeLayMain, Gravity.CENTER, 0, 0);
                        }
                    });
                    Button btnYes = container.findViewById(R.id.btnYes);
                    Button btnNo = container.findViewById(R.id.btnNo);
                    TextView txtContentPopUp = container.findViewById(R.id.txtContentPopUp);
                    TextView txtHeaderPopUp = container.findViewById(R.id.txtHeaderPopUp);
                    txtHeaderPopUp.setText("Add Wallet Address to withdraw !!");
                    txtContentPopUp.setText("Are you want to add Wallet Address now ?");
                    // Yes here starts the same back-camera QR scan as the scan button, then closes
                    // the popup.
                    btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IntentIntegrator integrator = new IntentIntegrator(((MainActivity)getActivity()).activity);
                            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES); // may put integrator.QR_CODE etc.
                            integrator.setPrompt("Scan Wallet Address");
                            //SCAN BACK-CAMERA:
                            integrator.setCameraId(0); // 0 for back cam, 1 for front cam
                            integrator.setBeepEnabled(false); // Disable Scan Beep
                            integrator.setBarcodeImageEnabled(false);
                            integrator.initiateScan();
                            myPopUp.dismiss();
                        }
                    });
                    btnNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            myPopUp.dismiss();
                        }
                    });

                } else {
                    LayoutInflater inflater = (LayoutInflater) rootviewContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    ViewGroup container = (ViewGroup) inflater.inflate(R.layout.pop_up_withdraw, null);
                    //popUp
                    myPopUp = new PopupWindow(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    // Same popup construction as the empty-address branch; only the texts and
                    // buttons differ.
                    rootView.findViewById(R.id.relativeLayMainWD).post(new Runnable() {
                        @Override
                        public void run() {
                            myPopUp.showAtLocation(relativeLayMain, Gravity.CENTER, 0, 0);
                        }
                    });
                    Button btnYes = container.findViewById(R.id.btnYes);
                    Button btnNo = container.findViewById(R.id.btnNo);
                    TextView txtContentPopUp = container.findViewById(R.id.txtContentPopUp);
                    SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(rootviewContext);
                    // With no balance saved yet the default "0" falls below the threshold, so the
                    // popup shows only the dismiss path. A stored value must be a numeric string,
                    // with a comma decimal read as a point, or Float.parseFloat throws
                    // NumberFormatException.
                    satoshis = appSharedPrefs.getString("satoshis", "0").replace(',', '.');
                    float valSathosis = Float.parseFloat(satoshis);
                    // Example: a stored "450000" parses to 450000.0 and shows the confirmation
                    // with the address; "449999,5" becomes 449999.5, so the popup shows the
                    // shortfall message, relabels No and hides Yes.
                    if (valSathosis >= 450000.0) {
                        txtContentPopUp.setText("Are you sure withdraw to \n" + edtWallet.getText().toString() + " ?" + "\nMinimun Withdraw 0.0045 BTC (450.000 Satoshis)");
                    } else {
                        txtContentPopUp.setText("You don't have 0.0045 BTC (450.000 Satoshis) to do withdraw");
                        Log.d("Satoshis", satoshis);
                        btnNo.setText("OKE");
                        btnYes.setVisibility(View.GONE);
                    }

                    // Yes is visible only when the balance reached 450000, so this handler runs
                    // only in that case; it parses the saved string again and then closes the
                    // popup.
                    btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Double.parseDouble(satoshis);
                            myPopUp.dismiss();
                        }
                    });
                    btnNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            myPopUp.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Needs onActivityCreated to have bound edtWallet; setting the text triggers the TextWatcher,
     * which also saves the value under "address".
     */
    public void setWallet(String val) {
        edtWallet.setText(val);
    }
}
