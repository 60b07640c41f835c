package by.taldario.who_guess;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Closing screen shown after the last level. It reuses the game layout, but its black slots are
 * pre-filled and its letter and help buttons do nothing.
 */
public class EndFragment extends GameFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Spaces are removed so that the letters line up with blackLetterViews, which has no
        // entries for spaces. split("") gives an empty first element only on old Java, so the
        // letters are counted back from the end.
        String[] blackText = getActivity().getString(R.string.end_black).replace(" ", "").split("");
        for (int i = 0; i < blackLetterViews.size(); i++) {
            View blackView = blackLetterViews.get(i);
            LetterHolder holder = (LetterHolder) blackView.getTag();
            holder.tvLetter.setText(blackText[i + blackText.length - blackLetterViews.size()]);
        }
        levelText.setText("Level\nend");
        return v;
    }

    @Override
    protected Data.Hero loadHero(int level) {
        return new Data.Hero(getActivity().getString(R.string.end_black), R.drawable.he_the_end, Data.HEROES_COUNT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_video:
            case R.id.button_vk:
            case R.id.button_back: super.onClick(v);
                break;
        }
    }

    @Override
    protected void initGreenLetters() {
        letters.clear();
        for (char c : getActivity().getString(R.string.end_green).toCharArray()) {
            letters.add(String.valueOf(c));
        }
    }
}
