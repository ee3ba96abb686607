package com.ralderio.brendonsounds.dataholder;

/**
 * This stores the information of a sound (id, title, resource ID of the sound, fileName of the file).
 * This is used for convenience as it passes 4 values in one.
 */
public class SoundListElement {

    private static final String TAG = SoundListElement.class.getSimpleName();

    private String id;
    private String title;
    private int soundResId;
    private String fileName;

    /**
     * Constructor method to get a new sound element.
     *
     * @param id       The ID of the element.
     * @param title    The sound's title.
     * @param soundResId The sound's resource.
     * @param fileName The fileName of the sound.
     */
    public SoundListElement(String id, String title, int soundResId, String fileName) {
        // Values are stored as given with no null or duplicate checks, so callers must supply
        // valid id and fileName values.
        this.id = id;
        this.title = title;
        this.soundResId = soundResId;
        this.fileName = fileName;
    }

    public String getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public int getSoundResId() {
        return this.soundResId;
    }

    /**
     * @return The fileName of the sound.
     */
    public String getFileName() {
        return this.fileName;
    }
}
