/*
 * Builds the app's fixed catalogue of sounds and keeps each sound's favourite flag in the private
 * "PREFS" shared preferences. In onCreate it fills the in-memory list, and only on first launch it
 * writes a marker key plus a false flag for every sound. Each SoundListElement carries its
 * preference key, and getFavouriteSoundList filters the catalogue by reading the boolean stored
 * under that key. The static instance is set in attachBaseContext, which Android calls before
 * onCreate, while the static context is only set once onCreate runs.
 */
package com.ralderio.brendonsounds;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralderio.brendonsounds.dataholder.SoundListElement;

import java.util.ArrayList;

public class BaseApplication extends Application {

    private static final String TAG = BaseApplication.class.getSimpleName();

    /**
     * Set in attachBaseContext; read through getInstance.
     */
    private static BaseApplication instance;

    /**
     * Stays null until onCreate has run, so getAppContext returns null before that.
     */
    private static Context context;
    /**
     * Used only by initPreferences.
     */
    private SharedPreferences.Editor editor;
    /**
     * Built once per process by createSoundList, in insertion order; getSoundList hands out this
     * same object, not a copy.
     */
    protected ArrayList<SoundListElement> soundList;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        createSoundList();
        // The marker key keeps the defaults from being written again on later launches, which
        // would reset the user's saved favourites to false.
        if(!BaseApplication.getPreferences(this).contains("PREFERENCES_INITIALIZED")){
            initPreferences();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    /**
     * Called before attachBaseContext, this still returns null; it only logs an error.
     */
    public static BaseApplication getInstance(){
        if(instance==null){
            Log.e("BaseApplication:", "instance is null!");
        }
        return instance;
    }

    /**
     * Writes the marker and 25 flags, one per key used in createSoundList. Because
     * getFavouriteSoundList reads with a default of false, a key missing here still counts as not
     * favourite. So adding a sound only requires a list entry, and existing installs never rerun
     * this method.
     */
    private void initPreferences() {
        editor = BaseApplication.getPreferences(this).edit();
        // The marker goes into the same editor batch as the flags, so all of them are committed by
        // the single apply below.
        editor.putBoolean("PREFERENCES_INITIALIZED", true);

        editor.putBoolean("PREF_CSORO", false);
        editor.putBoolean("PREF_KAROLY", false);
        editor.putBoolean("PREF_AAA", false);
        editor.putBoolean("PREF_BAJNOK", false);
        editor.putBoolean("PREF_BOCSANATOT", false);
        editor.putBoolean("PREF_NEM_BIROM", false);
        editor.putBoolean("PREF_TEVERAPTENA", false);
        editor.putBoolean("PREF_STEX", false);
        editor.putBoolean("PREF_CSOVES", false);
        editor.putBoolean("PREF_GYASZBA", false);
        editor.putBoolean("PREF_FELPOFOZLAK", false);
        editor.putBoolean("PREF_KALACS", false);
        editor.putBoolean("PREF_KETEVE", false);
        editor.putBoolean("PREF_KURVA", false);
        editor.putBoolean("PREF_MEGETETLEK", false);
        editor.putBoolean("PREF_NEHARI", false);
        editor.putBoolean("PREF_STRICI", false);
        editor.putBoolean("PREF_SEGGBE", false);
        editor.putBoolean("PREF_SZAMEGYENES", false);
        editor.putBoolean("PREF_TAKARODJAL", false);
        editor.putBoolean("PREF_PINA", false);
        editor.putBoolean("PREF_FASZ", false);
        editor.putBoolean("PREF_BASZODJAL", false);
        editor.putBoolean("PREF_KURVANAK_SZULETTEL", false);
        editor.putBoolean("PREF_RAK", false);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Every caller gets the same "PREFS" file, so the flags written here are the ones read back
     * anywhere else.
     */
    public static SharedPreferences getPreferences(Context context){
        return context.getSharedPreferences("PREFS", MODE_PRIVATE);
    }

    /**
     * Each element gets the preference key for its favourite flag, a localized title, a raw audio
     * resource and an mp3 file name. getString needs the application's resources, which is why
     * this runs from onCreate.
     */
    private void createSoundList() {
        soundList = new ArrayList<>();
        // List order is insertion order, so these four come first wherever the list is iterated.
        soundList.add(new SoundListElement("PREF_FASZ", getString(R.string.fasz_usse_ki), R.raw.fasz_usse_ki, "fasz_usse_ki.mp3"));
        soundList.add(new SoundListElement("PREF_BASZODJAL", getString(R.string.baszodjal_meg), R.raw.baszodjal_meg, "baszodjal_meg.mp3"));
        soundList.add(new SoundListElement("PREF_KURVANAK_SZULETTEL", getString(R.string.kurvanak_szulettel), R.raw.kurvanak_szulettel, "kurvanak_szulettel.mp3"));
        soundList.add(new SoundListElement("PREF_RAK", getString(R.string.rak_egye_ki), R.raw.rak_egye_ki, "rak_egye_ki.mp3"));

        soundList.add(new SoundListElement("PREF_CSORO", getString(R.string.gyere_csoro), R.raw.gyere_csoro, "gyere_csoro.mp3"));
        soundList.add(new SoundListElement("PREF_AAA", getString(R.string.aaa), R.raw.aaa, "aaa.mp3"));
        soundList.add(new SoundListElement("PREF_BAJNOK", getString(R.string.bajnok), R.raw.bajnok, "bajnok.mp3"));
        soundList.add(new SoundListElement("PREF_KAROLY", getString(R.string.karoly), R.raw.ki_a_karoly, "ki_a_karoly.mp3"));
        soundList.add(new SoundListElement("PREF_NEM_BIROM", getString(R.string.nem_birom), R.raw.baszom_feleseged, "baszom_feleseged.mp3"));
        soundList.add(new SoundListElement("PREF_TEVERAPTENA", getString(R.string.teveraptena), R.raw.teveraptena, "teveraptena.mp3"));
        soundList.add(new SoundListElement("PREF_STEX", getString(R.string.stex), R.raw.kekszarcu_stexfeju, "kekszarcu_stexfeju.mp3"));
        soundList.add(new SoundListElement("PREF_CSOVES", getString(R.string.munkasauto), R.raw.csoves_munkasauto, "csoves_munkasauto.mp3"));
        soundList.add(new SoundListElement("PREF_GYASZBA", getString(R.string.gyaszba), R.raw.gyaszba_a_fejedbe, "gyaszba_a_fejedbe.mp3"));
        soundList.add(new SoundListElement("PREF_FELPOFOZLAK", getString(R.string.felpofozlak), R.raw.holnap_felpofozlak, "holnap_felpofozlak.mp3"));
        soundList.add(new SoundListElement("PREF_KALACS", getString(R.string.kalacskepu), R.raw.kalacskepu, "kalacskepu.mp3"));
        soundList.add(new SoundListElement("PREF_BOCSANATOT", getString(R.string.bocsanatot), R.raw.kerjel_bocsanatot, "kerjel_bocsanatot.mp3"));
        soundList.add(new SoundListElement("PREF_KETEVE", getString(R.string.ket_eve_kurom), R.raw.ket_eve_kurom, "ket_eve_kurom.mp3"));
        soundList.add(new SoundListElement("PREF_KURVA", getString(R.string.kurva_anyadat), R.raw.kurva_anyadat_pusztulsz, "kurva_anyadat_pusztulsz.mp3"));
        soundList.add(new SoundListElement("PREF_MEGETETLEK", getString(R.string.megetetlek), R.raw.megetetlek_penzzel, "megetetlek_penzzel.mp3"));
        soundList.add(new SoundListElement("PREF_NEHARI", getString(R.string.ne_haragudjal), R.raw.ne_haragudjal, "ne_haragudjal.mp3"));
        soundList.add(new SoundListElement("PREF_STRICI", getString(R.string.oreg_strici), R.raw.oreg_strici, "oreg_strici.mp3"));
        soundList.add(new SoundListElement("PREF_SEGGBE", getString(R.string.seggbebasznalak), R.raw.seggbebasznalak, "seggbebasznalak.mp3"));
        soundList.add(new SoundListElement("PREF_SZAMEGYENES", getString(R.string.szamegyenes), R.raw.szamegyenesen_nulla, "szamegyenesen_nulla.mp3"));
        soundList.add(new SoundListElement("PREF_PINA", getString(R.string.szereted_a_pinat), R.raw.szereted_a_pinat, "szereted_a_pinat.mp3"));
        soundList.add(new SoundListElement("PREF_TAKARODJAL", getString(R.string.takarodjal), R.raw.takarodjal_kurva_anyadba, "takarodjal_kurva_anyadba.mp3"));
    }

    /**
     * Returns the shared list itself, so changes made by a caller affect every later caller.
     */
    public ArrayList<SoundListElement> getSoundList() {
        return this.soundList;
    }

    /**
     * Builds a fresh list on each call, keeping catalogue order. For example, if only PREF_RAK and
     * PREF_CSORO are true, the result holds the RAK element, then the CSORO element.
     */
    public ArrayList<SoundListElement> getFavouriteSoundList(){
        ArrayList<SoundListElement> favouriteSoundList = new ArrayList<>();
        SharedPreferences prefs = getPreferences(this);
        for(SoundListElement element : soundList){
            // Logs the title and flag of every element, not only the favourites.
            Log.d(TAG, element.getTitle());
            Log.d(TAG, String.valueOf(prefs.getBoolean(element.getId(), false)));
            if(prefs.getBoolean(element.getId(), false)){
                favouriteSoundList.add(element);
            }

        }
        return favouriteSoundList;
    }

    public static Context getAppContext() {
        return context;
    }

}
