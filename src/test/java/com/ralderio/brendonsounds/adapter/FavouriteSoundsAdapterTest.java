/*
 * One Robolectric scenario for the favourites screen: two sounds are flagged on the all-sounds
 * screen, and the second screen must list only those two, in catalogue order. The sounds must then
 * play and stop, a skipped fifth-play player must be released by the next tap, and sharing must
 * work with no file-URI violation. Clearing a favourite must drop its row at once.
 */
package com.ralderio.brendonsounds.adapter;

import android.media.MediaPlayer;
import android.os.StrictMode;
import android.os.strictmode.Violation;

import com.ralderio.brendonsounds.MainActivity;
import com.ralderio.brendonsounds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.ralderio.brendonsounds.AppDriver.lastPlayer;
import static com.ralderio.brendonsounds.AppDriver.launch;
import static com.ralderio.brendonsounds.AppDriver.listedTitles;
import static com.ralderio.brendonsounds.AppDriver.navigate;
import static com.ralderio.brendonsounds.AppDriver.preferences;
import static com.ralderio.brendonsounds.AppDriver.row;
import static com.ralderio.brendonsounds.AppDriver.shows;
import static com.ralderio.brendonsounds.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouriteSoundsAdapterTest {

    @Test
    public void favouritesScreenListsFlaggedSoundsAndPlaysStopsSharesAndRemoves() throws Exception {
        MainActivity activity = launch();
        tap(row(activity, 3), R.id.buttonNotFavourite);
        // Flags are set on the fourth and then the second row, yet the list below shows them in
        // catalogue order, second row first.
        tap(row(activity, 1), R.id.buttonNotFavourite);
        // a sound with no stored flag at all is no favourite
        preferences().edit().remove("PREF_AAA").commit();

        navigate(activity, 1);
        assertEquals(Arrays.asList("Baszodjal meg", "Rak egye ki"), listedTitles(activity));
        assertTrue(shows(row(activity, 0), R.id.buttonFavourite));
        assertFalse(shows(row(activity, 0), R.id.buttonNotFavourite));

        // Row 1 on this screen is the fourth catalogue sound.
        tap(row(activity, 1), R.id.textViewTitle);
        assertTrue(shows(row(activity, 1), R.id.buttonStop));
        tap(row(activity, 1), R.id.buttonStop);
        assertFalse(shows(row(activity, 1), R.id.buttonStop));

        // a player left unstarted on a fifth play is released by the next tap too
        MainActivity.counter = 4;
        tap(row(activity, 1), R.id.textViewTitle);
        MediaPlayer skipped = lastPlayer;
        tap(row(activity, 0), R.id.textViewTitle);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(skipped).getState());

        // Android 7 and later refuse a file:// share from an app that targets them; a listener
        // stands in for that penalty here
        List<Violation> violations = new ArrayList<>();
        // Runnable::run hands each detected file-URI exposure to the list on the calling thread,
        // so the check right after the share sees every one.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure()
                .penaltyListener(Runnable::run, violations::add).build());
        AllSoundsAdapterTest.assertShares(activity, 1, R.raw.rak_egye_ki, "rak_egye_ki.mp3");
        assertEquals(Collections.emptyList(), violations);

        // Tapping the favourite button on this screen clears the flag and removes the row from the
        // list at once.
        tap(row(activity, 0), R.id.buttonFavourite);
        assertEquals(Collections.singletonList("Rak egye ki"), listedTitles(activity));
        assertFalse(preferences().getBoolean("PREF_BASZODJAL", true));
    }
}
