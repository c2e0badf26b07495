/*
 * Plays the audio file of the current Memo and follows changes to that memo's file through the
 * Observer callback. Gain is recomputed when a memo is set and on every shared preference change;
 * with normalizing on, it uses the memo's stored volume. next and previous jump between the memo's
 * bookmarks.
 */
package com.dralavo.android.audiomemos.audio;

import android.content.Context;
import android.content.SharedPreferences;

import app.memo.Memo;
import app.memo.Observer;
import app.memo.PreferencesStore;

import java.util.Objects;

/**
 * AudioPlayer that plays the file of a Memo.
 */
public class MemoPlayer extends AudioPlayer implements PlayerInterface, Observer,
        SharedPreferences.OnSharedPreferenceChangeListener {

    private Memo memo;

    public MemoPlayer(Context context) {
        super(context);
        PreferencesStore.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public synchronized void reset() {
        super.reset();
        MemoPlayerHelper.clearMemo(this);
        // Removes the preference listener registered in the constructor, so a reset player stops
        // reacting to preference changes.
        PreferencesStore.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public synchronized Memo getCurrentMemo() {
        return memo;
    }

    @Override
    public void onChanged(Object message) {
        MemoPlayerHelper.updateMemoIfChanged(this, message, memo);
    }

    /**
     * Setting an equal memo does nothing. Otherwise the old memo stops being observed and playback
     * stops before the new file is bound.
     */
    @Override
    public synchronized void setCurrentMemo(Memo memo) {
        if (Objects.equals(memo, this.memo))
            return;

        if (this.memo != null) {
            this.memo.removeListener(this);
        }
        stop();
        this.memo = memo;
        notifyListeners(100);

        if (memo != null) {
            setFile(memo.getFile(getContext()));
            // Runs after the field is assigned because updateGain reads getCurrentMemo.
            updateGain();
            memo.addListener(this);
        }
        else {
            setFile(null);
        }
    }

    @Override
    public void next() {
        Memo memo = getCurrentMemo();
        if (memo != null) {
            double pos = memo.getBookmarks(getContext()).nextPositionAfter((float) getPosition(), (float) getDuration());
            seekTo(pos);
        }
    }

    @Override
    public void previous() {
        Memo memo = getCurrentMemo();
        if (memo != null) {
            double pos = memo.getBookmarks(getContext()).previousPositionBefore((float) getPosition());
            seekTo(pos);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updateGain();
    }

    /**
     * Gain is 1 + 0.58 / volume; for example, a stored volume of 0.29 gives 3.0 and 0.58 gives
     * 2.0. Without a memo, or with normalizing off, gain stays 1.0.
     */
    private void updateGain() {
        Memo memo = getCurrentMemo();
        double gain = 1.0;
        if (memo != null && PreferencesStore.getInstance().isNormalize()) {
            double rms = memo.getVolume();
            // Volumes below 0.001 keep gain 1.0, which avoids dividing by a near-zero level.
            if (!(rms < 0.001)) {
                gain = 1.0 + 0.58 / rms;
            }
        }
        setGain(gain);
    }
}
