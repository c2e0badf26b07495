/*
 * Keeps one shared audio-focus state for a set of RecorderControl listeners and turns system focus
 * changes into resume or suspend calls on them. The first acquireFocus requests permanent music
 * focus, and releasing the last listener abandons it; onAudioFocusChange feeds setFocusState,
 * which notifies the listeners. When Bluetooth SCO routing is requested, gaining focus starts SCO
 * and holds the notification back through playbackPending. It is delivered once the SCO state
 * settles in onScoStateChanged, or when the timer task scheduled 2000 ms later runs. Instances
 * come from getInstance, which builds the AudioAttributesHelper subclass on Android O and later.
 */
package com.dralavo.android.audiomemos.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener
{
    /**
     * Starts with no focus, so the first switch to Focused counts as a change and notifies
     * listeners.
     */
    private AudioFocus focusState = AudioFocus.NoFocusNoDuck;
    private Timer scoTimer;
    private static AudioFocusManager instance;
    protected Context appContext;
    protected AudioManager audioManager;
    /**
     * Raw list of RecorderControl objects. It stays null until the first addListener, which
     * removeListener and notifyListeners check for.
     */
    private List listeners;

    // Paused flag set by the owner; only stored and reported here.
    private boolean paused = false;

    // Set when a focus grant is blocked by SCO still connecting. notifyListeners is called
    // when SCO connects (or times out), so the player can resume at the right moment.
    private boolean playbackPending = false;

    // Whether Bluetooth SCO routing is wanted.
    private boolean bluetoothScoRequested = false;

    // True if Bluetooth audio routing was started
    private boolean scoStarted = false;
    private boolean scoConnected = false;  // SCO state has settled
    private boolean scoAudioOn = false;    // SCO audio is connected
    /**
     * Number of ERROR or DISCONNECTED events still to be ignored before SCO counts as settled.
     * startBluetoothSco sets it to 2, and CONNECTED or any unlisted state resets it to 0.
     */
    private int scoRetries = 0;

    /**
     * Example after startBluetoothSco with retries 2: a DISCONNECTED event leaves 1, a second
     * leaves 0, and a third settles with SCO audio off. CONNECTED resets retries to 0 and so
     * settles at once with audio on. Other states clear the audio flag and the counter and return
     * without settling.
     */
    final void onScoStateChanged(int state) {
        switch (state)
        {
        case AudioManager.SCO_AUDIO_STATE_CONNECTED:
            scoAudioOn = true;
            audioManager.setBluetoothScoOn(true);
            scoRetries = 0;
            break;
        case AudioManager.SCO_AUDIO_STATE_ERROR:
        case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
            scoAudioOn = false;
            audioManager.setBluetoothScoOn(false);
            break;
        default:
            scoAudioOn = false;
            scoRetries = 0;
            return;
        }

        // Skip the first scoRetries state events before treating
        // the SCO state as settled.
        if (scoRetries > 0)
            --scoRetries;
        else {
            // Settling ends the wait: the fallback timer is dropped and any focus notification
            // held by playbackPending is delivered.
            scoConnected = true;
            if (scoTimer != null) {
                scoTimer.cancel();
                scoTimer = null;
            }
            dispatchPendingFocus(scoAudioOn);
        }
    }

    private final BroadcastReceiver scoReceiver = new ScoStateReceiver(this);

    /**
     * Creates the singleton on the first call; later calls ignore their context argument.
     */
    public static AudioFocusManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = createInstance(context);
        }
        return instance;
    }

    private static AudioFocusManager createInstance(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            return new AudioAttributesHelper(context);
        }
        else
        {
            return new AudioFocusManager(context);
        }
    }

    /**
     * Clears the pending flag first, so a notification held for SCO is delivered at most once.
     * Focused maps to resume, lost focus to suspend(false), and duckable loss to suspend(true).
     */
    private void notifyListeners()
    {
        playbackPending = false;
        if (listeners == null)
            return;
        // Iterating over a copy lets a listener add or remove itself from inside resume or suspend
        // without disturbing the loop.
        List<RecorderControl> toNotify = new ArrayList<>(listeners);
        for (RecorderControl listener : toNotify)
        {
            switch (focusState)
            {
                case Focused:
                    listener.resume();
                    break;
                case NoFocusNoDuck:
                    listener.suspend(false);
                    break;
                case NoFocusCanDuck:
                    listener.suspend(true);
                    break;
            }
        }
    }

    private void dispatchPendingFocus(boolean scoOn)
    {
        if (playbackPending)
            notifyListeners();
    }

    /**
     * Returns true only when SCO audio is already on. False means it is still connecting, is
     * unavailable off call, or no state broadcast could be read. While SCO is started, a repeat
     * call just reports the current audio state.
     */
    private boolean startBluetoothSco() {
        if (scoStarted)
            return scoAudioOn;

        if (!audioManager.isBluetoothScoAvailableOffCall()) {
            scoAudioOn = false;
            return false;
        }

        scoStarted = true;
        scoConnected = false;
        audioManager.startBluetoothSco();
        scoRetries = 2;

        IntentFilter filter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        // registerReceiver returns the last sticky state broadcast, which is passed through
        // onScoStateChanged at once so the current state is not missed.
        Intent intent = appContext.registerReceiver(scoReceiver, filter);
        if (intent == null)
            return false;
        int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,
                AudioManager.SCO_AUDIO_STATE_ERROR);
        onScoStateChanged(state);

        if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED)
            return true;

        if (scoTimer != null)
            scoTimer.cancel();
        // Fallback in case SCO never reports a settled state; onScoStateChanged cancels it when
        // the state settles.
        scoTimer = new Timer();
        scoTimer.schedule(new FocusUpdateTask(this), 2000);
        return false;
    }

    final void stopBluetoothSco()
    {
        if (!scoStarted)
            return;

        scoStarted = false;
        scoAudioOn = false;
        appContext.unregisterReceiver(scoReceiver);
        if (scoTimer != null) {
            scoTimer.cancel();
            scoTimer = null;
        }

        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);

        // When SCO is not needed, still notify pending listeners
        dispatchPendingFocus(false);
    }

    /**
     * The state drops to NoFocusNoDuck only on a granted abandon, which also stops SCO if it was
     * requested.
     */
    protected boolean abandonFocus()
    {
        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this))
        {
            setFocusState(AudioFocus.NoFocusNoDuck);
            return true;
        }
        return false;
    }

    /**
     * True only when the listener was registered, was the last one, and focus was abandoned.
     */
    public boolean releaseListener(RecorderControl listener)
    {
        if (!removeListener(listener))
            return false;
        if (listeners.size() == 0)
        {
            return abandonFocus();
        }
        return false;
    }

    public boolean addListener(RecorderControl listener)
    {
        if (listeners == null)
            listeners = new ArrayList();
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
            return true;
        }
        return false;
    }

    public AudioFocus getFocusState()
    {
        return focusState;
    }

    /**
     * Returns true while Bluetooth SCO has been started but its state has not settled yet.
     */
    public boolean isScoActive()
    {
        return scoStarted && !scoConnected;
    }

    public boolean isPaused()
    {
        return paused;
    }

    public boolean removeListener(RecorderControl listener)
    {
        if (listeners == null)
            return false;
        return listeners.remove(listener);
    }

    /**
     * Already Focused returns true without asking the system. On a grant the result is that of
     * setFocusState, which is false while SCO is still connecting.
     */
    protected boolean requestFocus()
    {
        if (focusState == AudioFocus.Focused)
            return true;
        // Request audio focus for playback
        int result = audioManager.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result)
        {
            return setFocusState(AudioFocus.Focused);
        }
        return false;
    }

    /**
     * Only the first listener triggers a system request; later ones just read whether focus is
     * held. The listener is added even on false, so it still gets resume once focus arrives.
     */
    public boolean acquireFocus(RecorderControl listener)
    {
        boolean result = true;
        if (listeners == null || listeners.size() == 0)
        {
            result = requestFocus();
        }
        else
        {
            result = focusState == AudioFocus.Focused;
        }
        addListener(listener);
        return result;
    }

    /**
     * Returns true when listeners were notified now or nothing changed, and false when the
     * notification waits for SCO to settle.
     */
    protected boolean setFocusState(AudioFocus newFocusState)
    {
        if (newFocusState == focusState)
            return true;

        focusState = newFocusState;
        if (!bluetoothScoRequested) {
            // No SCO requested: notify immediately
            notifyListeners();
            return true;
        }

        if (newFocusState == AudioFocus.NoFocusNoDuck) {
            // No focus: stop SCO and notify immediately
            stopBluetoothSco();
            notifyListeners();
            return true;
        }

        // Focus gained, SCO requested: start SCO, notify when SCO is ready
        playbackPending = false;
        // playbackPending was cleared just above so that a settle reported inside
        // startBluetoothSco cannot notify; this method alone decides whether to notify now or
        // leave the notification pending.
        if (startBluetoothSco()) {
            // SCO already connected: notify immediately
            notifyListeners();
            return true;
        } else {
            // SCO is connecting: listener will be notified from onScoStateChanged
            playbackPending = true;
            return false;
        }
    }

    /**
     * Sets whether Bluetooth SCO routing is wanted.
     */
    public void setBluetoothScoRequested(boolean requested)
    {
        // Turning it on while focus is held or ducked starts SCO with a pending notification.
        // Turning it off stops SCO if it was started, which delivers anything pending.
        bluetoothScoRequested = requested;
        if (requested) {
            if (!scoStarted && focusState != AudioFocus.NoFocusNoDuck) {
                playbackPending = true;
                startBluetoothSco();
            }
        } else {
            stopBluetoothSco();
        }
    }

    public void setPaused(boolean paused)
    {
        this.paused = paused;
    }

    protected AudioFocusManager(Context context)
    {
        appContext = context.getApplicationContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        AudioFocus focus;
        // Transient loss is handled like permanent loss, and focus codes not listed here, such as
        // transient gains, are ignored.
        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
                focus = AudioFocus.Focused;
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                focus = AudioFocus.NoFocusCanDuck;
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                focus = AudioFocus.NoFocusNoDuck;
                break;

            default:
                return;
        }
        setFocusState(focus);
    }
}
