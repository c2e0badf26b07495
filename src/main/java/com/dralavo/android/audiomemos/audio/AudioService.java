/*
 * Runs memo playback and recording as a foreground media service behind a MediaSessionCompat,
 * publishing state, metadata, notifications and a browsable memo list to media clients. Two audio
 * engines, a MemoPlayer and a RecordPlayer, both report to onEngineState, which acts only on
 * events from whichever engine recorderMode currently selects. Those events drive the session's
 * playback state and metadata, the cached control notifications and the foreground status, and
 * playback end applies the saved repeat mode. onCreate must run before anything else, because it
 * builds the session, both state builders and the engines that the callbacks rely on. The nested
 * receiver turns media-button and noisy-audio broadcasts into calls on the service helper.
 */
package com.dralavo.android.audiomemos.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.media.session.MediaButtonReceiver;

import app.crashreport.AppEventListener;
import app.crashreport.CrashReporter;
import app.memo.Bookmark;
import app.memo.DatabaseMemoList;
import app.memo.Memo;
import app.memo.MemoList;
import app.memo.PreferencesStore;

import com.dralavo.android.audiomemos.ui.MemoDetailsActivity;
import com.dralavo.android.audiomemos.ui.MemoListActivity;
import com.dralavo.android.audiomemosfree.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Receives engine events through StateListener and the app's crash and start events through
 * AppEventListener, so a crash while capturing still stops the recorder and posts an error
 * notification.
 */
public class AudioService extends MediaBrowserServiceCompat implements StateListener, AppEventListener {

    /**
     * Engine for playing saved memos, active while recorderMode is false.
     */
    private MemoPlayer playerPlayer;
    /**
     * Engine for capturing new memos, active while recorderMode is true; onEngineState also reads
     * it directly when a recorded memo must join the list.
     */
    RecordPlayer recorderPlayer;
    private boolean recorderMode;
    /**
     * Memo mirrored into session metadata and used for titles and durations; null means no memo,
     * which gives an empty title and a zero duration.
     */
    private Memo currentMemo;
    private MediaSessionCompat mediaSession;
    private MemoList memoList;
    /**
     * Last state passed to setPlaybackState, kept so that events which only move the position can
     * publish that state again with fresh numbers.
     */
    private int playbackState = 0;
    private PlaybackStateCompat.Builder playbackStateBuilder;
    private MediaMetadataCompat.Builder metadataBuilder;
    /**
     * Read from preferences in onCreate; onPlaybackEnded restarts the same memo for 1, moves to
     * the next memo for 2 and picks a random next memo for 3, and any other value lets playback
     * stop.
     */
    int repeatMode;
    /**
     * The four notifications are built lazily on first use and reused afterwards, with only the
     * title and content intent replaced on each showNotification call.
     */
    private Notification playingControlsNotification;
    private Notification recordingNotification;
    private Notification pausedControlsNotification;
    private Notification pausedRecordingNotification;
    private final String logTag = AudioService.class.getSimpleName();
    /**
     * Engine callbacks and browse requests can arrive on other threads, so they are posted here to
     * touch the session and notifications from the main thread only.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NotificationManager notificationManager;


    /**
     * Reacts to one engine event of the given type, updating session state, metadata,
     * notifications or the memo list; unlisted types do nothing.
     */
    @Override public void onEngineState(AudioEngine audioEngine, int type) {

        // Off the main thread the event is re-posted and handled later through postPlayerEvent,
        // which calls this method again on the main looper.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post(() -> postPlayerEvent(audioEngine, type));
            return;
        }

        PlayerInterface player = (PlayerInterface) audioEngine;

        // Events from the engine that is not currently active are dropped, so after
        // setRecorderMode switches engines, late events from the old one change nothing.
        if (!Objects.equals(player, getActivePlayer())) {
            return;
        }

        switch (type) {

            case 1: {
                // A started engine puts the service in the foreground and clears any earlier error
                // notification; any other state goes through the end-of-playback logic, which may
                // restart, pause or stop the service.
                if (player.getState() == PlayerState.Started) {
                    startPlayback();
                    notificationManager.cancel(AUDIO_SERVICE_ERR_NOTIFICATION_ID);
                }
                else {
                    onPlaybackEnded();
                }
                break;
            }

            case 4:
            case 6:
                // Re-publishes the stored state so the session picks up the current position and
                // rate without a change of state.
                setPlaybackState(playbackState);
                break;

            case 5: {
                // Only the duration is refreshed here; the title and id in metadataBuilder are
                // kept from the last memo change.
                metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, getDurationMillis());
                mediaSession.setMetadata(metadataBuilder.build());
                break;
            }

