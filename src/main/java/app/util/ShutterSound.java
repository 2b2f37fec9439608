/*
 * Keeps one SoundPool for the whole process: init builds it and loads the click only on its first
 * call, and play does nothing until init has run.
 */
package app.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * The shutter's click, loaded once and played on each photo.
 */
public final class ShutterSound {

    public static SoundPool soundPool;
    public static int soundId;

    public static void init(Context context, int rawId) {
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(1)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build())
                    .build();
            soundId = soundPool.load(context, rawId, 1);
        }
    }

    public static void play() {
        if (soundPool != null) {
            // Full volume on both channels, no loop, normal playback rate.
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }
}
