package by.taldario.who_guess;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Single process-wide player for the short raw sounds. All of them are loaded when it is built,
 * before the first tap can ask for one.
 */
public class SoundPlayer {
    private static SoundPlayer instance;

    public static SoundPlayer get(Context context) {
        if (instance == null) {
            instance = new SoundPlayer(context);
        }
        return instance;
    }

    protected final SoundPool soundPool;
    /**
     * Raw resource id to the SoundPool id of the loaded sound.
     */
    private final SparseIntArray soundIds = new SparseIntArray();

    private SoundPlayer(Context context) {
        soundPool = new SoundPool.Builder().setMaxStreams(4).build();
        int[] sounds = {R.raw.correct, R.raw.error, R.raw.reset};
        for (int rawResId : sounds) {
            soundIds.put(rawResId, soundPool.load(context, rawResId, 1));
        }
        for (int rawResId : Data.SOUNDS_TAP) {
            soundIds.put(rawResId, soundPool.load(context, rawResId, 1));
        }
    }

    public void playSound(int rawResId) {
        soundPool.play(soundIds.get(rawResId), 1f, 1f, 1, 0, 1f);
    }
}
