package com.dralavo.android.audiomemos.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.dralavo.android.audiomemos.audio.AudioRecorder;
import com.dralavo.android.audiomemos.audio.AudioSettings;
import com.dralavo.android.audiomemos.audio.LevelSource;
import com.dralavo.android.audiomemosfree.R;

import java.util.Arrays;
import java.util.Objects;
import java.util.Timer;

/**
 * Class VolumeMeter is intended to draw segmented volume levels in audio records.
 */
public class VolumeMeter extends View {

    AudioRecorder monitor;
    LevelSource levelSource;
    private Timer refreshTimer;
    private int channelCount;
    /**
     * 0 means the count is derived from the width in onSizeChanged.
     */
    private int segmentCount;
    private float clipLevel;
    private float warnLevel;
    private int activeColor;
    private int inactiveColor;
    private int clipColor;
    private int warnColor;
    /**
     * Logarithmic level scale mapper
     */
    private final DecibelScale levelMapper;
    /**
     * Rectangle for drawing individual segments
     */
    private final Rect segmentRect = new Rect();
    /**
     * Current level of each channel
     */
    private float[] levels;
    /**
     * Current peak level of each channel
     */
    private float[] peaks;
    private final Paint paint = new Paint();
    private Drawable segmentDrawable;
    /**
     * Created only outside edit mode, so it stays null in the layout preview.
     */
    Handler uiHandler;
    private double refreshRate;

    /**
     * Number of screen updates per second.
     *
     * @param refreshRate the refresh rate
     */
    public void setRefreshRate(final double refreshRate) {
        this.refreshRate = refreshRate;
        // The timer is restarted only while active, so a new rate takes effect at once.
        if (isActive()) restartRefreshTimer();
    }

    /**
     * Restart the refresh timer that periodically triggers a redraw.
     */
    private void restartRefreshTimer() {
        if (refreshTimer != null) refreshTimer.cancel();
        refreshTimer = new Timer();
        // Period in whole milliseconds, for example 10 updates per second gives 100 ms.
        long refreshPeriod = (long) ((1d / refreshRate) * 1000);
        // The first update runs with no delay.
        refreshTimer.schedule(new VolumeMeterUpdateTask(this), 0, refreshPeriod);
    }

