/*
 * Builds the screen for the saved progress and credits rewarded-video coins. On first creation
 * onCreate reads the 0-based "LEVEL" preference and puts either a GameFragment or, once every hero
 * is guessed, an EndFragment into flConteiner, always under GameFragment's simple name as tag.
 * showInterstitial and playAd hand the ad calls to AdNetwork.
 */
package by.taldario.who_guess;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import ads.AdNetwork;

/**
 * Holds the current level, or the end screen once every hero is guessed, in flConteiner.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Coins credited per rewarded video; the tests expect 100 to become 120, then 140.
     */
    private static final long VIDEO_REWARD = 20L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the fragment already in the container, so
        // adding one here would stack a second screen.
        if (savedInstanceState == null) {
            int level = PreferenceManager.getDefaultSharedPreferences(this).getInt("LEVEL", 0);
            Log.d("devlog_", "onCreate: level=" + level);
            Fragment fragment;
            // With 10 heroes, levels 0 to 9 are playable and a saved 10 means the last hero was
            // solved.
            if (level < Data.HEROES_COUNT) {
                fragment = new GameFragment();
            } else {
                fragment = new EndFragment();
            }
            // The EndFragment also gets this tag, so any lookup by it finds whichever screen is
            // shown.
            getSupportFragmentManager().beginTransaction().add(R.id.flConteiner, fragment, GameFragment.class.getSimpleName()).commit();
        }
    }

    public void showInterstitial() {
        AdNetwork.showInterstitial(this);
    }

    public void playAd() {
        AdNetwork.showRewardedVideo(this, new AdNetwork.RewardListener() {
            @Override
            public void onRewarded() {
                long coins = GoldKeeper.get(MainActivity.this).add(VIDEO_REWARD);
                // The cast needs a GameFragment to be the fragment under this tag.
                GameFragment fragment = (GameFragment) getSupportFragmentManager().findFragmentByTag(GameFragment.class.getSimpleName());
                fragment.cointsText.setText("   x " + coins);
            }
        });
    }
}
