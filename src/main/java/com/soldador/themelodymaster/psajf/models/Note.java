package com.soldador.themelodymaster.psajf.models;

/**
 * One piano key: its name, the raw sound resource that SoundManager loads for it, how long it
 * sounds in milliseconds, and the id of the view that draws the key.
 */
public class Note {

    private String name;
    private int sound;
    private int duration;
    private int keyViewId;

    public Note(String name, int sound, int duration, int keyViewId) {
        this.name = name;
        this.sound = sound;
        this.duration = duration;
        this.keyViewId = keyViewId;
    }

    public int getSound() {
        return sound;
    }

    public int getDuration() {
        return duration;
    }
}
