/*
 * Shows a balance kept as text in default SharedPreferences under "satoshis". The balance grows in
 * three ways: by small random amounts each time MyService calls randomKH, by 300 from a rewarded
 * video, and by a one-time 50000 bonus after opening the store listing. The TextView text is the
 * working value: every update parses it, adds to it, writes it back and commits it to the same
 * key. onActivityCreated binds the views, the context and the static instance that MyService
 * reads, so it must run before any tick or ad callback arrives. The Start button starts or stops
 * MyService through MainActivity's intent and shows MainActivity's interstitial.
 */
package pelvirex.coinminer.cma.pelvirex;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Locale;
import java.util.Random;

public class DashboardFragment extends Fragment implements RewardedVideoAdListener {

    /**
     * txtSatoshi's text is the balance itself, so whatever it holds must parse as a float, with a
     * dot or, through the fallbacks, a comma as the decimal separator.
     */
    TextView txtkh, txtSatoshi;
    RelativeLayout relativeLayMain;
    Button btnReward;
    public Button btnStart, btnWatch;
    /**
     * The rewarded video ad reports back to this fragment, which is set as its listener in
     * onActivityCreated.
     */
    public RewardedVideoAd mAd;
    private static final String YOUR_AD_UNIT_HERE = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private View rootView;
    private Context rootviewContext;
    private PopupWindow myPopUp;
    /**
     * Set in onActivityCreated; MyService's worker reads it once, when the worker is created, and
     * keeps that fragment for its whole run.
     */
    static DashboardFragment instance = null;

    /**
     * Counts randomKH ticks; once it passes 300 it resets and re-enables btnWatch.
     */
    int time=0;
    /**
     * Counts the ticks in randomKH whose balance text failed to parse; every tenth one adds 1.
     */
    int addOne=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated tree is kept across view re-creation, so later calls return the same views
        // and the fields found by id stay valid.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_dashboard_fragment, container, false);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        rootviewContext = getActivity();
        mAd = MobileAds.getRewardedVideoAdInstance(rootviewContext);
        mAd.setRewardedVideoAdListener(this);
        // The first rewarded video is requested here so btnWatch has one to show; later requests
        // come from onRewardedVideoAdClosed through loadAd.
        mAd.loadAd(YOUR_AD_UNIT_HERE, new AdRequest.Builder().build());

        btnReward = rootView.findViewById(R.id.btnReward50);
        txtkh = rootView.findViewById(R.id.txtkh);
        txtSatoshi = rootView.findViewById(R.id.txtSatoshi);
        btnStart = rootView.findViewById(R.id.btnStart);
        btnWatch = rootView.findViewById(R.id.btnWatch);
        relativeLayMain = rootView.findViewById(R.id.relativeLayMain);

        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(rootviewContext);
        String satoshis = appSharedPrefs.getString("satoshis", "");
        String statusReward = appSharedPrefs.getString("statusReward", "");

        // matches("") is true only for an empty string, so the bonus button shows until btnYes
        // stores a non-empty statusReward.
        if(statusReward.matches(""))
        {
            btnReward.setVisibility(View.VISIBLE);
        }
        else
        {
            btnReward.setVisibility(View.GONE);
        }

        // A missing balance is shown as "0" so that the first parseFloat on the text succeeds.
        if(satoshis.matches(""))
        {
            txtSatoshi.setText("0");
        }
        else
        {
            txtSatoshi.setText(satoshis);
        }

        // Published only after the views and context are bound, so a tick that reaches randomKH
        // finds them ready.
        instance = this;

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button label holds the state: "Start" means the service is stopped. Both
                // branches show the interstitial if it is loaded and set a listener that requests
                // a new one when it closes.
                if(btnStart.getText().toString().matches("Start"))
                {
                    // The host must be MainActivity; its shared intent targets MyService, so start
                    // and stop act on the same service.
                    getActivity().startService(((MainActivity)getActivity()).intent);
                    btnStart.setText("Stop");

                    if(((MainActivity)getActivity()).mInterstitialAd.isLoaded()){
                        ((MainActivity)getActivity()).mInterstitialAd.show();
                    }
                    else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }

