package by.taldario.who_guess;

import android.content.Context;

/**
 * The heroes to guess, one per level, and the tap sounds. Names come from R.array.heroes and the
 * pictures from HEROES_IMAGES, both in level order.
 */
public class Data {
    public static final int[] SOUNDS_TAP = {R.raw.tap1, R.raw.tap2, R.raw.tap3};
    private static final int[] HEROES_IMAGES = {R.drawable.he_hercules, R.drawable.he_achilles,
            R.drawable.he_perseus, R.drawable.he_odysseus, R.drawable.he_robin_hood,
            R.drawable.he_king_arthur, R.drawable.he_merlin, R.drawable.he_beowulf,
            R.drawable.he_sinbad, R.drawable.he_aladdin};
    public static final int HEROES_COUNT = HEROES_IMAGES.length;

    public static Hero getHero(Context context, int level) {
        String name = context.getResources().getStringArray(R.array.heroes)[level];
        return new Hero(name, HEROES_IMAGES[level], level);
    }

    public static class Hero {
        public final String name;
        public final int imageResId;
        /**
         * 0-based, as stored in the "LEVEL" preference.
         */
        public final int level;

        public Hero(String name, int imageResId, int level) {
            this.name = name;
            this.imageResId = imageResId;
            this.level = level;
        }

        public int getLevelForText() {
            return level + 1;
        }
    }
}
