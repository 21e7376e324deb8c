package com.cysanix.clink.libraries.systemsetting.sound;

/**
 * Ringer mode and the stream volumes as percentages of each stream's maximum.
 */
public class SoundItem {

    public int ringmode;

    public int volumeVoice;

    public int volumeSystem;

    public int volumeRing;

    public int volumeMusic;

    public int volumeAlarm;

    public int volumeNotification;
}
