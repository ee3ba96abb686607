/*
 * Hosts two sound screens, switched through the bottom navigation bar by goToFragment, and owns
 * one interstitial ad held in a static field. onCreate requests storage write permission, wires
 * the navigation listener, initializes ads and starts loading the first ad, then shows the
 * all-sounds screen. After each close the ad reloads itself. The static increaseCounter lets
 * callers count events without a reference to the activity, and every sixth count tries to show
 * the ad.
 */
package com.ralderio.brendonsounds;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.ralderio.brendonsounds.fragment.AllSoundsFragment;
import com.ralderio.brendonsounds.fragment.FavouriteSoundsFragment;

public class MainActivity extends AppCompatActivity {

    /**
     * Each constant's name doubles as the fragment tag used in goToFragment.
     */
    public enum EFragment {
        ALL_SOUNDS,
        FAVOURITE_SOUNDS
    }

    private Activity context;
    /**
     * Replaced on every onCreate; the static showAd uses whichever instance was created last.
     */
    public static InterstitialAd mInterstitialAd;
    private static final String TAG= MainActivity.class.getSimpleName();
    /**
     * Static, so the count survives activity recreation within the same process.
     */
    public static int counter =0;

    private BottomNavigationView bottomNavigationView;
    /**
     * Null until the first goToFragment call, which is how that first screen is kept off the back
     * stack.
     */
    private EFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        // The field holds this activity only, so a finished one is not kept.
        this.context = this;

        bottomNavigationView = (BottomNavigationView) findViewById(R.id.navigation);

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Returning true marks the tapped item as selected; an unknown id returns false
                // and leaves the selection unchanged.
                switch (item.getItemId()) {
                    case R.id.navigation_all:
                        goToFragment(EFragment.ALL_SOUNDS);
                        return true;
                    case R.id.navigation_favourite:
                        goToFragment(EFragment.FAVOURITE_SOUNDS);
                        return true;
                }
                return false;
            }
        });

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Loading is asynchronous, so showAd checks isLoaded rather than assuming an ad is ready.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Loading the next ad right after a close means one can be ready by the next sixth
                // count.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }

        });

        // Runs with currentFragment still null, so this transaction is not added to the back
        // stack.
        goToFragment(EFragment.ALL_SOUNDS);
    }

    /**
     * Reuses the fragment found under the enum name tag. Only a newly created fragment is pushed
     * to the back stack, and not the first one shown, so back on the start screen leaves the app.
     */
    public void goToFragment(EFragment swapTo) {
        Log.d(TAG, "swapToFragment swapTo:" + swapTo.ordinal());
        Fragment newFragment = getSupportFragmentManager().findFragmentByTag(swapTo.name());
        boolean addToBackStack = false;
        switch (swapTo) {
            case ALL_SOUNDS:
                if (newFragment == null) {
                    newFragment = AllSoundsFragment.newInstance();
                    addToBackStack = true;
                }
                // The title is set whether the fragment was found or newly created.
                getSupportActionBar().setTitle(getString(R.string.screen_name_all_sounds));
                break;
            case FAVOURITE_SOUNDS:
                if (newFragment == null) {
                    newFragment = FavouriteSoundsFragment.newInstance();
                    addToBackStack = true;
                }
                getSupportActionBar().setTitle(getString(R.string.screen_name_favourite_sounds));
                break;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Tagging with the enum name is what the findFragmentByTag lookup above matches on.
        transaction.replace(R.id.container, newFragment, swapTo.name());
        if (addToBackStack && currentFragment != null) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        // Updated after commit, so the back-stack check above still saw the previous screen.
        currentFragment = swapTo;
    }

    public static void increaseCounter(){
        // With the counter starting at 0, calls 6, 12, 18 and so on trigger showAd.
        counter++;
        Log.d(TAG, "increasing counter to: "+counter);
        // every sixth call shows an interstitial
        if(counter%6==0){
            showAd();
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network, as in airplane mode, yields false.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Requires onCreate to have set mInterstitialAd. If no ad has loaded, nothing is shown and the
     * counter is not rewound, so the next chance comes six calls later.
     */
    private static void showAd(){

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
