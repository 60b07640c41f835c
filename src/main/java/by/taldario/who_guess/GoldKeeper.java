/*
 * Keeps the coin count in default SharedPreferences next to a check string derived from the value
 * with MD5, as one shared instance. Every read and write first recomputes the check from the
 * in-memory value. On a mismatch it resets the coins to zero, saves, and throws. add clamps the
 * result at zero, then stores the new value and check.
 */
package by.taldario.who_guess;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoldKeeper {
    private static final String HASH_PREF = "hash_gold";
    private static final String PREF = "gold";
    private static GoldKeeper instance;

    /**
     * The first caller's context is used to open preferences; later contexts are ignored until
     * dispose.
     */
    public static GoldKeeper get(Context context) {
        if (instance == null) {
            instance = new GoldKeeper(context);
        }
        return instance;
    }

    /**
     * The next get builds a new instance from the stored preferences.
     */
    public static void dispose() {
        instance = null;
    }

    private GoldKeeper(Context context) {
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        value = prefs.getLong(PREF, 100L);
        final int level = prefs.getInt("LEVEL", 0);
        // A default of 100 with level 0 is treated as a fresh start and gets a new check string.
        // Otherwise the stored string must match, or the constructor resets the coins and throws.
        if (value == 100L && level == 0) {
            hash = getHash(value);
            save();
        } else {
            hash = prefs.getString(HASH_PREF, "");
            checkCounter();
        }
    }

    public long add(long up) {
        checkCounter();
        this.value += up;
        // Clamps at zero: 30 plus -50 gives 0, not -20.
        this.value = this.value >= 0 ? this.value : 0;
        this.hash = getHash(this.value);
        save();
        return this.value;
    }

    private void save() {
        prefs.edit().putLong(PREF, this.value).commit();
        prefs.edit().putString(HASH_PREF, this.hash).commit();
    }

    public long getValue() {
        checkCounter();
        return value;
    }

    // the stored amount must match its stored hash, otherwise it is reset
    private void checkCounter() {
        if (!getHash(value).equals(hash)) {
            reset();
            throw new RuntimeException("Incorrect hash!");
        }
    }

    public void reset() {
        value = 0;
        hash = getHash(value);
        save();
    }

    protected long value;
    protected String hash;
    protected final SharedPreferences prefs;
    protected final MessageDigest messageDigest;

    /**
     * The digest bytes are turned into a String with the platform charset and then URL-encoded so
     * they can be stored as preference text.
     */
    protected String getHash(long number) {
        String hash = URLEncoder.encode(new String(messageDigest.digest(("asdyl" + number + "gold35as").getBytes())));
        return hash;
    }

}
