/*
 * Loads one of four sets of lab-counter sound clips into a SoundPool. Each set has three decrement
 * clips, three increment clips and one new-counter clip. getThemeNumber maps a NUMBER value to its
 * raw resources and calls the private constructor. The constructor queues every load and keeps the
 * returned sample IDs in resource order, so index i of each list matches the i-th resource passed
 * in.
 */
package com.calbevel.benchtools.labcounter;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.calbevel.benchtools.R;

import java.util.ArrayList;

final class SoundTheme {

    enum NUMBER {
        SCIENCE,
        ANIMAL,
        STANDARD,
        WOOD
    }

    final ArrayList<Integer> mIncrementSoundIDs = new ArrayList<Integer>();
    final ArrayList<Integer> mDecrementSoundIDs = new ArrayList<Integer>();
    final Integer mNewCounterSoundID;
    final SoundPool mSoundPool;
    final NUMBER mNumber;

    private SoundTheme(Context context, NUMBER number, int decrementSoundIDs[], int incrementSoundIDs[], int newCounterSoundID) {
        mNumber = number;
        // maxStreams is 1, so at most one clip sounds at a time and a new play can stop the
        // current one. srcQuality 0 is the documented default.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        // SoundPool.load returns an ID at once, but loading finishes in the background, so a clip
        // may not play if it is triggered immediately after construction.
        for (int stringID : decrementSoundIDs)
            mDecrementSoundIDs.add(mSoundPool.load(context, stringID, 1));

        for (int stringID : incrementSoundIDs)
            mIncrementSoundIDs.add(mSoundPool.load(context, stringID, 1));

        // A single ID is stored for the new-counter clip, unlike the per-direction lists.
        mNewCounterSoundID = mSoundPool.load(context, newCounterSoundID, 1);
    }

    public static SoundTheme getThemeNumber(Context context, NUMBER number) {
        SoundTheme theme = null;

        // Every NUMBER constant has a case, so a non-null argument always yields a theme.
        // Switching on a null enum throws NullPointerException.
        switch (number) {
            case SCIENCE:
                theme = new SoundTheme(context, number, new int[]{R.raw.lc_science_decrement1, R.raw.lc_science_decrement2, R.raw.lc_science_decrement3}, new int[]{R.raw.lc_science_increment1, R.raw.lc_science_increment2, R.raw.lc_science_increment3}, R.raw.lc_science_new_counter);
                break;

            case STANDARD:
                theme = new SoundTheme(context, number, new int[]{R.raw.lc_standard_decrement_1, R.raw.lc_standard_decrement_2, R.raw.lc_standard_decrement_3}, new int[]{R.raw.lc_standard_increment_1, R.raw.lc_standard_increment_2, R.raw.lc_standard_increment_3}, R.raw.lc_standard_new_counter);
                break;

            case ANIMAL:
                theme = new SoundTheme(context, number, new int[]{R.raw.lc_animal_decrement1, R.raw.lc_animal_decrement2, R.raw.lc_animal_decrement3}, new int[]{R.raw.lc_animal_increment1, R.raw.lc_animal_increment2, R.raw.lc_animal_increment3}, R.raw.lc_animal_new_counter);
                break;

            case WOOD:
                theme = new SoundTheme(context, number, new int[]{R.raw.lc_wood_decrement1, R.raw.lc_wood_decrement2, R.raw.lc_wood_decrement3}, new int[]{R.raw.lc_wood_increment1, R.raw.lc_wood_increment2, R.raw.lc_wood_increment3}, R.raw.lc_wood_new_counter);
                break;
        }

        return theme;
    }
}
