/*
 * Recolors an activity's action bar. It uses the recording color while the audio helper is a
 * recorder in the started state, and the normal color otherwise. The lifecycle callbacks must come
 * in order: onCreate fetches the helper, onStart subscribes and applies the color at once, and
 * onStop unsubscribes. An engine state value of 1 triggers a recolor on the UI thread.
 */
package app.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import app.crashreport.ActivityCallbacks;

import com.dralavo.android.audiomemos.audio.AudioEngine;
import com.dralavo.android.audiomemos.audio.AudioMode;
import com.dralavo.android.audiomemos.audio.AudioServiceHelper;
import com.dralavo.android.audiomemos.audio.PlayerState;
import com.dralavo.android.audiomemos.audio.StateListener;
import com.dralavo.android.audiomemos.util.ActionBarActivity;
import com.dralavo.android.audiomemosfree.R;

/** Controls the color of the {@link ActionBar} according to the state of the
 * current {@link AudioServiceHelper}.
 *
 * @see Activity
 * @see StateListener
 */
public class ActionBarColorController implements ActivityCallbacks, StateListener {
    private Activity activity;
    private AudioServiceHelper player;

    public ActionBarColorController(Activity activity) {
        this.setActivity(activity);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onEngineState(AudioEngine engine, int state) {
        // Other state values are ignored. A null activity also skips the update.
        if (state == 1) {
            if (activity != null) {
                // Posting through runOnUiThread keeps the action bar change on the UI thread,
                // whatever thread reports the state.
                activity.runOnUiThread(this::updateActionBarColor);
            }
        }
    }

    /** Updates the color of the action bar.
     */
    protected void updateActionBarColor() {
        boolean recording = player.getType() == AudioMode.Recorder && player.getState() == PlayerState.Started;
        // The activity must be an ActionBarActivity, or this cast throws ClassCastException. A
        // null action bar leaves the color unchanged.
        ActionBar actionBar = ((ActionBarActivity) activity).getSupportActionBar();
        Resources res = activity.getResources();
        int resId;
        if (recording) {
            resId = R.color.actionbar_background_color_recording;
        } else {
            resId = R.color.actionbar_background_color;
        }
        int color = res.getColor(resId);
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // player stays null until onCreate runs, so onStart and updateActionBarColor depend on
        // onCreate having been called first.
        player = AudioServiceHelper.getInstance(activity);
    }

    @Override
    public void onStart() {
        player.addListener(this);
        updateActionBarColor();
    }

    @Override
    public void onStop() {
        player.removeListener(this);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