                    ((MainActivity)getActivity()).mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            ((MainActivity)getActivity()).mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        }
                    });
                }
                else
                {
                    getActivity().stopService(((MainActivity)getActivity()).intent);
                    btnStart.setText("Start");
                    if(((MainActivity)getActivity()).mInterstitialAd.isLoaded()){
                        ((MainActivity)getActivity()).mInterstitialAd.show();
                    }
                    else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }

                    ((MainActivity)getActivity()).mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            ((MainActivity)getActivity()).mInterstitialAd.loadAd(new AdRequest.Builder().build());
                        }
                    });
                }

            }
        });

        btnWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the rewarded video without checking isLoaded, unlike callVideo.
                mAd.show();
            }
        });


        btnReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater
                        = (LayoutInflater)rootviewContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // The popup content is inflated without a parent, because the PopupWindow becomes
                // its holder.
                ViewGroup container = (ViewGroup) layoutInflater.inflate(R.layout.pop_up_bonus, null);
                myPopUp
                        = new PopupWindow(
                        container,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        true);


                // Posting defers showAtLocation until the layout's message queue runs, when its
                // view is attached and the popup can be placed on it.
                rootView.findViewById(R.id.relativeLayMain).post(new Runnable() {
                    public void run() {
                        myPopUp.showAtLocation(relativeLayMain, Gravity.CENTER, 0, 0);
                    }
                });



                Button btnYes = container.findViewById(R.id.btnYes);
                Button btnNo = container.findViewById(R.id.btnNo);
                // Labels set here override whatever the pop_up_bonus layout declares.
                btnNo.setText("Review Later");
                btnYes.setText("Get Reward");

                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String appPackageName = rootviewContext.getPackageName(); // getPackageName() from Context or Activity object
                        Log.d("Package = ",appPackageName);
                        // The market: scheme opens the store app; if no activity handles it, the
                        // catch opens the web listing instead.
                        Uri uri = Uri.parse("market://details?id=" + appPackageName);
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // NO_HISTORY keeps the store screen out of the back stack; NEW_DOCUMENT
                        // with MULTIPLE_TASK opens it in its own task.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + rootviewContext.getPackageName())));
                        }

                        final SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(rootviewContext);
                        final SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                        // commit writes synchronously; any non-empty statusReward hides the bonus
                        // button the next time the fragment is created.
                        prefsEditor.putString("statusReward", "Sukses");
                        prefsEditor.commit();
                        btnReward.setVisibility(View.GONE);

                        // The balance text is either two-decimal or integer, and parseFloat
                        // accepts both. For example, "12.34" becomes "50012.34". The fallback
                        // runs only when parseFloat rejects the text, such as a balance saved
                        // with a comma decimal, and reads the comma as the decimal point.
                        try {
                            float valSathosi = Float.parseFloat(txtSatoshi.getText().toString());
                            float angka = (float) (valSathosi + 50000.0);
                            // Locale.US forces a dot decimal, so the next parse of this text
                            // succeeds.
                            txtSatoshi.setText(String.format(Locale.US, "%.2f",angka));
                        }
                        catch (NumberFormatException nfe) {
                            float temp = Float.parseFloat(txtSatoshi.getText().toString().replace(',', '.'));
                            temp+=50000;
                            txtSatoshi.setText(String.valueOf(temp));
                        }

                        SharedPreferences appSharedPrefs2 = PreferenceManager.getDefaultSharedPreferences(rootviewContext);
                        SharedPreferences.Editor prefsEditor2 = appSharedPrefs2.edit();
                        // Stores whichever text either branch produced.
                        prefsEditor2.putString("satoshis", txtSatoshi.getText().toString());
                        prefsEditor2.commit();

                        myPopUp.dismiss();

                    }
                });
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myPopUp.dismiss();
                    }
                });

            }
        });


    }

    /**
     * Runs on the main thread once a second while MyService is ticking. randomValue lies in [1.5,
     * 4.5) and randomValue2 in [1.0, 3.5); their product divided by 100 is added. For example, 3.0
     * and 2.0 add 0.06, so "10.00" becomes "10.06". The increment always falls between 0.015 and
     * just under 0.1575.
     */
    public void randomKH()
    {
        Random r = new Random();
        float randomValue = 1.5f + r.nextFloat() * (4.5f - 1.5f);
        float randomValue2 = 1.0f + r.nextFloat() * (3.5f - 1.0f);
        try {
            float valSathosi = Float.parseFloat(txtSatoshi.getText().toString());
            float angka = valSathosi + ((randomValue*randomValue2)/100);
            txtSatoshi.setText(String.format(Locale.US, "%.2f",angka));
        }
            catch (NumberFormatException nfe) {
                // When the text does not parse as a float, such as a balance saved with a comma
                // decimal, the balance instead grows by 1 on every tenth such tick.
                addOne += 1;
                if (addOne == 10) {
                    // On the tenth failed tick, the comma is read as the decimal point and 1 is
                    // added; String.valueOf writes the result back with a dot.
                    float temp = Float.parseFloat(txtSatoshi.getText().toString().replace(',', '.'));
                    temp += 1;
                    txtSatoshi.setText(String.valueOf(temp));
                    addOne = 0;
                }
            }
        // Shows randomValue alone, to one decimal, in the device's default locale.
        txtkh.setText(String.format("%.1f",randomValue));

        // The balance is committed on every tick, so a restart resumes from the latest value.
        SharedPreferences appSharedPrefs2 = PreferenceManager.getDefaultSharedPreferences(rootviewContext);
        SharedPreferences.Editor prefsEditor2 = appSharedPrefs2.edit();
        prefsEditor2.putString("satoshis",txtSatoshi.getText().toString());
        prefsEditor2.commit();

        // time runs from 1 up to 301 and resets on the next tick, so btnWatch is re-enabled once
        // every 302 ticks, about five minutes at one tick a second.
        if(time<=300)
        {
            time++;
            Log.d("Time = ",String.valueOf(time));
        }
        else
        {
            time=0;
            Log.d("Time = ","back to 0");
            btnWatch.setEnabled(true);
        }


    }

    /**
     * Shows the rewarded video only when one is loaded, and otherwise just logs.
     */
    public void callVideo()
    {
        if(mAd.isLoaded())
        {
            mAd.show();
            Log.d("Loaded","Loaded");
        }
        else
        {
            Log.d("Loaded","Not Loaded");
        }
    }

    /**
     * Skips the request while an ad is already loaded, so a ready video is not replaced.
     */
    private void loadAd(){
        if(!mAd.isLoaded())
        {
            mAd.loadAd(YOUR_AD_UNIT_HERE, new AdRequest.Builder().build());
        }
    }

    public void LogD()
    {
        Log.d("Call Service","Yeah");
    }

    /**
     * Load, open and start events need no action; btnWatch is controlled by the close and reward
     * callbacks and by the timer in randomKH.
     */
    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Disabled after closing, so no new video can be requested until randomKH's timer
        // re-enables the button; meanwhile the next ad is requested.
        btnWatch.setEnabled(false);
        loadAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Adds 300 using the same parse and comma fallback as the bonus, then commits the result.
        btnWatch.setEnabled(false);
        try {
            float valSathosi = Float.parseFloat(txtSatoshi.getText().toString());
            float angka = (float) (valSathosi + 300.0);
            txtSatoshi.setText(String.format(Locale.US, "%.2f",angka));
        }
        catch (NumberFormatException nfe) {
            float temp = Float.parseFloat(txtSatoshi.getText().toString().replace(',', '.'));
            temp+=300;
            txtSatoshi.setText(String.valueOf(temp));
        }

        SharedPreferences appSharedPrefs2 = PreferenceManager.getDefaultSharedPreferences(rootviewContext);
        SharedPreferences.Editor prefsEditor2 = appSharedPrefs2.edit();
        prefsEditor2.putString("satoshis",txtSatoshi.getText().toString());
        prefsEditor2.commit();
    }

    /**
     * Leaving the app or failing to load triggers nothing here.
     */
    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }
}
