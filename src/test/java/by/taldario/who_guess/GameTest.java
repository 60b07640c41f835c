/*
 * Plays the game through MainActivity under Robolectric by clicking the real slot views
 * (llBlackLettersContainer) and pool tiles (llGreenLettersContainer). It then checks texts,
 * images, the saved "LEVEL", the coin value, played sounds, logged ads and shown dialogs. Helpers
 * build the activity at a chosen level and coin count, rebuild it from scratch or from saved
 * state, and read the slots and tiles back. onCreate reads the level and GoldKeeper is disposed
 * before being read again, so tests write preferences before building the activity. Clicks that
 * post work are followed by idling the main looper so dialogs and transactions exist before the
 * assertions.
 */
package by.taldario.who_guess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays the game through MainActivity as a player does: taps on the real views.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private SharedPreferences prefs;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Drops the cached keeper so the next get starts from what is stored, not from another
        // test's value.
        GoldKeeper.dispose();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // SoundPlayer is a static singleton, so clearing its pool's record makes played() reflect
        // only this test's taps.
        shadowOf(SoundPlayer.get(RuntimeEnvironment.getApplication()).soundPool).clearPlayed();
    }

    /**
     * Starts at the given level with the coins that a player has there.
     */
    private void startAt(int level, long coins) {
        // A keeper read with no stored coins holds 100, as startShowsSavedLevel checks, so adding
        // coins - 100 leaves exactly coins: startAt(0, 160L) adds 60 and 199L adds 99.
        GoldKeeper.get(RuntimeEnvironment.getApplication()).add(coins - 100L);
        prefs.edit().putInt("LEVEL", level).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void restart() {
        // The activity is torn down fully and the keeper disposed, so the new activity must read
        // both level and coins back from storage.
        controller.pause().stop().destroy();
        GoldKeeper.dispose();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Rebuilds the activity from its saved state, as a rotation does.
     */
    private void rotate() {
        // Unlike restart, this passes a saved state, so onCreate adds no fragment and restored
        // dialogs must still work.
        controller.recreate();
        activity = controller.get();
        idle();
    }

    private Fragment shown() {
        // MainActivity tags the EndFragment with this same name, so this finds whichever screen is
        // current.
        return activity.getSupportFragmentManager().findFragmentByTag(GameFragment.class.getSimpleName());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<View> views(int containerId) {
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            views.add(container.getChildAt(i));
        }
        return views;
    }

    private TextView letter(View tile) {
        return (TextView) tile.findViewById(R.id.tvLetter);
    }

    /**
     * The letters of the slots, or of the tiles still in the pool, joined.
     */
    private String letters(int containerId) {
        StringBuilder text = new StringBuilder();
        for (View v : views(containerId)) {
            // A hidden letter means an empty slot, or a pool tile already moved into a slot, so
            // neither shows up in the result.
            if (letter(v).getVisibility() == View.VISIBLE) {
                text.append(letter(v).getText());
            }
        }
        return text.toString();
    }

    private View tile(char c) {
        for (View v : views(R.id.llGreenLettersContainer)) {
            // The first visible tile with that letter is taken, so a name with a repeated letter
            // uses the tiles left to right.
            if (letter(v).getVisibility() == View.VISIBLE && letter(v).getText().charAt(0) == c) {
                return v;
            }
        }
        throw new AssertionError("no tile " + c);
    }

    private void spell(String word) {
        // The slot for a space shows no letter and takes no tile, so spaces are dropped: "ROBIN
        // HOOD" becomes 9 taps.
        for (char c : word.replace(" ", "").toCharArray()) {
            tile(c).performClick();
        }
    }

    /**
     * Fills the slots from the pool, starting with a tile that is not the first letter.
     */
    private void spellWrong(String name) {
        List<View> tiles = views(R.id.llGreenLettersContainer);
        if (letter(tiles.get(0)).getText().charAt(0) == name.charAt(0)) {
            Collections.reverse(tiles);
        }
        // With 16 tiles and 8 slots the last 8 clicks find every slot full and must change
        // nothing.
        for (View tile : tiles) {
            tile.performClick();
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean played(int rawResId) {
        return shadowOf(SoundPlayer.get(activity).soundPool).wasResourcePlayed(rawResId);
    }

    private int ads(String kind) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ads_")) {
            // AdNetwork logs "interstitial shown…" and "rewarded video shown…" under "ads_", so
            // "interstitial" and "rewarded" each match one kind.
            count += item.msg.startsWith(kind) ? 1 : 0;
        }
        return count;
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void waitForNextScreen() throws InterruptedException {
        Fragment solved = shown();
        // Each pass sleeps 10 ms of real time and advances the looper clock 20 ms, so the switch
        // is caught however its delay is timed. After 1000 passes it stops silently and the next
        // assertions fail.
        for (int i = 0; i < 1000 && shown() == solved; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void startShowsSavedLevel() {
        startAt(0, 100L);
        assertEquals("Level\n1", text(R.id.text_level));
        assertEquals("   x 100", text(R.id.text_coins));
        assertEquals(R.drawable.he_hercules, shadowOf(((ImageView) activity.findViewById(R.id.image_heroes)).getDrawable()).getCreatedFromResId());
        // HERCULES has 8 letters, giving 8 slots, and the pool holds 16 tiles whatever the name's
        // length.
        assertEquals(8, views(R.id.llBlackLettersContainer).size());
        assertEquals("", letters(R.id.llBlackLettersContainer));
        assertEquals(16, views(R.id.llGreenLettersContainer).size());

        // The new level is written before restart because onCreate reads it only when the activity
        // is built.
        prefs.edit().putInt("LEVEL", 4).commit();
        restart();
        List<View> slots = views(R.id.llBlackLettersContainer);
        assertEquals(10, slots.size());
        // Slot 5 is the space in "ROBIN HOOD", kept but hidden, so the word still needs 9 tiles.
        assertEquals(View.INVISIBLE, slots.get(5).getVisibility());
        assertEquals(View.VISIBLE, slots.get(6).getVisibility());
        assertEquals(16, views(R.id.llGreenLettersContainer).size());
        spell("ROBIN HOOD");
        assertEquals("ROBINHOOD", letters(R.id.llBlackLettersContainer));
    }

    @Test
    public void spellFillsNextSlotAndOnlyLastSlotGivesTileBack() {
        startAt(0, 100L);
        View h = tile('H');
        h.performClick();
        tile('E').performClick();
        assertEquals("HE", letters(R.id.llBlackLettersContainer));
        assertEquals(View.INVISIBLE, letter(h).getVisibility());
        List<View> slots = views(R.id.llBlackLettersContainer);
        // Only the last filled slot gives its tile back, so tapping slot 0 while slot 1 is filled
        // changes nothing.
        slots.get(0).performClick();
        assertEquals("HE", letters(R.id.llBlackLettersContainer));
        slots.get(1).performClick();
        slots.get(0).performClick();
        assertEquals("", letters(R.id.llBlackLettersContainer));
        assertEquals(View.VISIBLE, letter(h).getVisibility());

        spellWrong("HERCULES");
        String full = letters(R.id.llBlackLettersContainer);
        String pool = letters(R.id.llGreenLettersContainer);
        assertEquals(8, full.length());
        assertEquals(8, pool.length());
        // With all slots full, a tap on a pool tile is ignored.
        views(R.id.llGreenLettersContainer).get(0).performClick();
        assertEquals(full, letters(R.id.llBlackLettersContainer));
        assertEquals(pool, letters(R.id.llGreenLettersContainer));
    }

    @Test
    public void rightNameOpensNextLevelWithCoins() throws InterruptedException {
        startAt(0, 100L);
        spell("HERCULES");
        assertTrue(played(R.raw.correct));
        // A solved name swaps the portrait for he_ok and shows vBlock over the screen until the
        // next level appears. "LEVEL" is already saved before that.
        assertEquals(R.drawable.he_ok, shadowOf(((ImageView) activity.findViewById(R.id.image_heroes)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vBlock).getVisibility());
        assertEquals(1, prefs.getInt("LEVEL", 0));
        waitForNextScreen();
        assertEquals("Level\n2", text(R.id.text_level));
        assertEquals(8, views(R.id.llBlackLettersContainer).size());
        // Solving the first hero pays 24 coins: 100 becomes 124, both in the text and in the
        // keeper.
        assertEquals("   x 124", text(R.id.text_coins));
        assertEquals(124L, GoldKeeper.get(activity).getValue());
    }

    @Test
    public void wrongNamePlaysError() {
        startAt(0, 100L);
        spellWrong("HERCULES");
        assertTrue(played(R.raw.error));
        assertFalse(played(R.raw.correct));
        // A wrong full name leaves vBlock hidden and the level unchanged, so the player can keep
        // editing.
        assertEquals(View.GONE, activity.findViewById(R.id.vBlock).getVisibility());
        assertEquals(0, prefs.getInt("LEVEL", 0));
    }

    @Test
    public void resetEmptiesBackToLockedPrefix() {
        startAt(0, 100L);
        // The hint locks H into slot 0, then E and R are spelled after it.
        click(R.id.button_letter);
        tile('E').performClick();
        tile('R').performClick();
        assertEquals("HER", letters(R.id.llBlackLettersContainer));
        // Reset empties the slots but keeps the locked prefix, here the hinted H.
        click(R.id.button_reset);
        assertTrue(played(R.raw.reset));
        assertEquals("H", letters(R.id.llBlackLettersContainer));
    }

    @Test
    public void letterHintTakesCoinsAndLocksNextRightLetter() {
        startAt(0, 100L);
        spellWrong("HERCULES");
        // The letter hint costs 50 coins and shows one interstitial. It also empties the wrongly
        // filled slots, leaving only the locked first letter.
        click(R.id.button_letter);
        assertEquals(1, ads("interstitial"));
        assertEquals("   x 50", text(R.id.text_coins));
        assertEquals("H", letters(R.id.llBlackLettersContainer));
        // A hinted slot is locked, so tapping it gives nothing back.
        views(R.id.llBlackLettersContainer).get(0).performClick();
        assertEquals("H", letters(R.id.llBlackLettersContainer));
        click(R.id.button_letter);
        // The second hint takes the last 50, 50 - 50 = 0, and locks E next to H.
        assertEquals("   x 0", text(R.id.text_coins));
        assertEquals("HE", letters(R.id.llBlackLettersContainer));
    }

    @Test
    public void hintsWithTooFewCoinsOnlyShowAd() {
        // 199 is one short of the word hint's price of 200 (wordHintTakesCoinsAndSolves goes from
        // 230 to 30).
        startAt(0, 199L);
        tile('E').performClick();
        // Even when the price can't be paid the interstitial is still shown, but the coins and the
        // spelled E stay as they are.
        click(R.id.button_all_word);
        assertEquals(1, ads("interstitial"));
        assertEquals("   x 199", text(R.id.text_coins));
        assertEquals("E", letters(R.id.llBlackLettersContainer));
        // 199 - 150 = 49 is one short of the 50 for a letter hint.
        GoldKeeper.get(activity).add(-150L);
        click(R.id.button_letter);
        assertEquals(2, ads("interstitial"));
        assertEquals(49L, GoldKeeper.get(activity).getValue());
        assertEquals("E", letters(R.id.llBlackLettersContainer));
    }

    @Test
    public void wordHintTakesCoinsAndSolves() {
        startAt(0, 230L);
        // The filled wrong letters don't stop the word hint from spelling the whole name.
        spellWrong("HERCULES");
        click(R.id.button_all_word);
        assertEquals(1, ads("interstitial"));
        assertEquals("HERCULES", letters(R.id.llBlackLettersContainer));
        assertTrue(played(R.raw.correct));
        assertEquals(1, prefs.getInt("LEVEL", 0));
        // 230 - 200 = 30, read before the next level appears.
        assertEquals(30L, GoldKeeper.get(activity).getValue());
    }

    @Test
    public void coinsSurviveRestartAndTamperResetsThem() {
        startAt(0, 160L);
        restart();
        assertEquals("   x 160", text(R.id.text_coins));

        // Subtracting more than is held stops at 0 rather than going negative.
        assertEquals(0L, GoldKeeper.get(activity).add(-500L));
        // Writing "gold" directly leaves the keeper's stored hash out of step with the value.
        prefs.edit().putLong("gold", 999L).commit();
        GoldKeeper.dispose();
        try {
            GoldKeeper.get(activity);
            throw new AssertionError("tampered coins were read");
        } catch (RuntimeException e) {
            assertEquals("Incorrect hash!", e.getMessage());
        }
        // After the failed read a fresh get holds 0, not the written 999.
        assertEquals(0L, GoldKeeper.get(activity).getValue());
    }

    @Test
    public void videoDialogOkAddsRewardAndCancelCloses() {
        startAt(0, 100L);
        // Cancel in WATCH_AD starts no video, so the rewarded count stays 1. After rotate the
        // restored dialog's OK still pays: 120 + 20 = 140.
        click(R.id.button_video);
        dialog("WATCH_AD").getDialog().findViewById(R.id.fbOk).performClick();
        idle();
        assertEquals(1, ads("rewarded"));
        assertEquals("   x 120", text(R.id.text_coins));
        assertEquals(120L, GoldKeeper.get(activity).getValue());
        assertNull(dialog("WATCH_AD"));

        click(R.id.button_video);
        dialog("WATCH_AD").getDialog().findViewById(R.id.fbCancel).performClick();
        idle();
        assertNull(dialog("WATCH_AD"));
        assertEquals(1, ads("rewarded"));

        click(R.id.button_video);
        rotate();
        dialog("WATCH_AD").getDialog().findViewById(R.id.fbOk).performClick();
        idle();
        assertEquals("   x 140", text(R.id.text_coins));
    }

    @Test
    public void everyTwentiethGreenTapOffersVideo() {
        startAt(0, 100L);
        View tile = views(R.id.llGreenLettersContainer).get(0);
        // The same tile is tapped each time. After the first tap it is hidden in the pool, yet
        // every tap still counts toward the twentieth.
        for (int i = 0; i < 19; i++) {
            tile.performClick();
        }
        idle();
        assertNull(dialog("WATCH_AD"));
        // The 20th tap opens the WATCH_AD offer.
        tile.performClick();
        idle();
        assertTrue(dialog("WATCH_AD").getDialog().isShowing());
    }

    @Test
    public void howToPlayOpensAndCloses() {
        startAt(0, 100L);
        // button_vk opens the HOW_TO_PLAY dialog, which must also survive a rotation.
        click(R.id.button_vk);
        View rules = dialog("HOW_TO_PLAY").getDialog().findViewById(R.id.fbCancel);
        rules.performClick();
        idle();
        assertNull(dialog("HOW_TO_PLAY"));

        click(R.id.button_vk);
        rotate();
        dialog("HOW_TO_PLAY").getDialog().findViewById(R.id.fbCancel).performClick();
        idle();
        assertNull(dialog("HOW_TO_PLAY"));
    }

    @Test
    public void backLeavesTheGame() {
        startAt(0, 100L);
        click(R.id.button_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateDialogUntilOkWasChosen() {
        // Level 9 is the last hero; starting there brings up the rate dialog.
        startAt(9, 100L);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.rate_us), shadowOf(rate).getMessage().toString());
        // "No" closes the dialog without setting "rated" and starts no activity, so it comes back
        // on the next start.
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(rate.isShowing());
        assertFalse(prefs.getBoolean("rated", false));
        assertNull(shadowOf(activity).getNextStartedActivity());

        restart();
        rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        // "Yes" sets "rated" and opens the store page for by.taldario.who_guess with ACTION_VIEW.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs.getBoolean("rated", false));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=by.taldario.who_guess"));

        // Once "rated" is set, no new rate dialog shows, so the latest one is the closed dialog
        // from before.
        restart();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void everyTapSoundsAndVibrates() {
        startAt(0, 100L);
        views(R.id.llGreenLettersContainer).get(0).performClick();
        boolean tapped = false;
        for (int sound : Data.SOUNDS_TAP) {
            // Any of the three tap sounds counts, so which one a tap picks doesn't matter.
            tapped |= played(sound);
        }
        assertTrue(tapped);
        // Each tap vibrates for VibrationController's 30 ms.
        assertEquals(30L, shadowOf(activity.getSystemService(android.os.Vibrator.class)).getMilliseconds());
    }

    @Test
    public void lastHeroOpensEndScreenWhereOnlyVideoRulesAndBackWork() throws InterruptedException {
        // Solving the last hero saves a level equal to HEROES_COUNT, which is what sends onCreate
        // to the EndFragment.
        startAt(Data.HEROES_COUNT - 1, 100L);
        spell("ALADDIN");
        waitForNextScreen();
        assertTrue(shown() instanceof EndFragment);
        assertEquals("Level\nend", text(R.id.text_level));
        assertEquals("THEEND", letters(R.id.llBlackLettersContainer));
        assertEquals("THANKSFORPLAYING", letters(R.id.llGreenLettersContainer));
        // The last hero pays 21 coins: 100 becomes 121.
        assertEquals("   x 121", text(R.id.text_coins));

        // On the end screen, tile and slot taps and the reset and both hint buttons change
        // nothing, show no interstitial and keep the coins at 121.
        views(R.id.llGreenLettersContainer).get(0).performClick();
        views(R.id.llBlackLettersContainer).get(5).performClick();
        click(R.id.button_reset);
        click(R.id.button_letter);
        click(R.id.button_all_word);
        assertEquals("THEEND", letters(R.id.llBlackLettersContainer));
        assertEquals("THANKSFORPLAYING", letters(R.id.llGreenLettersContainer));
        assertEquals(0, ads("interstitial"));
        assertEquals(121L, GoldKeeper.get(activity).getValue());
        click(R.id.button_vk);
        assertTrue(dialog("HOW_TO_PLAY").getDialog().isShowing());

        // The saved level still equals HEROES_COUNT, so a fresh start opens the end screen again.
        restart();
        assertTrue(shown() instanceof EndFragment);
        assertEquals("THEEND", letters(R.id.llBlackLettersContainer));
    }
}
