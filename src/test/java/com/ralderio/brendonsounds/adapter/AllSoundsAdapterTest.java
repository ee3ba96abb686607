/*
 * Robolectric tests for the all-sounds list, driven through AppDriver taps on list rows. They
 * check titles in catalogue order with each row's stored favourite flag, and playback as seen
 * through the last created MediaPlayer and the row's stop button. Stopping, toggling favourites
 * under their preference keys, and sharing are checked as well. Sharing copies the raw sound to a
 * file under external storage and opens a chooser around a send intent. assertShares is
 * package-visible so that the favourites test can check the same share path from its own screen.
 */
package com.ralderio.brendonsounds.adapter;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.ralderio.brendonsounds.BaseApplication;
import com.ralderio.brendonsounds.MainActivity;
import com.ralderio.brendonsounds.R;
import com.ralderio.brendonsounds.dataholder.SoundListElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.ralderio.brendonsounds.AppDriver.SOUND_MILLIS;
import static com.ralderio.brendonsounds.AppDriver.lastPlayer;
import static com.ralderio.brendonsounds.AppDriver.launch;
import static com.ralderio.brendonsounds.AppDriver.listedTitles;
import static com.ralderio.brendonsounds.AppDriver.preferences;
import static com.ralderio.brendonsounds.AppDriver.row;
import static com.ralderio.brendonsounds.AppDriver.shows;
import static com.ralderio.brendonsounds.AppDriver.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllSoundsAdapterTest {

    @Test
    public void listShowsEveryTitleInCatalogueOrderWithItsStoredFlag() {
        // Stored before launch so that the rows bind with it; row 1 showing the favourite button
        // ties this key to the second sound.
        preferences().edit().putBoolean("PREF_BASZODJAL", true).commit();
        MainActivity activity = launch();

        List<String> catalogue = new ArrayList<>();
        for (SoundListElement sound : BaseApplication.getInstance().getSoundList()) {
            catalogue.add(sound.getTitle());
        }
        assertEquals(catalogue, listedTitles(activity));
        assertEquals("Fasz usse ki", catalogue.get(0));
        assertEquals("Takarodjal", catalogue.get(24));
        // The first sound has only its false default flag, so its row offers the not-favourite
        // button.
        assertTrue(shows(row(activity, 0), R.id.buttonNotFavourite));
        assertFalse(shows(row(activity, 0), R.id.buttonFavourite));
        assertTrue(shows(row(activity, 1), R.id.buttonFavourite));
        assertFalse(shows(row(activity, 1), R.id.buttonNotFavourite));
    }

    @Test
    public void tappingATitlePlaysItsSoundUntilAnotherTapOrItsEnd() {
        MainActivity activity = launch();

        tap(row(activity, 0), R.id.textViewTitle);
        // lastPlayer is set by the create listener that launch installs, so it holds the player
        // made by this tap.
        MediaPlayer first = lastPlayer;
        assertTrue(first.isPlaying());
        // The player reads the sound as an android.resource URI built from the package name and
        // the raw resource id.
        assertEquals(DataSource.toDataSource("android.resource://com.ralderio.brendonsounds/" + R.raw.fasz_usse_ki),
                shadowOf(first).getDataSource());
        assertTrue(shows(row(activity, 0), R.id.buttonStop));

        tap(row(activity, 1), R.id.textViewTitle);
        // Tapping a second title releases the first player (END state) and moves the stop button
        // to the new row.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertFalse(shows(row(activity, 0), R.id.buttonStop));
        assertTrue(shows(row(activity, 1), R.id.buttonStop));

        MediaPlayer second = lastPlayer;
        // Advancing the looper by SOUND_MILLIS, the 400 ms length that launch gives every sound,
        // lets the second player complete, which releases it and hides its stop button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SOUND_MILLIS));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        assertFalse(shows(row(activity, 1), R.id.buttonStop));

        // a player left unstarted on a fifth play is released by the next tap too
        MainActivity.counter = 4;
        tap(row(activity, 0), R.id.textViewTitle);
        MediaPlayer skipped = lastPlayer;
        tap(row(activity, 1), R.id.textViewTitle);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(skipped).getState());
    }

    @Test
    public void stopReleasesThePlayerAndHidesItself() {
        MainActivity activity = launch();
        tap(row(activity, 2), R.id.textViewTitle);

        tap(row(activity, 2), R.id.buttonStop);
        // Stop releases the player, not only pauses it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(lastPlayer).getState());
        assertFalse(shows(row(activity, 2), R.id.buttonStop));
    }

    @Test
    public void favouriteButtonsStoreTheFlagAndSwap() {
        MainActivity activity = launch();

        tap(row(activity, 3), R.id.buttonNotFavourite);
        // The fourth row's sound is stored under PREF_RAK; each default is the opposite of the
        // expected value, so a missing key fails.
        assertTrue(preferences().getBoolean("PREF_RAK", false));
        assertTrue(shows(row(activity, 3), R.id.buttonFavourite));
        assertFalse(shows(row(activity, 3), R.id.buttonNotFavourite));

        tap(row(activity, 3), R.id.buttonFavourite);
        assertFalse(preferences().getBoolean("PREF_RAK", true));
        assertTrue(shows(row(activity, 3), R.id.buttonNotFavourite));
        assertFalse(shows(row(activity, 3), R.id.buttonFavourite));
    }

    /** Taps the share button of the row and checks the copy and the chooser it opens. */
    static void assertShares(MainActivity activity, int position, int rawId, String fileName) throws Exception {
        // An older copy of 20000 zero bytes is written first, so the byte comparison proves the
        // share replaces the whole file.
        File saved = new File(Environment.getExternalStorageDirectory(), "saved_audios/" + fileName);
        // Creates saved_audios if it is missing, so that the write above cannot fail.
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), new byte[20000]);

        tap(row(activity, position), R.id.buttonShare);

        try (InputStream raw = activity.getResources().openRawResource(rawId)) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(saved.toPath()));
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Hang megosztása", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareCopiesTheRawSoundOverAnOldCopyAndOpensTheChooser() throws Exception {
        // Row 1 is the second catalogue sound, whose raw resource and file name are passed here.
        assertShares(launch(), 1, R.raw.baszodjal_meg, "baszodjal_meg.mp3");
    }
}
