/*
 * Robolectric tests that start the app through AppDriver.launch and check the activity-level
 * rules: the 25-sound catalogue and the false favourite flags stored on first start, the
 * permission request, the loaded interstitial, the titled start screen, and back on it finishing
 * the activity. Other tests check that the bottom navigation reuses one fragment per screen, that
 * plays are counted across both screens and which numbered plays go ahead, and that stored
 * favourites survive a second start. MainActivity.counter and MainActivity.mInterstitialAd are
 * static, so tests overwrite them directly, and launch resets the counter to zero each time.
 */
package com.ralderio.brendonsounds;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.ads.InterstitialAd;
import com.ralderio.brendonsounds.dataholder.SoundListElement;
import com.ralderio.brendonsounds.fragment.AllSoundsFragment;
import com.ralderio.brendonsounds.fragment.FavouriteSoundsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ralderio.brendonsounds.AppDriver.launch;
import static com.ralderio.brendonsounds.AppDriver.navigate;
import static com.ralderio.brendonsounds.AppDriver.preferences;
import static com.ralderio.brendonsounds.AppDriver.row;
import static com.ralderio.brendonsounds.AppDriver.shows;
import static com.ralderio.brendonsounds.AppDriver.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchBuildsCatalogueStoresDefaultsAndShowsAllSounds() {
        MainActivity activity = launch();
        BaseApplication app = (BaseApplication) activity.getApplication();
        SharedPreferences prefs = preferences();

        assertEquals(25, app.getSoundList().size());
        assertTrue(prefs.getBoolean("PREFERENCES_INITIALIZED", false));
        for (SoundListElement sound : app.getSoundList()) {
            assertTrue(sound.getId(), prefs.contains(sound.getId()));
            // A default of true means only a stored false passes, so a missing key or a stored
            // true fails here.
            assertFalse(sound.getId(), prefs.getBoolean(sound.getId(), true));
        }
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // InterstitialAd.loadAd marks the ad loaded at once, so a loaded ad right after launch
        // shows that the ad was requested during start-up.
        assertTrue(MainActivity.mInterstitialAd.isLoaded());
        assertEquals(activity.getString(R.string.screen_name_all_sounds), activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AllSoundsFragment);

        // back on the start screen leaves the app instead of emptying the screen
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void navigationReusesTheFragmentUnderItsTagAndSetsTheTitle() {
        MainActivity activity = launch();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Kept to compare by identity after navigating away and back.
        Fragment all = fragments.findFragmentById(R.id.container);

        navigate(activity, 1);
        Fragment favourites = fragments.findFragmentById(R.id.container);
        assertTrue(favourites instanceof FavouriteSoundsFragment);
        assertEquals(activity.getString(R.string.screen_name_favourite_sounds), activity.getSupportActionBar().getTitle());

        navigate(activity, 0);
        // assertSame, not instanceof, proves the first fragment was found again rather than
        // rebuilt.
        assertSame(all, fragments.findFragmentById(R.id.container));
        assertEquals(activity.getString(R.string.screen_name_all_sounds), activity.getSupportActionBar().getTitle());

        navigate(activity, 1);
        assertSame(favourites, fragments.findFragmentById(R.id.container));
    }

    @Test
    public void playsCountAcrossBothScreensAndEverySixthShowsTheInterstitial() {
        MainActivity activity = launch();
        InterstitialAd ad = spy(MainActivity.mInterstitialAd);
        MainActivity.mInterstitialAd = ad;

        // Flags the first sound as a favourite so that the favourites screen has a row 0 to play.
        tap(row(activity, 0), R.id.buttonNotFavourite);
        for (int play = 1; play <= 3; play++) {
            tap(row(activity, 0), R.id.textViewTitle);
        }
        navigate(activity, 1);
        // Plays four and five come from the favourites screen and go on the same counter as the
        // first three.
        tap(row(activity, 0), R.id.textViewTitle);
        tap(row(activity, 0), R.id.textViewTitle);
        verify(ad, never()).show();

        tap(row(activity, 0), R.id.textViewTitle);
        assertEquals(6, MainActivity.counter);
        verify(ad, times(1)).show();
        // the closed interstitial is requested again
        verify(ad).loadAd(any());
        assertTrue(ad.isLoaded());
    }

    /** Plays the first row as play number {@code count}; tells whether it played. */
    private static boolean playsAt(MainActivity activity, int count) {
        // Setting the counter to count - 1 makes the next tap play number count; a visible stop
        // button means the sound started.
        MainActivity.counter = count - 1;
        tap(row(activity, 0), R.id.textViewTitle);
        return shows(row(activity, 0), R.id.buttonStop);
    }

    @Test
    public void fifthAndTenthPlaysYieldToTheAdAndSixthNeedsALoadedAd() {
        MainActivity activity = launch();
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Saved so the network can be brought back after it is cleared.
        NetworkInfo up = network.getActiveNetworkInfo();

        assertTrue(playsAt(activity, 4));
        assertFalse(playsAt(activity, 5));
        assertFalse(playsAt(activity, 10));

        shadowOf(network).setActiveNetworkInfo(null);
        // With no active network, play fifteen goes ahead, while play twenty below is still held
        // back.
        assertTrue(playsAt(activity, 15));
        assertFalse(playsAt(activity, 20));

        shadowOf(network).setActiveNetworkInfo(up);
        // This new ad never had loadAd called, so isLoaded is false and show would do nothing.
        InterstitialAd notLoaded = spy(new InterstitialAd(activity));
        MainActivity.mInterstitialAd = notLoaded;
        assertTrue(playsAt(activity, 25));
        // Play six goes ahead without a loaded ad, and show is never called.
        assertTrue(playsAt(activity, 6));
        verify(notLoaded, never()).show();
    }

    @Test
    public void secondLaunchKeepsTheFavouritesTheUserSet() {
        MainActivity activity = launch();
        tap(row(activity, 1), R.id.buttonNotFavourite);

        // a new process: the application starts again before the activity
        activity.getApplication().onCreate();
        MainActivity again = launch();

        // The second start must keep the user's true flag rather than write the defaults again.
        assertTrue(preferences().getBoolean("PREF_BASZODJAL", false));
        assertTrue(shows(row(again, 1), R.id.buttonFavourite));
        assertFalse(shows(row(again, 1), R.id.buttonNotFavourite));
    }
}
