/*
 * Keeps one lazily built instance in a static field, holding the system Vibrator fetched through
 * the application context. Each vibrate call buzzes for 30 ms.
 */
package by.taldario.who_guess;

import android.content.Context;
import android.os.Vibrator;

/**
 * Single process-wide source of the short buzz that goes with every tap.
 */
public class VibrationController {
    private static final long VIBRATION_MS = 30L;
    private static VibrationController instance;

    public static VibrationController get(Context context) {
        if (instance == null) {
            instance = new VibrationController(context);
        }
        return instance;
    }

    private final Vibrator vibrator;

    private VibrationController(Context context) {
        // The application context keeps the long-lived instance from holding on to the calling
        // activity.
        vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void vibrate() {
        vibrator.vibrate(VIBRATION_MS);
    }
}