    /**
     * Constructor
     *
     * @param context The Context the view is running in, through which it can access the current theme,
     *                resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public VolumeMeter(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public VolumeMeter(final Context context, final AttributeSet attrs, final int defStyle) {

        super(context, attrs, defStyle);

        //  Logarithmic level scale mapper
        levelMapper = new DecibelScale();

        if (!isInEditMode()) {
            uiHandler = new Handler(Looper.getMainLooper());
        }

        //  default value
        setRefreshRate(10/*10/sec*/);

        // channelCount starts at 0, so this always applies; monitor is still null, so no recording
        // starts.
        setChannelCount(1);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VolumeMeter, defStyle, 0);
        try {

            Drawable d = a.getDrawable(R.styleable.VolumeMeter_segmentDrawable);
            if (d != null) {
                setSegmentDrawable(d);
            }

            // Only a positive count is applied; otherwise the count comes from the width.
            int n = a.getInteger(R.styleable.VolumeMeter_segmentCount, 0);
            if (n > 0) {
                setSegmentCount(n);
            }

            // By default the warn color starts at 0.6 and the clip color at 0.9 of the scale.
            setWarnLevel(a.getFloat(R.styleable.VolumeMeter_warnLevel, DEFAULT_WARN_LEVEL));
            setClipLevel(a.getFloat(R.styleable.VolumeMeter_clipLevel, DEFAULT_CLIP_LEVEL));
            setInactiveColor(a.getColor(R.styleable.VolumeMeter_inactiveColor, Color.rgb(153, 153, 153)));
            setActiveColor(a.getColor(R.styleable.VolumeMeter_activeColor, Color.GREEN));
            setWarnColor(a.getColor(R.styleable.VolumeMeter_warnColor, Color.YELLOW));
            setClipColor(a.getColor(R.styleable.VolumeMeter_clipColor, Color.RED));
        } finally {
            // Recycled in finally, so it is released even if reading an attribute throws.
            a.recycle();
        }
    }

    /**
     * Start audio recording and monitoring
     */
    private synchronized void startMonitor() {

        //  destroy existing recording if any
        stopMonitor();

        // Called after stopMonitor, so only one recorder exists at a time.
        AudioSettings settings = new AudioSettings();

        //  low sample rate
        settings.sampleRate = 4000;
        settings.channels = getChannelCount();

        monitor = new AudioRecorder(getContext(), settings, null);
        monitor.addLevelListener(this);
    }

    /**
     * Stop audio recording and monitoring
     */
    private synchronized void stopMonitor() {
        if (monitor != null) {

            //  unassign listener
            monitor.removeLevelListener(this);

            monitor.reset();
            monitor = null;
        }
    }

    private void invalidateSafely() {
        //  invalidate directly on the main thread, otherwise post it
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // invalidate is only valid on the UI thread. Off it, postInvalidate is used only while
            // attached, with a window token; otherwise the update is dropped.
            invalidate();
        } else if (getWindowToken() != null) {
            postInvalidate();
        }
    }

    /**
     * Called by the framework in various situations that would normally set the Drawable "state" from the Widget's.
     * Can be triggered programatically as well.
     * “Override” this method if you have a Drawable associated with your view, then call setState() on your drawables for the new state.
     */
    @Override
    protected void drawableStateChanged() {

        super.drawableStateChanged();

        Drawable d = segmentDrawable;
        if ((d != null) && d.isStateful()) {
            int[] state = getDrawableState();
            d.setState(state);
        }
    }

    /**
     * Gets called as part of the framework to allow all drawables to modify states and skip animation.
     * <p>
     * Loop over all drawables and invoke jumpToCurrentState() on them.
     */
    @Override
    public void jumpDrawablesToCurrentState() {

        super.jumpDrawablesToCurrentState();

        if (segmentDrawable != null) segmentDrawable.jumpToCurrentState();
    }

    /**
     * Stop monitoring when the view is detached
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops the recorder and the refresh timer when the view leaves the window.
        setMonitoring(false);
    }

    /**
     * Draw one row of segments per channel
     */
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        //  save current state
        canvas.save();

        //  seek to left-top corner of padding
        canvas.translate(getPaddingLeft(), getPaddingTop());

        int channels = getChannelCount();
        int segments = getSegmentCount();

        int availWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int segmGap = 1;
        // Example: width 305, 30 segments, gap 1: (305 − 29) / 30 = 9, step 10, and the leftover 5
        // px gives segmLeft 2.
        int segmWidth = (int) (((float) (availWidth - segmGap * (segments - 1)) / segments));
        int segmStep = segmWidth + segmGap;
        int segmLeft = (availWidth - segmStep * segments) / 2;

        //  display height
        int availHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        //  gap between channels
        int chanGap = 1;
        // Rows follow the same rule. Example: height 24, 2 channels: 23 / 2 = 11, step 12, chanTop
        // 0.
        int chanHeight = (int) (((float) (availHeight - chanGap * (channels - 1)) / channels));
        int chanStep = chanHeight + chanGap;
        int chanTop = (availHeight - chanStep * channels) / 2;

        //  segments where the warn and clip colors start
        int segWarn = (int) (getWarnLevel() * segments);
        // Example: warn 0.6 and clip 0.9 with 30 segments switch color at segments 18 and 27.
        int segClip = (int) (getClipLevel() * segments);

        //  draw each channel
        for (int i = 0; i < channels; i++) {

            int fillColor = getActiveColor();
            // Without levels a channel reads 0. A levels array must have at least one entry per
            // channel.
            float fillLevel = getLevels() != null ? getLevels()[i] : 0;

            //  map the level to the segment scale
            fillLevel = levelMapper.getLevel(fillLevel);

            // figure peak
            float peak = getPeaks() != null ? getPeaks()[i] : -1;
            peak = levelMapper.getLevel(peak);
            int peakSegm = (int) (peak * segments);
            // Clamps a peak at or above full scale to the last segment.
            if (peakSegm >= segments) peakSegm = segments - 1;

            //  channel row template
            segmentRect.top = i * chanStep + chanTop;
            segmentRect.bottom = segmentRect.top + chanHeight;

            // draw segments
            for (int j = 0; j < segments; j++) {

                //  change color at warning level
                if (j == segWarn) fillColor = getWarnColor();
                // Once a color switches it stays for the rest of the row; clip is checked after
                // warn, so clip wins when both fall on one segment.
                if (j == segClip) fillColor = getClipColor();

                int fillAlpha;
                // Upper level of segment j. Example: with 30 segments, j = 14 gives 0.5.
                float segLevel = ((float) j + 1) / segments;
                if (j == peakSegm) {
                    fillAlpha = 255;
                } else {
                    // Alpha scales with how far the level reaches into this segment. Example:
                    // level 0.25 at segLevel 0.5 gives 127.
                    fillAlpha = (int) (255f * (fillLevel / segLevel));
                }
                if (fillAlpha < 0) fillAlpha = 0;
                if (fillAlpha > 255) fillAlpha = 255;
                // Partial fills are capped at 204 (80%), so only fully reached segments and the
                // peak reach full opacity.
                if (fillAlpha > 204 /*80%*/ && fillAlpha < 255) fillAlpha = 204 /*80%*/;
                // When the peak is past the first segment, segments above it are blanked and the
                // first segment keeps at least alpha 64.
                if (peakSegm > 0) {
                    if (j > peakSegm) fillAlpha = 0;
                    if (j == 0 && fillAlpha < 64) fillAlpha = 64;
                }

                //  segment x position
                segmentRect.left = j * segmStep + segmLeft;
                segmentRect.right = segmentRect.left + segmWidth;
                //  draw fill color
                int baseColor = getInactiveColor();
                Drawable d = segmentDrawable;
                if (d != null) {
                    d.setBounds(segmentRect);
                    // Each segment is drawn twice: fully in the inactive color, then in the fill
                    // color at fillAlpha. SRC_ATOP keeps the drawable's shape.
                    d.setAlpha(255);
                    d.setColorFilter(baseColor, PorterDuff.Mode.SRC_ATOP);
                    d.draw(canvas);
                    d.setAlpha(fillAlpha);
                    d.setColorFilter(fillColor, PorterDuff.Mode.SRC_ATOP);
                    d.draw(canvas);
                } else {
                    paint.setColor(baseColor);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(segmentRect, paint);
                    // Without a drawable, plain rects give the same two-layer result.
                    paint.setColor(Color.argb(fillAlpha, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)));
                    canvas.drawRect(segmentRect, paint);
                }
            }
        }

        //  restore the saved state
        canvas.restore();
    }

    /**
     * This is called during layout when the size of this view has changed.
     *
     * @param w Current width of this view.
     * @param h Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //  derive the segment count from the width when none is set
        if (getSegmentCount() == 0) {
            final int avgWidth = 11;
            final int minWidth = 30;
            final int maxWidth = 50;
            // Example: width 440 gives 40 segments. Below 330 px the count is 30, and above 550 px
            // it is 50. Once set, the count is not recomputed on later resizes.
            int num = w / avgWidth;
            if (num < minWidth) num = minWidth;
            if (num > maxWidth) num = maxWidth;
            setSegmentCount(num);
        }
    }

    /**
     * Check if drawable should be drawn
     */
    @Override
    protected boolean verifyDrawable(Drawable dr) {
        return (dr == segmentDrawable) || super.verifyDrawable(dr);
    }

    /**
     * Amount of segments to be drawn to indicate logarithmic level. Default value is disabled 0 meaning that
     * number of segments is calculated from layout dimensions.
     */
    public int getSegmentCount() {
        return this.segmentCount;
    }

    public void setSegmentCount(int segmentCount) {
        if (this.segmentCount == segmentCount) return;
        this.segmentCount = segmentCount;
        invalidateSafely();
    }

    public float getWarnLevel() {
        return warnLevel;
    }

    /**
     * Level on which segments start displaying with the warning color.
     */
    public void setWarnLevel(float warnLevel) {
        this.warnLevel = warnLevel;
    }

    public float getClipLevel() {
        return clipLevel;
    }

    /**
     * Level on which segments start displaying with the clip color.
     */
    public void setClipLevel(float clipLevel) {
        this.clipLevel = clipLevel;
    }

    public int getActiveColor() {
        return activeColor;
    }

    /**
     * The color used to display active segments of progress.
     */
    public void setActiveColor(int color) {
        this.activeColor = color;
    }

    public int getInactiveColor() {
        return inactiveColor;
    }

    /**
     * The color used to display inactive segments of progress.
     */
    public void setInactiveColor(int inactiveColor) {
        this.inactiveColor = inactiveColor;
    }

    public int getWarnColor() {
        return warnColor;
    }

    /**
     * The color used to indicate warning when displaying one of the segments.
     */
    public void setWarnColor(int warnColor) {
        this.warnColor = warnColor;
    }

    public int getClipColor() {
        return clipColor;
    }

    /**
     * Set the color used to indicate clipped when displaying one of the segments.
     */
    public void setClipColor(int clipColor) {
        this.clipColor = clipColor;
    }

    public float[] getPeaks() {
        return peaks;
    }

    /**
     * Peak array must have corresponding to channel count if it is used
     */
    public void setPeaks(float[] peaks) {
        //  determine peak changes
        if (peaks != null && (this.peaks == null || this.peaks.length != peaks.length)) {
            // The values are copied into a private array, which is reallocated when the length
            // changes.
            this.peaks = new float[peaks.length];
        }
        // Objects.equals compares array references, so this only skips when the caller passes back
        // the array from getPeaks().
        if (!Objects.equals(peaks, this.peaks)) {
            if (peaks != null) {
                System.arraycopy(peaks, 0, this.peaks, 0, peaks.length);
            } else {
                Arrays.fill(this.peaks, 0);
            }
            //  update meter view
            invalidateSafely();
        }
    }

    public float[] getLevels() {
        return levels;
    }

    /**
     * Levels array must have corresponding to channel count if it is used
     */
    public void setLevels(float[] levels) {
        //  determine levels changes
        if (levels != null && (this.levels == null || this.levels.length != levels.length))
            this.levels = new float[levels.length];
        // As with peaks, this skips only when the same array comes back from getLevels().
        if (!Objects.equals(levels, this.levels)) {
            if (levels != null) {
                System.arraycopy(levels, 0, this.levels, 0, levels.length);
            } else {
                Arrays.fill(this.levels, 0);
            }
            //  update meter view
            invalidateSafely();
        }
    }

    /**
     * Set the Drawable used to display all the segments
     */
    public void setSegmentDrawable(Drawable segmentDrawable) {

        // Setting the same drawable again does nothing.
        if (Objects.equals(this.segmentDrawable, segmentDrawable)) return;

        if (this.segmentDrawable != null) {
            this.segmentDrawable.setCallback(null);
        }
        if (segmentDrawable != null) {
            segmentDrawable.setCallback(this);
            if (segmentDrawable.isStateful()) {
                segmentDrawable.setState(getDrawableState());
            }
        }
        this.segmentDrawable = segmentDrawable;
        invalidate();
    }

    public boolean isActive() {
        return levelSource != null && levelSource.isMetering();
    }

    /**
     * Enable or disable processing of audio levels.
     */
    public void setMonitoring(boolean enabled) {
        if (enabled) {
            //  without an external source, record audio ourselves
            if (levelSource == null) {
                // Without an external source, the view records audio itself.
                startMonitor();
            }
            //  otherwise listen to the external source
            else {
                levelSource.addLevelListener(this);
            }

            // The refresh timer runs whether levels come from the recorder or the source.
            restartRefreshTimer();
        } else {
            //  unregister event handler
            if (levelSource != null) {
                levelSource.removeLevelListener(this);
            }
            //  stop audio recording and monitoring
            stopMonitor();
            if (refreshTimer != null) refreshTimer.cancel();
        }
    }

    /**
     * Attach the source of levels to this view
     */
    public void setLevelSource(LevelSource levelSource) {
        //  stop monitoring for previous source
        if (this.levelSource != null && this.levelSource != levelSource) this.levelSource.removeLevelListener(this);
        stopMonitor();
        this.levelSource = levelSource;
        //  enable monitoring if the source is now active
        setMonitoring(this.isActive());
        invalidateSafely();
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        if (this.channelCount == channelCount) return;
        //  the count must match the attached source
        if (this.levelSource != null) {
            // A count that differs from the source's channel count is ignored, and the old count is kept.
            if (this.levelSource.getChannelCount() != channelCount) return;
        }
        this.channelCount = channelCount;
        // Restarts the recorder with the new channel count, but only if it is already recording.
        if (monitor != null) startMonitor();
        invalidateSafely();
    }

    //  Constants

    private static final float DEFAULT_CLIP_LEVEL = .9f;
    private static final float DEFAULT_WARN_LEVEL = .6f;
}
