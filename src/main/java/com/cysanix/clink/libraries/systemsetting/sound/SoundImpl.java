/*
 * Captures and reapplies the ringer mode and the volume of six audio streams. Each volume is
 * stored as a percentage of its stream's maximum, and setVolumePercent scales it back against the
 * current maximum. backup and restore both switch the ringer to normal mode before touching
 * volumes and end with the saved mode in place. getVolumePercent and setVolumePercent do the
 * conversion between volume steps and percent.
 */
package com.cysanix.clink.libraries.systemsetting.sound;

import android.content.Context;
import android.media.AudioManager;

import com.cysanix.clink.libraries.systemsetting.BaseSystemSettingImpl;
import com.cysanix.clink.libraries.utils.MLog;

public class SoundImpl extends BaseSystemSettingImpl {
    public AudioManager audioManager;

    public SoundImpl(Context context) {
        super(context);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public SoundItem backup() {
        SoundItem item = new SoundItem();

        item.ringmode = audioManager.getRingerMode();

        // Volumes are sampled with the ringer in normal mode; the mode read above is put back
        // below once all six are recorded.
        if (item.ringmode != AudioManager.RINGER_MODE_NORMAL) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }

        item.volumeVoice = getVolumePercent(AudioManager.STREAM_VOICE_CALL);
        item.volumeSystem = getVolumePercent(AudioManager.STREAM_SYSTEM);
        item.volumeRing = getVolumePercent(AudioManager.STREAM_RING);
        item.volumeMusic = getVolumePercent(AudioManager.STREAM_MUSIC);
        item.volumeAlarm = getVolumePercent(AudioManager.STREAM_ALARM);
        item.volumeNotification = getVolumePercent(AudioManager.STREAM_NOTIFICATION);

        if (item.ringmode != audioManager.getRingerMode()) {
            audioManager.setRingerMode(item.ringmode);
        }

        return item;
    }

    public void restore(SoundItem item) {
        if (item != null) {
            // The mode is set to normal before writing volumes, and the saved mode is applied last
            // and unconditionally, so the final ringer mode is the stored one even if a volume
            // change made with FLAG_ALLOW_RINGER_MODES altered it.
            if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            }

            setVolumePercent(AudioManager.STREAM_VOICE_CALL, item.volumeVoice);
            setVolumePercent(AudioManager.STREAM_SYSTEM, item.volumeSystem);
            setVolumePercent(AudioManager.STREAM_RING, item.volumeRing);
            setVolumePercent(AudioManager.STREAM_MUSIC, item.volumeMusic);
            setVolumePercent(AudioManager.STREAM_ALARM, item.volumeAlarm);
            setVolumePercent(AudioManager.STREAM_NOTIFICATION, item.volumeNotification);

            audioManager.setRingerMode(item.ringmode);

        } else {
            MLog.e("systemSetting Sound  Restore no data 'SoundItem'");
        }
    }

    public final int getVolumePercent(int type) {
        int maxValue = audioManager.getStreamMaxVolume(type);
        int currentValue = audioManager.getStreamVolume(type);

        // The integer division happens before rounding, so the result is truncated: current 7 of
        // max 15 gives 700 / 15 = 46.
        int ret = Math.round((currentValue * 100) / maxValue);

        if (ret >= 100)
            ret = 100;

        MLog.d("systemSetting Sound Audio type:" + type + ", " +
                        "max:" + maxValue + ", current value:" + currentValue + " return value:" + ret + "%"
        );

        return ret;
    }

    public final void setVolumePercent(int type, int percent) {
        int value = audioManager.getStreamMaxVolume(type);

        if (percent < 100) {

            if (percent == 0) {
                value = 0;
            } else {
                // Float division here rounds to the nearest step: 46% of max 15 is 6.9, giving 7,
                // so a value read by getVolumePercent maps back to the same step. Percent 100 or
                // more leaves the maximum in place.
                int scaled = Math.round((percent * value) / 100f);

                if (scaled < 100) {
                    value = scaled;
                }
            }
        }

        audioManager.setStreamVolume(type, value,
                AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE | AudioManager.FLAG_VIBRATE);
    }
}
