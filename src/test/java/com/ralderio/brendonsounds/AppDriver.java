package com.ralderio.brendonsounds;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user does, with Robolectric as the phone: launches MainActivity and taps
 * the views that the layouts hold.
 */
public final class AppDriver {

    /**
     * Every sound reports this length to Robolectric, so idling the main looper this long lets a
     * playing sound reach its end.
     */
    public static final int SOUND_MILLIS = 400;
    /** The MediaPlayer the app created last. */
    public static MediaPlayer lastPlayer;

    private AppDriver() {
    }

    /**
     * The host's part: the process starts with no plays counted, and Robolectric is told each
     * sound's length.
     */
    public static MainActivity launch() {
        // The play count is a static field, so zeroing it keeps plays from an earlier test out of
        // this test's count.
        MainActivity.counter = 0;
        // Every data source lasts SOUND_MILLIS and is prepared with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOUND_MILLIS, 0));
        // Keeps the newest player so tests can reach the one the app just made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = player);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the launch posted to the main looper before a test looks at the views.
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static SharedPreferences preferences() {
        return BaseApplication.getPreferences(RuntimeEnvironment.getApplication());
    }

    public static View row(MainActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        // getChildAt counts only the views on screen, so the first visible position is subtracted;
        // a row scrolled out gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static List<String> listedTitles(MainActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built anew through the adapter, so titles off screen are listed too.
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.textViewTitle)).getText().toString());
        }
        return titles;
    }

    public static void tap(View row, int viewId) {
        row.findViewById(viewId).performClick();
        idle();
    }

    public static boolean shows(View row, int viewId) {
        return row.findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    /** Taps the bottom navigation's item at this index. */
    public static void navigate(MainActivity activity, int index) {
        // The navigation's first child holds the item views; index 0 is the first item.
        ViewGroup menu = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.navigation)).getChildAt(0);
        menu.getChildAt(index).performClick();
        idle();
    }
}
