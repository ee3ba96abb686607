/*
 * Backs a list of sounds with one row per element from the application's sound list. Tapping a
 * title plays that sound, a stop button ends it, two buttons toggle a per-sound favourite flag,
 * and a share button exports the sound. Only one MediaPlayer exists at a time: each title tap
 * releases the current one, records the played element and its row holder, then creates a new
 * player, and completion or the stop button releases it and clears that state. Favourite flags are
 * booleans in the application's SharedPreferences keyed by sound id. Sharing first copies the raw
 * resource to external storage, then sends it through a chooser.
 */
package com.ralderio.brendonsounds.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderio.brendonsounds.BaseApplication;
import com.ralderio.brendonsounds.MainActivity;
import com.ralderio.brendonsounds.R;
import com.ralderio.brendonsounds.dataholder.SoundListElement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AllSoundsAdapter extends BaseAdapter {

    private static final String TAG = AllSoundsAdapter.class.getSimpleName();

    private LayoutInflater mInflater;
    private List<SoundListElement> mData = new ArrayList<>();
    private Context context;
    /**
     * Row holder of the last tapped title, kept so that its stop button can be hidden when a
     * different title is tapped.
     */
    private ViewHolder savedHolder;
    /**
     * The single player shared by all rows, null when nothing is loaded. A title tap sets it, and
     * completion, the stop button or the next tap release it and set it back to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Element whose sound was last loaded; getView uses it to hide stop buttons on rows for other
     * sounds.
     */
    private SoundListElement playingSound;

    File firstAudio = null;

    /**
     * The cast means the context must be an AppCompatActivity. The context is also kept for
     * creating players, reading raw resources and starting the share chooser.
     */
    public AllSoundsAdapter(Context context) {
        mData = BaseApplication.getInstance().getSoundList();
        mInflater = (LayoutInflater) ((AppCompatActivity)context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        // Positions at or past the end give null instead of throwing; negative positions are not
        // checked.
        if (mData.size() > position) {
            return mData.get(position);
        }
        return null;
    }

    /**
     * The id is the position itself.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled, so every call rebinds visibility, listeners and title for the current
     * element. The listeners capture this call's holder and element, replacing those set for
     * whatever the row showed before.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final SoundListElement element = mData.get(position);

        // A fresh row is inflated and its child views are looked up once, then stored as the
        // view's tag so later reuse skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.row_sound, null);
            holder.layoutContent = (LinearLayout) convertView.findViewById(R.id.layoutContent);
            holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
            holder.buttonStop = (Button) convertView.findViewById(R.id.buttonStop);
            holder.buttonFavourite = (Button) convertView.findViewById(R.id.buttonFavourite);
            holder.buttonNotFavourite = (Button) convertView.findViewById(R.id.buttonNotFavourite);
            holder.buttonShare = (Button) convertView.findViewById(R.id.buttonShare);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This only hides stop; when nothing is playing, or the ids match, the button keeps
        // whatever visibility the recycled row had.
        if (playingSound != null) {
            if (element.getId() != playingSound.getId()) {
                holder.buttonStop.setVisibility(View.GONE);
            }
        }

        // Exactly one of the two favourite buttons is shown, chosen by the stored flag, which is
        // false for sounds never toggled.
        if (getBooleanPreference(element.getId())) {
            holder.buttonFavourite.setVisibility(View.VISIBLE);
            holder.buttonNotFavourite.setVisibility(View.GONE);
        } else {
            holder.buttonFavourite.setVisibility(View.GONE);
            holder.buttonNotFavourite.setVisibility(View.VISIBLE);
        }

        holder.textViewTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Stop audio
                if (mediaPlayer != null) {
                    // The last player is released before a new one is created, also one that a
                    // skipped play left unstarted.
                    mediaPlayer.release();

                    playingSound = null;
                    mediaPlayer = null;
                }

                // Hides stop on the previously tapped row before this row becomes the saved one.
                if (savedHolder != null) {
                    savedHolder.buttonStop.setVisibility(View.GONE);
                }
                savedHolder = holder;

                //Set playing element
                setPlayingSound(element);

                mediaPlayer = MediaPlayer.create(context, element.getSoundResId());
                // On natural end the player releases itself and clears the shared state, so a
                // later tap or stop finds null and does not release it twice.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        holder.buttonStop.setVisibility(View.GONE);

                        if (mediaPlayer != null)
                            mediaPlayer.release();

                        playingSound = null;
                        mediaPlayer = null;
                    }
                });

                // Whether playback starts depends on the shared counter after it is incremented.
                // At 10, 20 and other multiples of 10 the player is created but not started. At 5,
                // 15 and so on it is skipped only if the network is connected and the interstitial
                // is loaded, and started otherwise. All other counts, such as 7, start at once and
                // show stop.
                MainActivity.increaseCounter();

                if (MainActivity.counter % 5 == 0) {

                    if ((MainActivity.counter % 5 == 0 && MainActivity.isNetworkConnected(context) && MainActivity.mInterstitialAd.isLoaded()) || MainActivity.counter % 10 == 0) {
                        //Do nothing
                    } else {
                        mediaPlayer.start();
                        holder.buttonStop.setVisibility(View.VISIBLE);
                    }

                } else {
                    mediaPlayer.start();
                    holder.buttonStop.setVisibility(View.VISIBLE);
                }

            }
        });

        holder.buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releases whichever sound is playing, not necessarily this row's, since the
                // player is shared.
                if (mediaPlayer != null)
                    mediaPlayer.release();

                mediaPlayer = null;
                playingSound = null;

                holder.buttonStop.setVisibility(View.GONE);
            }
        });

        holder.buttonFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores false rather than removing the key, since getView treats a missing key
                // and a false one alike. notifyDataSetChanged then redraws the rows so the button
                // pair swaps.
                clearPreference(element.getId());
                notifyDataSetChanged();
            }
        });

        holder.buttonNotFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putPreference(element.getId());
                notifyDataSetChanged();
            }
        });

        holder.buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveAudiosToPhone(element);
            }
        });

        holder.textViewTitle.setText(element.getTitle());
        return convertView;

    }

    public static class ViewHolder {
        public LinearLayout layoutContent;
        public TextView textViewTitle;
        public Button buttonStop;
        public Button buttonFavourite;
        public Button buttonNotFavourite;
        public Button buttonShare;
    }

    /**
     * Copies the sound's raw resource into a saved_audios folder under external storage, named by
     * the element's file name, then shares it. An existing file with that name is deleted first so
     * the copy starts empty.
     */
    private void saveAudiosToPhone(SoundListElement element) {

        String filepath = Environment.getExternalStorageDirectory().toString();
        File file = new File(filepath+"/saved_audios");

        if(!file.exists()) {
            file.mkdirs();
        }

        String filename = element.getFileName();

        File outputFile = new File(file, filename);
        if (outputFile.exists())
            outputFile.delete();

        try {
            FileOutputStream fos = new FileOutputStream(outputFile);
            InputStream is = context.getResources().openRawResource(element.getSoundResId());
            byte[] buffer = new byte[4096];
            int len;
            // Reads 4096-byte chunks until read returns -1 at end of stream; a 5000-byte sound is
            // written as 4096 and then 904 bytes.
            while ((len = is.read(buffer, 0, buffer.length)) >= 0) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            is.close();

            // Only reached when the whole copy succeeded; any exception is printed and no share
            // happens.
            share(element);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void share(SoundListElement element) {

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        String extraDir = "/saved_audios/";
        // Rebuilds the same path that saveAudiosToPhone wrote, so the two must stay in step.
        File audioFile = new File(Environment.getExternalStorageDirectory().toString() + extraDir + element.getFileName());
        Uri audioURI = Uri.fromFile(audioFile);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, audioURI);
        shareIntent.setType("audio/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(Intent.createChooser(shareIntent, "Hang megosztása"));

    }

    private void setPlayingSound(SoundListElement playingSound) {
        this.playingSound = playingSound;
    }

    /**
     * commit writes synchronously on the calling thread, so the flag is stored before the
     * following redraw reads it.
     */
    private void putPreference(String key) {
        SharedPreferences preferences = BaseApplication.getPreferences(BaseApplication.getInstance());
        preferences.edit().putBoolean(key, true).commit();
    }

    private void clearPreference(String key) {
        SharedPreferences preferences = BaseApplication.getPreferences(BaseApplication.getInstance());
        preferences.edit().putBoolean(key, false).commit();
    }

    /**
     * Returns the stored flag, or false when the key was never set.
     */
    private boolean getBooleanPreference(String key) {
        SharedPreferences preferences = BaseApplication.getPreferences(BaseApplication.getInstance());

        if (preferences.getBoolean(key, false)) {
            return true;
        }

        return false;
    }
}
