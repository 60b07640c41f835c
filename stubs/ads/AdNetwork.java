package ads;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad network, which this project cannot ship: it shows no real ad, only logs
 * one, and reports every rewarded video as watched to the end.
 */
public class AdNetwork {
    public interface RewardListener {
        void onRewarded();
    }

    public static void showInterstitial(Activity activity) {
        Log.d("ads_", "interstitial shown over " + activity.getLocalClassName());
    }

    public static void showRewardedVideo(Activity activity, RewardListener listener) {
        Log.d("ads_", "rewarded video shown over " + activity.getLocalClassName());
        listener.onRewarded();
    }
}