            case 10: {
                // the recorder's memo joins the list once
                Memo memo = recorderPlayer.getCurrentMemo();
                if (!memoList.contains(memo)) {
                    memoList.addMemo(memo);
                }
                break;
            }

            case 100: {
                // The engine's memo becomes currentMemo before the metadata is built, because
                // getMemoTitleOr and getDurationMillis both read that field.
                Memo memo = player.getCurrentMemo();
                currentMemo = memo;
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, getMemoTitleOr(""));
                metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, getDurationMillis());
                String id = (memo != null) ? memo.getUid() : "";
                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id);
                mediaSession.setMetadata(metadataBuilder.build());
                break;
            }

            case 7: {
                // For this event the engine's progress value carries an error code: in recorder
                // mode 2 selects the variant built with argument 1, any other nonzero value
                // selects argument 0, and zero posts nothing.
                int error = audioEngine.getProgress();
                if (player.getType() == AudioMode.Recorder && error != 0) {
                    Notification notification = (error == 2) ?
                        buildErrorNotification(1) : buildErrorNotification(0);
                    notificationManager.notify(AUDIO_SERVICE_ERR_NOTIFICATION_ID, notification);
                }
                break;
            }
        }
    }

    @Override public void onApplicationWillStart(CrashReporter crashReporter, Context context) {
    }

    @Override public void onApplicationDidStart(CrashReporter crashReporter, Context context) {
    }

    /**
     * On a crash, an active capture is stopped after the error notification is posted, so the user
     * is told why recording ended.
     */
    @Override public void onApplicationDidCrash(CrashReporter crashReporter, Context context) {
        if (recorderPlayer != null) {
            if (recorderPlayer.isCaptureActive()) {
                Notification notification = buildErrorNotification(0);
                notificationManager.notify(AUDIO_SERVICE_ERR_NOTIFICATION_ID, notification);
                recorderPlayer.stop();
            }
        }
    }

    @Override public void onLoginMapModified(CrashReporter crashReporter, Context context) {
    }


    private static final String NOTIFICATION_CONTROLS_CHANNEL_ID = "CONTROLS_NOTIFICATION_CHANNEL_ID";
    private static final String NOTIFICATION_CONTROLS_CHANNEL_TYPE = "transport";
    private static final String NOTIFICATION_ERRORS_CHANNEL_ID = "ERRORS_NOTIFICATION_CHANNEL_ID";
    private static final String NOTIFICATION_ERRORS_CHANNEL_TYPE = "err";
    private static final int AUDIO_SERVICE_RECORDER_NOTIFICATION_ID = 2;
    private static final int AUDIO_SERVICE_ERR_NOTIFICATION_ID = 100;
    private static final String MEDIA_ROOT_ID = "media_root_id";
    private static final String MEDIA_EMPTY_ROOT_ID = "empty_root_id";



    /**
     * Publishes a state with the active engine's position turned from seconds to milliseconds and
     * its rate as speed; for example position 2.5 and rate 1.0 give 2500 ms at speed 1.0.
     */
    private void setPlaybackState(int state) {
        playbackState = state;
        PlayerInterface player = getActivePlayer();
        double progress = player.getPosition() * 1000;
        double speed = player.getRate();
        playbackStateBuilder.setState(state, (long) progress, (float) speed);
        mediaSession.setPlaybackState(playbackStateBuilder.build());
    }

    private long getDurationMillis() {
        // Duration in seconds turned into whole milliseconds through a float product, so 12.5
        // seconds gives 12500; with no current memo the result is 0.
        return (currentMemo != null) ? (long) ((float) currentMemo.getDuration() * 1000.0) : 0;
    }

    private String getMemoTitleOr(String defaultTitle) {
        String title = (currentMemo != null) ? currentMemo.getTitle() : null;
        return (title != null) ? title : defaultTitle;
    }

    /**
     * The notification is shown and the service made foreground before the state becomes PLAYING
     * and the session active.
     */
    private void startPlayback() {
        showNotification(true);
        setPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        mediaSession.setActive(true);
    }

    /**
     * Runs when the active engine reports a state other than Started, and either continues
     * according to repeatMode or pauses or ends the service.
     */
    private void onPlaybackEnded() {

        PlayerInterface player = getActivePlayer();
        // Counts as a natural end only with a memo, in player mode, and with the position at or
        // past the duration; a user stop earlier in the memo skips the repeat rules.
        boolean isEnded = (getCurrentMemo() != null) && !isRecorderMode() && (player.getPosition() >= player.getDuration());
        if (isEnded) {
            if (repeatMode == 1) {
                player.start();
                return;
            }
            Memo memo = null;
            if (repeatMode == 2) {
                // When getNext or getNextRandom finds no memo, control falls through to the pause
                // or stop branch below.
                memo = memoList.getNext(getCurrentMemo());
                if (memo != null) {
                    setCurrentMemo(memo);
                    player.start();
                    return;
                }
            } else if (repeatMode == 3) {
                memo = memoList.getNextRandom(getCurrentMemo());
                if (memo != null) {
                    setCurrentMemo(memo);
                    player.start();
                    return;
                }
            }
        }

        // A pause leaves the foreground but keeps the notification, swapped to its paused variant
        // so it can resume playback.
        if (player.getState() == PlayerState.Paused) {
            stopForeground(false);
            showNotification(false);
            setPlaybackState(PlaybackStateCompat.STATE_PAUSED);
        }
        else {
            // A full stop removes the foreground and both control notifications, deactivates the
            // session and stops the service; the error notification is left in place.
            stopForeground(true);
            notificationManager.cancel(AUDIO_SERVICE_PLAYER_NOTIFICATION_ID);
            notificationManager.cancel(AUDIO_SERVICE_RECORDER_NOTIFICATION_ID);
            setPlaybackState(PlaybackStateCompat.STATE_STOPPED);
            mediaSession.setActive(false);
            stopSelf();
        }
    }

    private static final int AUDIO_SERVICE_PLAYER_NOTIFICATION_ID = 1;

    /**
     * Picks one of the four cached notifications by engine type and paused state, sets its title
     * and tap intent, and posts it, optionally as the foreground notification.
     */
    private void showNotification(boolean addToForeground) {
        boolean paused = getActivePlayer().getState() == PlayerState.Paused;
        int notificationID;
        int foregroundServiceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK;
        Notification notification;
        if (getActivePlayer().getType() == AudioMode.Player) {
            notificationID = AUDIO_SERVICE_PLAYER_NOTIFICATION_ID;
            if (paused) {
                if (pausedControlsNotification == null) {
                    pausedControlsNotification = buildControlsNotification(false, false);
                }
                notification = pausedControlsNotification;
            }
            else {
                if (playingControlsNotification == null) {
                    playingControlsNotification = buildControlsNotification(false, true);
                }
                notification = playingControlsNotification;
            }
        }
        else {
            notificationID = AUDIO_SERVICE_RECORDER_NOTIFICATION_ID;
            if (paused) {
                if (pausedRecordingNotification == null) {
                    pausedRecordingNotification = buildControlsNotification(true, false);
                }
                notification = pausedRecordingNotification;
            }
            else {
                if (recordingNotification == null) {
                    recordingNotification = buildControlsNotification(true, true);
                }
                notification = recordingNotification;
            }
        }

        // The cached notification object is edited in place, so its title always shows the current
        // memo, or the app name when there is none or it has no title.
        Bundle extras = NotificationCompat.getExtras(notification);
        if (extras != null) {
            extras.putString(Notification.EXTRA_TITLE, getMemoTitleOr(getString(R.string.app_name)));
        }
        // Below API 24 the title is also written into the notification's content view, because the
        // extras change alone is not shown there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            notification.contentView.setTextViewText(R.id.title, getMemoTitleOr(getString(R.string.app_name)));
        }
        Intent memoDetailsIntent = new Intent(this, MemoDetailsActivity.class);
        memoDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The details screen gets type 1 for recordings and the memo's id when there is one;
        // FLAG_UPDATE_CURRENT with request code 0 makes these extras replace those of the earlier
        // pending intent.
        if (getActivePlayer().getType() == AudioMode.Recorder) {
            memoDetailsIntent.putExtra("type", 1);
        }
        Memo memo = getActivePlayer().getCurrentMemo();
        if (memo != null) {
            memoDetailsIntent.putExtra("id", memo.getUid());
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        notification.contentIntent = PendingIntent.getActivity(this, 0, memoDetailsIntent, flags);

        if (addToForeground) {
            // On API 30+ the recorder adds the microphone type so it can run in the foreground. API
            // 29 passes media playback only, and older versions use the untyped call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From API 29 on, startForeground takes a service type, and only API 30 and later
                // with the recorder active add the microphone type to media playback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && getActivePlayer().getType() == AudioMode.Recorder) {
                    foregroundServiceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                            | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
                }
                startForeground(notificationID, notification, foregroundServiceType);
            }
            else {
                startForeground(notificationID, notification);
            }
        }

        // The notification is posted with the same id even when it has just been made foreground,
        // so its edited title and intent also appear when addToForeground is false.
        notificationManager.notify(notificationID, notification);
    }

    /**
     * Returns playable items for the full root, null for the empty root so that client gets no
     * children, and an empty list for any other id.
     */
    private List<MediaBrowserCompat.MediaItem> buildMediaItems(String parentId) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        if (MEDIA_EMPTY_ROOT_ID.equals(parentId)) {
            return null; //nothing
        }
        if (MEDIA_ROOT_ID.equals(parentId)) {
            // Iterates a clone so that changes to the shared memo list during the loop do not
            // disturb it.
            MemoList memos = (MemoList) memoList.clone();
            for (Memo memo: memos) {
                List<Bookmark> bookmarks = memo.getBookmarks(this);
                Bitmap bitmap = null;
                // The icon is the first bookmark bitmap that is not null, falling back to the
                // launcher icon when no bookmark has one.
                for(Bookmark bookmark:bookmarks) {
                    bitmap = bookmark.getBitmap();
                    if (bitmap != null) {
                        break;
                    }
                }
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                }

                MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
                builder.setMediaId(memo.getUid());
                builder.setTitle(memo.getTitle());
                builder.setIconBitmap(bitmap);
                mediaItems.add(new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        }

        return mediaItems;
    }

    /**
     * Builds a low-priority ongoing media-style notification with exactly three actions: previous,
     * a middle action chosen by mode and state, and next.
     */
    private android.app.Notification buildControlsNotification(boolean isRecorderMode, boolean isPlaying) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CONTROLS_CHANNEL_ID);
        builder.setPriority(NotificationCompat.PRIORITY_LOW).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setCategory(NOTIFICATION_CONTROLS_CHANNEL_TYPE).setOngoing(true).setShowWhen(false);

        PendingIntent stopIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP);
        // Dismissing the notification sends a stop media-button event to the session.
        builder.setDeleteIntent(stopIntent);

        int iconID = isRecorderMode ? R.drawable.ic_recording_notification : R.drawable.ic_playing_notification;
        builder.setSmallIcon(iconID);

        Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_big);
        builder.setLargeIcon(iconBitmap);

        String title = getString(R.string.memo_details_activity_title);
        String subtitle = getString(R.string.app_name);
        builder.setContentTitle(title).setContentText(subtitle);

        String label = getString(R.string.bottom_bar_bookmark_previous);
        PendingIntent intent = MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
        builder.addAction(R.drawable.btn_previous_light, label,  intent);

        // The middle action is pause while playing or recording; when paused it is record in
        // recorder mode and play otherwise.
        if (isPlaying) {
            label = getString(R.string.bottom_bar_pause);
            intent = MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PAUSE);
            builder.addAction(R.drawable.btn_pause_light, label, intent);
        }
        else {
            if (isRecorderMode) {
                // Record has no standard media-button action, so a broadcast to this package
                // carries the record extra, and MusicIntentReceiver recognises it and starts
                // recording.
                Intent record_intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                record_intent.setPackage(getPackageName());
                record_intent.putExtra("com.dralavo.android.audiomemos.arg.ACTION",
                        "com.dralavo.android.audiomemos.action.ACTION_RECORD");
                int flags = PendingIntent.FLAG_IMMUTABLE;
                PendingIntent recordPendingIntent = PendingIntent.getBroadcast(this, 0, record_intent, flags);
                label = getString(R.string.bottom_bar_record);
                builder.addAction(R.drawable.btn_record_light, label, recordPendingIntent);
            }
            else {
                label = getString(R.string.bottom_bar_play);
                intent = MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY);
                builder.addAction(R.drawable.btn_play_light, label, intent);
            }
        }

        label = getString(R.string.bottom_bar_bookmark_next);
        intent = MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
        builder.addAction(R.drawable.btn_next_light, label, intent);

        MediaStyle style = new MediaStyle();
        style.setMediaSession(mediaSession.getSessionToken());
        // Compact view shows action indices 0, 1 and 2, which match the three actions added above
        // in that order.
        style.setShowActionsInCompactView(0, 1, 2);
        builder.setStyle(style);

        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        return notification;
    }

    public Memo getCurrentMemo() {
        return currentMemo;
    }

    public boolean isRecorderMode() {
        return recorderMode;
    }

    /**
     * Stores the memo and hands it to the active engine only; the other engine keeps whatever memo
     * it had.
     */
    public void setCurrentMemo(Memo memo) {
        currentMemo = memo;
        PlayerInterface player = getActivePlayer();
        player.setCurrentMemo(memo);
    }

    public void setCurrentMemoById(String memoId) {
        // The id is looked up in the memo list; if findByKey finds nothing, the null result clears
        // the current memo.
        setCurrentMemo(memoList.findByKey(memoId));
    }

    /**
     * Switches engines only when the mode really changes: the old engine is stopped and cleared,
     * and its memo and position move to the new one.
     */
    public void setRecorderMode(boolean mode) {
        if (mode != recorderMode) {

            PlayerInterface player = getActivePlayer();
            player.stop();

            Memo memo = player.getCurrentMemo();
            double position = player.getPosition();

            // The mode must flip before the second getActivePlayer call, otherwise the memo would
            // be handed back to the engine just cleared.
            recorderMode = mode;
            player.setCurrentMemo(null);

            player = getActivePlayer();
            player.setCurrentMemo(memo);
            player.seekTo(position);

            Bundle b = new Bundle();
            // Clients learn the mode from the playback state extras, 1 for recorder and 0 for
            // player.
            b.putInt("com.dralavo.android.audiomemos.arg.TYPE", recorderMode ? 1 : 0);
            playbackStateBuilder.setExtras(b);
            mediaSession.setPlaybackState(playbackStateBuilder.build());
        }
    }

    /**
     * Builds a high-priority auto-cancelling notification whose title is the focus-loss text for
     * error 1 and the general recording-stopped text for any other value; tapping it opens the
     * memo list.
     */
    private Notification buildErrorNotification(int error) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_ERRORS_CHANNEL_ID);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setCategory(NOTIFICATION_ERRORS_CHANNEL_TYPE)
                .setOngoing(false).setAutoCancel(true).setShowWhen(true);

        builder.setSmallIcon(R.drawable.ic_recording_notification);
        int title = (error == 1) ?
                R.string.notification_error_recording_stopped_focus :
                R.string.notification_error_recording_stopped;
        builder.setContentTitle(getString(title));
        builder.setWhen(System.currentTimeMillis());

        Intent memoListIntent = new Intent(this, MemoListActivity.class);
        memoListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, memoListIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        return builder.build();
    }

    public PlayerInterface getActivePlayer() {
        return recorderMode ? recorderPlayer : playerPlayer;
    }

    public AudioService() {
    }

    @Override public void onCreate() {
        super.onCreate();

        // Preferences must be initialised before getInstance is used to read the repeat mode.
        PreferencesStore.init(getApplicationContext());
        repeatMode = PreferencesStore.getInstance().getPlaybackEndAction();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26; both are created here before any
        // notification is built for them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelName = getString(R.string.notification_controls_channel_name);
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CONTROLS_CHANNEL_ID, channelName,
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);

            channelName = getString(R.string.notification_error_channel_name);
            channel = new NotificationChannel(NOTIFICATION_ERRORS_CHANNEL_ID, channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
            notificationManager.cancel(AUDIO_SERVICE_ERR_NOTIFICATION_ID);
        }

        mediaSession = new MediaSessionCompat(this, logTag);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        Intent memoListIntent = new Intent(this, MemoListActivity.class);
        memoListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, memoListIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mediaSession.setSessionActivity(pendingIntent);

        // The builders are made before the engines register as listeners, because the first engine
        // event already writes to them.
        playbackStateBuilder = new PlaybackStateCompat.Builder()
                .setActions(50999L)
                .addCustomAction("com.dralavo.android.audiomemos.action.ACTION_RECORD",
                        getString(R.string.bottom_bar_record), R.drawable.btn_record_light);

        metadataBuilder = new MediaMetadataCompat.Builder();
        mediaSession.setPlaybackState(playbackStateBuilder.build());

        AudioSessionCallback sessionCallback = new AudioSessionCallback(this);
        mediaSession.setCallback(sessionCallback, mainHandler);
        // The browser service needs the session token before clients can connect.
        setSessionToken(mediaSession.getSessionToken());
        memoList = DatabaseMemoList.getInstance(this);
        playerPlayer = new MemoPlayer(this);
        playerPlayer.addListener(this);
        recorderPlayer = new RecordPlayer(this);
        recorderPlayer.addListener(this);
        // Engines are created last, so that everything the event handler uses exists before they
        // can report.
        CrashReporter.getInstance().addListener(this);
    }

    @Override public void onDestroy() {
        super.onDestroy();

        // As after a crash, an active capture is stopped with an error notification before both
        // engines are reset and the session released.
        if (recorderPlayer != null) {
            if (recorderPlayer.isCaptureActive()) {
                Notification notification = buildErrorNotification(0);
                notificationManager.notify(AUDIO_SERVICE_ERR_NOTIFICATION_ID, notification);
                recorderPlayer.stop();
            }
        }
        playerPlayer.reset();
        recorderPlayer.reset();
        mediaSession.release();
    }

    /**
     * Main-thread target of the re-post in onEngineState.
     */
    private void postPlayerEvent(AudioEngine audioEngine, int type) {
        onEngineState(audioEngine, type);
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid,
                                  @Nullable Bundle rootHints)
    {
        // Only this app's own uid, the system uid, or a request naming this package gets the full
        // root; every other caller gets the empty root.
        String rootId = (clientUid == android.os.Process.myUid()) || (clientUid == android.os.Process.SYSTEM_UID) ||
                (getPackageName().equals(clientPackageName)) ? MEDIA_ROOT_ID : MEDIA_EMPTY_ROOT_ID;

        return new BrowserRoot(rootId, null);
    }

    private void loadChildren(@NonNull String parentId,
                              @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(buildMediaItems(parentId));
    }

    @Override public void onLoadChildren(@NonNull String parentId,
                                      @NonNull Result<List<MediaBrowserCompat.MediaItem>> result)
    {
        // Browse requests arriving off the main thread are answered from the main thread, matching
        // how the memo list is read elsewhere.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post(() -> loadChildren(parentId, result));
            return;
        }

        result.sendResult(buildMediaItems(parentId));
    }

    /**
     * Handles media-button and noisy-audio broadcasts before the normal MediaButtonReceiver
     * forwarding.
     */
    public static class MusicIntentReceiver extends MediaButtonReceiver {

        @Override public void onReceive(android.content.Context context, android.content.Intent intent) {

            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // A media-button broadcast carrying the record extra starts recording through the
            // helper and is not passed on, because the session has no matching key event.
            if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
                BaseBundle b = intent.getExtras();
                if (b != null) {
                    if (Objects.equals(b.getString("com.dralavo.android.audiomemos.arg.ACTION"),
                            "com.dralavo.android.audiomemos.action.ACTION_RECORD")) {
                        AudioServiceHelper.getInstance(context).startRecord();
                        return;
                    }
                }
            }
            else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                // Audio becoming noisy, such as when headphones are unplugged, pauses through the
                // helper.
                AudioServiceHelper.getInstance(context).pause();
            }

            // Reached by ordinary media-button presses and noisy-audio broadcasts, both of which
            // are handed to MediaButtonReceiver.
            super.onReceive(context, intent);
        }
    }
}
