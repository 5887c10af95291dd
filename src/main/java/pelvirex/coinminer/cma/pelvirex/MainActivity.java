/*
 * Hosts the screens in container_body and switches between the dashboard, event and withdraw
 * fragments from the bottom navigation. It owns the banner ad, the interstitial and the MyService
 * intent that DashboardFragment uses through casts. Switching to another tab stops MyService;
 * selecting Home stops it only when coming from another tab. Scan results from the zxing
 * integrator are stored under "address" and the activity restarts itself.
 */
package pelvirex.coinminer.cma.pelvirex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class MainActivity extends AppCompatActivity {

    BottomNavigationView btmNavigationView;
    /**
     * Current tab: 0 is home, 1 is event and 2 is withdraw. It is read only to skip rebuilding
     * Home when Home is selected again.
     */
    int position=0;
    static MainActivity instance = null;
    public AdView mAdView;
    public InterstitialAd mInterstitialAd;
    public Intent intent;
    public Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Requesting a new interstitial on every close keeps one ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        instance = this;
        activity = this;

        // Shared with DashboardFragment, so the fragment's start and this activity's stops target
        // the same MyService.
        intent = new Intent(getBaseContext(), MyService.class);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The first dashboard is added here; navigation replaces it later.
        fragmentTransaction.replace(R.id.container_body, new DashboardFragment()).commit();

        btmNavigationView = findViewById(R.id.btmNavigationView);
        btmNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                boolean selected = false;
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                if (item.getItemId() == R.id.btmNavHome) {
                    // Selecting Home again while on it keeps the current fragment and service;
                    // coming back from another tab builds a fresh DashboardFragment.
                    if(position!=0) {
                        transaction.replace(R.id.container_body, new DashboardFragment()).commit();
                        // The service is stopped on each switch because its worker keeps ticking
                        // the fragment it captured at start.
                        stopService(intent);
                        position=0;
                    }
                    selected = true;
                } else if (item.getItemId() == R.id.btmNavIsiEMoney) {
                    transaction.replace(R.id.container_body,new EventFragment()).commit();
                    stopService(intent);
                    position=1;
                    selected = true;
                } else if (item.getItemId() == R.id.btmNavSendEMoney) {
                    transaction.replace(R.id.container_body,new WithdrawFragment()).commit();
                    stopService(intent);
                    position=2;
                    selected = true;
                }



                // true marks the item as selected; an unmatched id returns false and the selection
                // stays unchanged.
                return selected;
            }
        });
    }


    /**
     * Shows the interstitial if it is loaded and then sets the reload-on-close listener, in the
     * same way as the dashboard's Start button.
     */
    public void callInterstitial()
    {
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }
        else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Each call builds a fresh intent for Serv; start and stop match the service by component, not
     * by intent instance.
     */
    public void startProcess(){
        startService(new Intent(getBaseContext(), Serv.class));
    }

    public void stopProcess(){
        stopService(new Intent(getBaseContext(), Serv.class));
    }

    public void showProcess(){
        Log.d("Hasil Count = ",String.valueOf(Serv.getCount()));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // parseActivityResult returns null for results that are not from a scan; those go to the
        // default handling.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            // Null contents mean the user backed out of the scan.
            if(scanningResult.getContents() == null){
                Toast.makeText(getBaseContext(), "You cancelled  the scanning", Toast.LENGTH_LONG).show();
            }else{
                final SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                final SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                prefsEditor.putString("address", scanningResult.getContents());
                // commit is synchronous, so the address is saved before the activity restarts.
                prefsEditor.commit();

                Log.d("Call",scanningResult.getContents());
                restartActivity();

            }

        }else{
            super.onActivityResult(requestCode, resultCode, intent);
        }

    }

    /**
     * Recreates the activity from the intent that launched it, so every fragment is rebuilt and
     * reads preferences again.
     */
    private void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

}
