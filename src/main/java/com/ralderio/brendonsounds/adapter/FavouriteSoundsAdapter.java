/*
 * Shows the application's favourite sound list with the same row layout, playback and sharing
 * behaviour as the full sound list, keeping one MediaPlayer shared by all rows. A title tap
 * releases any current player, records the element and row holder, creates a new player and starts
 * it unless the shared counter says to skip; completion or stop releases it. Every row shows only
 * the filled favourite button. Tapping it removes the element from the adapter's list and stores
 * false for its preference key, so the row disappears at once. Sharing copies the raw resource to
 * external storage and opens a chooser.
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

public class FavouriteSoundsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Replaced in the constructor by the list from BaseApplication; the favourite button removes
     * elements from that same list object.
     */
    private List<SoundListElement> mData = new ArrayList<SoundListElement>();
    private Context context;
    private ViewHolder savedHolder;
    /**
     * One player for all rows, null when none is loaded. Each tap, completion or stop releases it
     * and sets it back to null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Last loaded element, compared in getView to hide stop on rows for other sounds.
     */
    private SoundListElement playingSound;

    public FavouriteSoundsAdapter(Context context) {
        mData = BaseApplication.getInstance().getFavouriteSoundList();
        // The cast requires an AppCompatActivity. The context is kept for players, raw resources
        // and the chooser.
        mInflater = (LayoutInflater) ((AppCompatActivity)context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        if (mData.size() > position) {
            return mData.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Each call rebinds the recycled row for this position, including new listeners that capture
     * this holder and element.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final SoundListElement element = mData.get(position);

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

        // Stop is only hidden here; with nothing loaded or a matching id, the recycled row keeps
        // its earlier visibility.
        if (playingSound != null) {
            if (element.getId() != playingSound.getId()) {
                holder.buttonStop.setVisibility(View.GONE);
            }
        }

        // Every listed sound is a favourite here, so the not-favourite button is always hidden
        // without reading preferences.
        holder.buttonNotFavourite.setVisibility(View.GONE);
        holder.buttonFavourite.setVisibility(View.VISIBLE);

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

                if (savedHolder != null) {
                    savedHolder.buttonStop.setVisibility(View.GONE);
                }
                // The tapped row becomes the one whose stop button the next tap hides.
                savedHolder = holder;

                //Set playing element
                setPlayingSound(element);

                mediaPlayer = MediaPlayer.create(context, element.getSoundResId());
                // Clears the shared player on natural end so that stop or a later tap does not
                // release it again.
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

                MainActivity.increaseCounter();

                // The counter is checked after it is incremented. Multiples of 10 never start. At
                // 5, 15 and 25 the sound starts only when there is no connection or the
                // interstitial is not loaded. Other counts, such as 3, start and show stop.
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
                // Removes the element by equals and redraws, so the row vanishes and getCount
                // shrinks by one. Finally it stores false, so the full list's adapter shows the
                // sound as not favourite.
                mData.remove(element);
                notifyDataSetChanged();
                clearPreference(element.getId());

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
     * Writes the raw resource to saved_audios under external storage with the element's file name,
     * deleting any older copy first. share is called only after a complete copy; any exception is
     * printed and ends the attempt.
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
            // The loop ends when read returns -1; a 9000-byte sound is copied as 4096, 4096 and
            // 808 bytes.
            while ((len = is.read(buffer, 0, buffer.length)) >= 0) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            is.close();

            share(element);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void share(SoundListElement element) {

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        String extraDir = "/saved_audios/";
        // Must match the path saveAudiosToPhone wrote to.
        File audioFile = new File(Environment.getExternalStorageDirectory().toString() + extraDir + element.getFileName());
        Uri audioURI = Uri.fromFile(audioFile);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, audioURI);
        shareIntent.setType("audio/*");
        // Asks that the receiving app be granted read access to the attached URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(Intent.createChooser(shareIntent, "Hang megosztása"));

    }

    private void setPlayingSound(SoundListElement playingSound) {
        this.playingSound = playingSound;
    }

    /**
     * Writes false synchronously with commit instead of removing the key.
     */
    private void clearPreference(String key) {
        SharedPreferences preferences = BaseApplication.getPreferences(BaseApplication.getInstance());
        preferences.edit().putBoolean(key, false).commit();
    }
}
