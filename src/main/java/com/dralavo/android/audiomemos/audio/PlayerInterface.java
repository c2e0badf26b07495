/*
 * Common contract for the memo-bound player and recorder: file and memo binding, state, position,
 * duration and rate, transport controls, seeking in seconds, and change callbacks through
 * Observer.
 */
package com.dralavo.android.audiomemos.audio;

import android.content.Context;

import app.memo.Memo;
import app.memo.Observer;

import java.io.File;

public interface PlayerInterface extends Observer
{
    Context getContext();

    File getFile();
    void setFile(File file);

    AudioMode getType();

    double getPosition();
    void setRate(double rate);
    double getDuration();
    double getRate();

    PlayerState getState();

    Memo getCurrentMemo();
    void setCurrentMemo(Memo memo);

    void start();
    void pause();
    void stop();

    void next();
    void seekTo(double seconds);
    void previous();
}
