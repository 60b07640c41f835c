/*
 * Runs one level of a word-guessing game. It reads the saved level from default SharedPreferences,
 * shows that hero's picture, builds one black slot per non-space character of the name and a pool
 * of shuffled green tiles made of the name's letters plus random padding. Tapping a green tile
 * fills the next empty slot, and tapping the last filled slot gives its letter back;
 * activeBlackLetter and answer move together, so slots fill strictly left to right. A full correct
 * answer saves the next level, counts coins into the shared GoldKeeper and swaps in the next
 * GameFragment or an EndFragment. Paid hints rebuild the answer through the same click handlers.
 */
package by.taldario.who_guess;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class GameFragment extends Fragment implements View.OnClickListener {
    /**
     * Total green tiles: the name's letters are padded with random letters up to this count. For a
     * name longer than 16 letters the padding size is negative, the padding loop does not run, and
     * the pool holds only the name's letters.
     */
    private static final int GREEN_LETTERS_COUNT = 16;
    /**
     * Both generators read the clock at almost the same moment, so they may get the same seed.
     * random1 also picks tap sounds and padding letters.
     */
    private final Random random1 = new Random(System.currentTimeMillis());
    private final Random random2 = new Random(System.currentTimeMillis());
    /**
     * Index in blackLetterViews of the next empty slot, which is also the number of filled slots;
     * it stays between 0 and blackLetterViews.size().
     */
    private int activeBlackLetter;

    protected TextView levelText;
    /**
     * Hero name with spaces removed, one character per slot; checkAnswer compares answer against
     * it.
     */
    private String rightAnswer;
    /**
     * Letters placed so far, in slot order; its length always equals activeBlackLetter because it
     * is appended and trimmed in step with that index.
     */
    private String answer;
    /**
     * Only non-space characters get an entry here, so index i matches rightAnswer.charAt(i) even
     * when the name has spaces.
     */
    protected ArrayList<View> blackLetterViews;
    protected ArrayList<View> greenLetterViews;
    protected final List<String> letters = new ArrayList<>();
    private String alphabet;
    private ImageView ivHero;
    private VibrationController vibrationController;
    protected Data.Hero hero;
    private SharedPreferences prefs;
    protected TextView cointsText;
    private GoldKeeper goldKeeper;
    private Handler handler;
    private AddGoldTask goldTask;
    private LinearLayout llBlackLettersContainer;
    private LinearLayout llGreenLettersContainer;
    private SoundPlayer soundPlayer;
    /**
     * Overlay raised after a correct answer. It has this fragment as click listener, but its id
     * matches no case in onClick, so taps on it do nothing and do not reach the letters under it.
     */
    private View vBlock;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        soundPlayer = SoundPlayer.get(getActivity());
        vibrationController = VibrationController.get(getActivity());

        View v = inflater.inflate(R.layout.fragment_game, container, false);
        v.findViewById(R.id.button_back).setOnClickListener(this);
        v.setOnClickListener(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        handler = new Handler();

        llBlackLettersContainer = (LinearLayout) v.findViewById(R.id.llBlackLettersContainer);
        llGreenLettersContainer = (LinearLayout) v.findViewById(R.id.llGreenLettersContainer);
        levelText = (TextView) v.findViewById(R.id.text_level);
        cointsText = (TextView) v.findViewById(R.id.text_coins);
        ivHero = (ImageView) v.findViewById(R.id.image_heroes);

        // LEVEL is the 0-based level index that checkAnswer writes; when absent the first level is
        // loaded.
        int level = prefs.getInt("LEVEL", 0);
        goldKeeper = GoldKeeper.get(getActivity());
        hero = loadHero(level);

        // Levels 9, 19, 29 and so on offer a rating prompt. "rated" is set only by the positive
        // button, so a player who cancels sees the prompt again on the next level ending in 9.
        if (level % 10 == 9) {
            if (!prefs.getBoolean("rated", false)) {
                new AlertDialog.Builder(getActivity()).setMessage(R.string.rate_us)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                prefs.edit().putBoolean("rated", true).commit();
                                // If no activity can handle the first Uri,
                                // ActivityNotFoundException is caught and the store page is opened
                                // as a web address.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("/details?id=by.taldario.who_guess")));
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=by.taldario.who_guess")));
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create().show();

            }
        }

        Log.d("devlog_", "onCreateView: start prefsLevel=" + level + "; hero= " + hero.name);
        ivHero.setImageResource(hero.imageResId);
        rightAnswer = hero.name.replace(" ", "");
        answer = "";


        levelText.setText("Level\n" + hero.getLevelForText());
        blackLetterViews = new ArrayList<>();
        // Every character, spaces included, gets a view in the container so gaps between words
        // keep their width. Only non-space characters become clickable slots. For example "AB C"
        // adds four views but only three slots.
        for (int i = 0; i < hero.name.length(); i++) {
            View blackLetter = getBlackLetterView(inflater);
            llBlackLettersContainer.addView(blackLetter);
            if (String.valueOf(hero.name.charAt(i)).equals(" ")) {

                blackLetter.setVisibility(View.INVISIBLE);
            } else {
                blackLetterViews.add(blackLetter);
                blackLetter.setOnClickListener(this);
            }
        }

        // Names longer than 14 characters (spaces counted) use a divider padding of 16 instead of
        // 12.
        if (hero.name.length() > 14) {
            llBlackLettersContainer.setDividerPadding(16);
        } else {
            llBlackLettersContainer.setDividerPadding(12);
        }
        // Must be set before initGreenLetters, because the random padding is drawn from this
        // string.
        this.alphabet = getActivity().getString(R.string.alphabet);
        initGreenLetters();
        greenLetterViews = new ArrayList<>();

        // Green tile i shows letters.get(i), so greenLetterViews keeps the shuffled order of
        // letters.
        for (int i = 0; i < letters.size(); i++) {
            View greenLetter = getGreenLetterView(inflater);
            greenLetterViews.add(greenLetter);
            llGreenLettersContainer.addView(greenLetter);
            LetterHolder holder = (LetterHolder) greenLetter.getTag();
            holder.tvLetter.setText(letters.get(i));
            greenLetter.setOnClickListener(this);
        }

        ImageButton btnHelpLetter = (ImageButton) v.findViewById(R.id.button_letter);
        btnHelpLetter.setOnClickListener(this);
        ImageButton btnHelpWord = (ImageButton) v.findViewById(R.id.button_all_word);
        btnHelpWord.setOnClickListener(this);

        ImageButton btnVideo = (ImageButton) v.findViewById(R.id.button_video);
        btnVideo.setOnClickListener(this);

        ImageButton btnVk = (ImageButton) v.findViewById(R.id.button_vk);
        btnVk.setOnClickListener(this);

        ImageButton btnClear = (ImageButton) v.findViewById(R.id.button_reset);
        btnClear.setOnClickListener(this);
        // A new level starts with no filled slots.
        activeBlackLetter = 0;

        Log.d("devlog_", "onCreateView: end level=" + hero.level);

        vBlock = v.findViewById(R.id.vBlock);
        vBlock.setOnClickListener(this);
        return v;
    }

    /**
     * Hook that EndFragment overrides to supply a fixed hero instead of one looked up by level.
     */
    protected Data.Hero loadHero(int level) {
        return Data.getHero(getActivity(), level);
    }

    /**
     * Despite its name, only shows the watch-ad dialog fragment.
     */
    public void displayInterstitial() {
        new DialogWatchAd().show(getActivity().getSupportFragmentManager(), "WATCH_AD");
    }

    public void displayHowToPlay() {
        new DialogHowToPlay().show(getActivity().getSupportFragmentManager(), "HOW_TO_PLAY");
    }

    @Override
    public void onClick(View v) {

        // Each handled button plays a tap sound and vibrates before acting; letter taps pick a
        // random tap sound, and reset uses its own sound.
        switch (v.getId()) {
            case R.id.button_video:
                soundPlayer.playSound(Data.SOUNDS_TAP[0]);
                vibrationController.vibrate();
                displayInterstitial();
                break;
            case R.id.button_vk:
                soundPlayer.playSound(Data.SOUNDS_TAP[0]);
                vibrationController.vibrate();
                displayHowToPlay();
                break;
            case R.id.button_back:
                soundPlayer.playSound(Data.SOUNDS_TAP[0]);
                vibrationController.vibrate();
                getActivity().onBackPressed();
                break;
            case R.id.button_letter:
                soundPlayer.playSound(Data.SOUNDS_TAP[0]);
                vibrationController.vibrate();
                useLetterHelp();
                break;
            case R.id.button_all_word:
                soundPlayer.playSound(Data.SOUNDS_TAP[0]);
                vibrationController.vibrate();
                useWordHelp();
                break;
            case R.id.button_reset:
                soundPlayer.playSound(R.raw.reset);
                vibrationController.vibrate();
                clearLetters();
                break;
            case R.id.flBlackLetter:
                soundPlayer.playSound(Data.SOUNDS_TAP[random1.nextInt(Data.SOUNDS_TAP.length)]);
                vibrationController.vibrate();
                onBlackLetterClick(v);
                break;
            case R.id.flGreenLetter:
                soundPlayer.playSound(Data.SOUNDS_TAP[random1.nextInt(Data.SOUNDS_TAP.length)]);
                vibrationController.vibrate();
                onGreenLetterClick(v);
                // Every green tap counts toward the periodic ad dialog, even a tap on a used tile
                // or one made while all slots are full.
                showWatchAdDialog();
                break;
        }
    }

    /**
     * Walks backward from the last filled slot, because onBlackLetterClick only empties the
     * current last slot. It stops having any effect at a hint-locked slot whose tag is null, so
     * that slot and every slot before it stay filled.
     */
    private void clearLetters() {
        for (int i = activeBlackLetter - 1; i >= 0; i--) {
            onBlackLetterClick(blackLetterViews.get(i));
        }
    }

    /**
     * The counter defaults to 1 and wraps modulo 20, and the dialog shows when it reads 0. Trace:
     * a stored 19 writes 0; the next call reads 0, shows the dialog and writes 1, so the dialog
     * comes once every twenty calls. A negative stored value turns off both the dialog and the
     * counting.
     */
    public void showWatchAdDialog() {
        int counter = prefs.getInt("WATCH_AD_DIALOG_COUNTER", 1);
        if (counter >= 0 && counter % 20 == 0) {
            new DialogWatchAd().show(getActivity().getSupportFragmentManager(), "WATCH_AD");
        }
        if (counter >= 0) {
            // Writes through a fresh default preferences object, which is the same store that
            // prefs reads.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("WATCH_AD_DIALOG_COUNTER", ((counter + 1) % 20)).commit();
        }
    }

    /**
     * Ignores the tap when every slot is full or the tile was already used (its text is
     * invisible). boundedView links the slot and the tile in both directions so onBlackLetterClick
     * can find the tile again.
     */
    public void onGreenLetterClick(View greenLetter) {
        if (activeBlackLetter < blackLetterViews.size()) {
            LetterHolder greenTag = (LetterHolder) greenLetter.getTag();
            if (greenTag.tvLetter.getVisibility() == View.VISIBLE) {
                View blackLetter = blackLetterViews.get(activeBlackLetter);
                LetterHolder blackTag = (LetterHolder) blackLetter.getTag();
                blackTag.tvLetter.setText(greenTag.tvLetter.getText());
                blackTag.boundedView = greenLetter;
                greenTag.boundedView = blackLetter;
                greenTag.tvLetter.setVisibility(View.INVISIBLE);
                answer += greenTag.tvLetter.getText();
                Log.d("checklog_", "answer: " + answer);
                activeBlackLetter++;
                // Runs after every placement; checkAnswer only acts once the last slot is filled.
                checkAnswer();

            }
        }
    }

    /**
     * Only the last filled slot can be emptied, so letters come off in reverse order of placement.
     * A slot that useLetterHelp stripped of its tag fails the null check and stays filled.
     */
    public void onBlackLetterClick(View blackLetter) {
        LetterHolder blackTag = (LetterHolder) blackLetter.getTag();
        if (blackLetterViews.indexOf(blackLetter) == activeBlackLetter - 1 && blackTag != null) {
            View greenLetter = blackTag.boundedView;
            LetterHolder greenTag = (LetterHolder) greenLetter.getTag();
            blackTag.tvLetter.setText("");
            blackTag.boundedView = null;
            greenTag.boundedView = null;
            greenTag.tvLetter.setVisibility(View.VISIBLE);
            // Drops the final character, which matches the slot just emptied.
            answer = answer.substring(0, answer.length() - 1);
            Log.d("checklog_", "answer: " + answer + " dlinna: " + answer.length());
            activeBlackLetter--;
        }
    }

    /**
     * Full and correct: saves the next level, shows the success image, raises vBlock and starts
     * AddGoldTask after 50 ms. Full but wrong: only plays the error sound, and the player must
     * remove letters. With empty slots it does nothing.
     */
    public void checkAnswer() {
        if (activeBlackLetter == blackLetterViews.size() && answer.equals(rightAnswer)) {
            soundPlayer.playSound(R.raw.correct);
            vibrationController.vibrate();
            Log.d("checklog_", "RIGHT");
            // The level is saved before the coins are counted, so progress is kept even if the
            // fragment goes away during the animation.
            prefs.edit().putInt("LEVEL", hero.level + 1).commit();
            ivHero.setImageResource(R.drawable.he_ok);
            vBlock.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goldTask = new AddGoldTask();
                    goldTask.execute();
                }
            }, 50);

        } else if (activeBlackLetter == blackLetterViews.size()) {
            soundPlayer.playSound(R.raw.error);
            vibrationController.vibrate();
        }
    }


    /**
     * The interstitial call happens whether or not there are coins. With 200 or more coins, it
     * empties every removable slot and then fills the remaining ones with the correct letters. For
     * each needed character it picks the first visible tile that shows it. Hint-locked slots and
     * everything before them are kept.
     */
    public void useWordHelp() {
        ((MainActivity) getActivity()).showInterstitial();
        if (goldKeeper.getValue() >= 200L) {
            goldKeeper.add(-200L);
            cointsText.setText("   x " + goldKeeper.getValue());
            for (int i = activeBlackLetter - 1; i >= 0; i--) {
                onBlackLetterClick(blackLetterViews.get(i));
            }

            // i and activeBlackLetter start equal and move together, because each inner match
            // places exactly one tile through onGreenLetterClick.
            for (int i = activeBlackLetter; i < rightAnswer.length(); i++) {
                String letter = String.valueOf(rightAnswer.charAt(i));
                for (View g : greenLetterViews) {
                    LetterHolder greenHolder = (LetterHolder) g.getTag();
                    if (greenHolder.tvLetter.getVisibility() == View.VISIBLE && greenHolder.tvLetter.getText().equals(letter)) {
                        onGreenLetterClick(g);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Costs 50 coins and places one correct letter. The backward loop tries every slot, but only
     * the current last filled slot can be emptied, so filled slots come off one after another
     * until a hint-locked slot or slot 0 is reached. The correct letter then goes into the first
     * free slot, which is locked.
     */
    public void useLetterHelp() {
        ((MainActivity) getActivity()).showInterstitial();
        if (goldKeeper.getValue() >= 50L) {
            goldKeeper.add(-50L);
            cointsText.setText("   x " + goldKeeper.getValue());
            for (int i = blackLetterViews.size() - 1; i >= 0; i--) {

                View b = blackLetterViews.get(i);
                onBlackLetterClick(b);

            }

            for (View g : greenLetterViews) {
                TextView tvLetter = ((LetterHolder) g.getTag()).tvLetter;
                if (tvLetter.getVisibility() == View.VISIBLE && tvLetter.getText().equals(String.valueOf(rightAnswer.charAt(activeBlackLetter)))) {
                    onGreenLetterClick(g);
                    // without a tag the hinted letter can no longer be removed
                    View blackLetter = blackLetterViews.get(activeBlackLetter - 1);
                    blackLetter.setTag(null);
                    // Returns after the first matching tile so that each hint places exactly one
                    // letter.
                    return;
                }
            }
        }
    }

    /**
     * The LetterHolder kept as the view's tag caches the child views; every tag read in this class
     * casts back to LetterHolder.
     */
    private View getGreenLetterView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.letter_green, null);
        LetterHolder holder = new LetterHolder();
        holder.tvLetter = (TextView) v.findViewById(R.id.tvLetter);
        holder.ivBackground = (ImageView) v.findViewById(R.id.ivBackgound);
        v.setTag(holder);
        return v;
    }

    private View getBlackLetterView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.letter_black, null);
        LetterHolder holder = new LetterHolder();
        holder.tvLetter = (TextView) v.findViewById(R.id.tvLetter);
        holder.ivBackground = (ImageView) v.findViewById(R.id.ivBackgound);
        v.setTag(holder);
        return v;
    }

    /**
     * split("") yields single-character strings and, on older Java, an empty leading one. Empty
     * and space entries are removed, which keeps duplicate letters. Example: "AB C" leaves A, B,
     * C, then adds 13 random letters for 16 tiles, and the list is shuffled with both generators.
     */
    protected void initGreenLetters() {
        letters.clear();
        letters.addAll(Arrays.asList(hero.name.split("")));
        for (Iterator<String> iterator = letters.iterator(); iterator.hasNext(); ) {
            String s = iterator.next();
            if (TextUtils.isEmpty(s) || s.equals(" ")) {
                iterator.remove();
            }
        }
        letters.addAll(getRandomLettersArray(GREEN_LETTERS_COUNT - letters.size()));
        Collections.shuffle(letters, random1);
        Collections.shuffle(letters, random2);
    }


    /**
     * Draws with replacement, so padding can repeat letters from the name or from itself; a size
     * of zero or less returns an empty list.
     */
    private List<String> getRandomLettersArray(int size) {
        final List<String> randomLetters = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            randomLetters.add(String.valueOf(this.alphabet.charAt(random1.nextInt(this.alphabet.length()))));
        }
        return randomLetters;
    }


    /**
     * Refreshes the coin label from GoldKeeper each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        cointsText.setText("   x " + goldKeeper.getValue());
    }

    /**
     * Drops the pending delayed runnables (the 50 ms task start and the 100 ms fragment swap) and
     * cancels a RUNNING coin task, so neither acts on the activity after detach. A task that is
     * still pending is not cancelled here.
     */
    @Override
    public void onDetach() {
        handler.removeCallbacksAndMessages(null);
        if (goldTask != null && goldTask.getStatus() == AsyncTask.Status.RUNNING) {
            goldTask.cancel(true);
        }
        super.onDetach();
    }

    /**
     * Adds three coins per character of the hero name, spaces counted, one every 10 ms. For
     * example a 5-character name gives 15 coins over about 150 ms. The sleeping happens off the
     * main thread, and onProgressUpdate changes coins and the label on the UI thread.
     */
    private class AddGoldTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                for (int i = 0; i < hero.name.length() * 3; i++) {
                    Thread.sleep(10);
                    publishProgress();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            goldKeeper.add(1);
            cointsText.setText("   x " + goldKeeper.getValue());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // After 100 ms, replaces the fragment in flConteiner. The new GameFragment loads the
            // level that checkAnswer saved. Once hero.level + 1 reaches Data.HEROES_COUNT,
            // EndFragment is shown instead. Both are tagged with GameFragment's simple name.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Fragment fragment;
                    if (hero.level + 1 < Data.HEROES_COUNT) {
                        fragment = new GameFragment();
                    } else {
                        fragment = new EndFragment();
                    }
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flConteiner, fragment, GameFragment.class.getSimpleName()).commit();

                }
            }, 100);

        }
    }

    /**
     * Shows the how-to-play layout with a close button that plays a tap sound, vibrates and
     * dismisses.
     */
    public static class DialogHowToPlay extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_how_to_play, null);
            builder.setView(v);
            ImageButton btnCancel = (ImageButton) v.findViewById(R.id.fbCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPlayer.get(getActivity()).playSound(Data.SOUNDS_TAP[0]);
                    VibrationController.get(getActivity()).vibrate();
                    dismiss();
                }
            });
            return builder.create();
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
        }

        /**
         * Sizes the dialog window to the full screen in pixels, marks it not focusable, hides the
         * status and navigation bars in immersive-sticky mode, and makes the window background
         * transparent so only the inflated layout is seen.
         */
        @TargetApi(11)
        @Override
        public void onStart() {
            super.onStart();
            DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
            getDialog().getWindow().setLayout(metrics.widthPixels, metrics.heightPixels);
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        }

    }

    /**
     * The OK button asks MainActivity to play an ad and then dismisses; cancel only dismisses. Its
     * onStart uses the same full-screen window setup as DialogHowToPlay.
     */
    public static class DialogWatchAd extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_watch_ad, null);
            builder.setView(v);
            ImageButton btnOk = (ImageButton) v.findViewById(R.id.fbOk);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPlayer.get(getActivity()).playSound(Data.SOUNDS_TAP[0]);
                    VibrationController.get(getActivity()).vibrate();
                    ((MainActivity) getActivity()).playAd();
                    dismiss();
                }
            });
            ImageButton btnCancel = (ImageButton) v.findViewById(R.id.fbCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPlayer.get(getActivity()).playSound(Data.SOUNDS_TAP[0]);
                    VibrationController.get(getActivity()).vibrate();
                    dismiss();
                }
            });
            return builder.create();
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
        }

        @TargetApi(11)
        @Override
        public void onStart() {
            super.onStart();
            DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
            getDialog().getWindow().setLayout(metrics.widthPixels, metrics.heightPixels);
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        }

    }

    /**
     * Stored as each tile's view tag. boundedView links a filled slot and its green tile both ways
     * and is null while free; a slot whose tag was set to null is locked by a letter hint.
     */
    protected class LetterHolder {
        TextView tvLetter;
        View boundedView;
        ImageView ivBackground;

    }

}
