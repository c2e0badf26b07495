package com.dralavo.android.audiomemos.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatSeekBar;

import app.memo.Bookmark;
import app.memo.BookmarkList;
import app.memo.ChangeListener;
import app.memo.ObservableList;

import com.dralavo.android.audiomemosfree.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Seek bar that draws bookmark markers. Positions are in scaled units, and progress = position ×
 * scale.
 */
public class SeekBarWithMarkers extends AppCompatSeekBar implements ChangeListener {

    private static final int[] addingStateSet = {R.attr.state_adding};

    private boolean adding = false;
    private boolean markersVisible = true;
    private final List markerRects = new ArrayList();
    private BookmarkList markers;
    private Drawable markerDrawable;
    /**
     * Example: with scale 10, position 12.3 becomes progress 123, and a max of 600 is a scaled max
     * of 60.
     */
    private float scale = 10; // progress steps per unit of position

    public Bookmark addMarker() {
        Bookmark marker = Bookmark.create(getContext(), getScaledProgress());
        // The list notifies onChanged, which rebuilds the marker rects on the UI thread.
        markers.add(marker);
        return marker;
    }

    @Override
    public void onChanged(ObservableList list, Collection items, int change) {
        //  rebuild the markers on the UI thread
        post(this::updateMarkers);
    }

    private void addMarkerRect(float position, int index, int width, int height, boolean verifyPos) {
        Rect bounds = computeMarkerRect(position, width, height);
        // Rects are kept in bookmark order, so index is the bookmark's position in the list.
        markerRects.add(index, bounds);
    }

    private Rect computeMarkerRect(float position, int width, int height) {
        int right, left, bottom, top;

        //  marker size
        Drawable d = markerDrawable;
        // Without a marker drawable the rect is null; onDraw only walks the rects when
        // markerDrawable is set.
        if (d == null) return null;
        right = d.getIntrinsicWidth();
        bottom = d.getIntrinsicHeight();

        //  horizontal offset follows the position, vertically centered
        float max = getScaledMax();
        // With a max of 0, every marker sits at the origin, which avoids dividing by zero.
        if (max == 0) {
            left = 0;
            top = 0;
        } else {
            // Free track width is the width less the padding and one marker. Example: width 300,
            // padding 10+10, marker 20 gives 260; position 30 of max 60 gives left 130.
            width = width - getPaddingLeft() - getPaddingRight() - d.getIntrinsicWidth();
            left = Math.round(width * position / max);

            height = height - getPaddingTop() - getPaddingBottom() - d.getIntrinsicHeight();
            // Half of the free vertical space centers the marker; onDraw adds the padding offset.
            top = Math.round(height / 2f);
        }
        right = right + left;
        bottom = bottom + top;

        return new Rect(left, top, right, bottom);
    }

    private void updateMarkers() {
        rebuildMarkerRects(getWidth(), getHeight());
        invalidate();
    }

    private void clearMarkerRects() {
        markerRects.clear();
        invalidate();
    }

    private void rebuildMarkerRects(int width, int height) {
        List marks = markerRects;
        // setMax can be called from the superclass constructor before this class's fields are
        // initialized, so markerRects may still be null here.
        if (marks == null) return;
        marks.clear();
        int size = 0;
        for (Bookmark b : markers) {
            addMarkerRect(b.getPosition(), size++, width, height, false);
        }
    }

    public float getScaledMax() {
        return getMax() / scale;
    }

    public float getScaledProgress() {
        return getProgress() / scale;
    }

    public SeekBarWithMarkers(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarWithMarkers(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Starts with an empty list, so markers is never null after construction.
        setMarkers(new BookmarkList());

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarWithMarkers, defStyle, 0);
        setMarkerDrawable(a.getDrawable(0));
        a.recycle();
    }

    /**
     * Called by the framework in various situations that would normally set the Drawable "state" from the Widget's.
     * Can be triggered programatically as well.
     * Loop over your Drawables and call setState() on them.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        Drawable d = markerDrawable;
        if (d != null && d.isStateful()) {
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
        if (markerDrawable != null) markerDrawable.jumpToCurrentState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot for the adding state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (adding)
            mergeDrawableStates(drawableState, addingStateSet);
        return drawableState;
    }

    /**
     * Draw the markers below the seek bar
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {

        //  Draw markers
        if ((markerDrawable != null) && markersVisible) {
            // Markers are drawn before super.onDraw, so the track and thumb paint over them.
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());

            for (Object b : markerRects) {
                Rect r = (Rect) b;
                markerDrawable.setBounds(r);
                markerDrawable.draw(canvas);
            }
            canvas.restore();
        }

        super.onDraw(canvas);
    }

    /**
     * Recompute the marker bounds for the new size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rebuildMarkerRects(w, h);
    }

    public void setMarkerDrawable(Drawable d) {
        if (Objects.equals(markerDrawable, d)) return;

        if (markerDrawable != null) {
            // Clears the old drawable's callback so it no longer invalidates this view.
            markerDrawable.setCallback(null);
        }
        if (d != null) {
            d.setCallback(this);
            if (d.isStateful()) {
                d.setState(getDrawableState());
            }
        }

        markerDrawable = d;
        invalidate();
        // Marker bounds depend on the drawable's intrinsic size.
        rebuildMarkerRects(getWidth(), getHeight());
    }

    public void setMarkers(BookmarkList markers) {
        if (this.markers == markers) return;
        if (this.markers != null)
            this.markers.removeListener(this);
        clearMarkerRects();
        this.markers = markers;
        if (markers != null) {
            markers.addListener(this);
            // Before layout the width and height are 0; onSizeChanged rebuilds the rects with real
            // sizes.
            for (Bookmark b : this.markers)
                addMarkerRect(b.getPosition(), markerRects.size(), getWidth(), getHeight(), false);
        }
    }

    public void setScaledMax(float max) {
        // Example: a scaled max of 60.0 with scale 10 sets max 600.
        setMax(Math.round(max * scale));
    }

    /*
     * Moves the progress to the given scaled position.
     */
    @Keep
    public void setPosition(float position) {
        int progress = Math.round(position * scale);
        setProgress(progress);
    }

    /*
     * Change the maximum range of the seekbar.
     */
    @Override
    public synchronized void setMax(int v) {
        super.setMax(v);
        // Marker offsets are relative to the max, so they are recomputed whenever it changes.
        rebuildMarkerRects(getWidth(), getHeight());
    }

    /**
     * Check if drawable should be drawn
     */
    @Override
    protected boolean verifyDrawable(Drawable dr) {
        // Lets invalidations from the marker drawable reach this view.
        return (dr == markerDrawable) || super.verifyDrawable(dr);
    }

    public void seekToPreviousMarker() {
        setPosition(markers.previousPositionBefore(getScaledProgress()));
    }

    public void seekToNextMarker() {
        setPosition(markers.nextPositionAfter(getScaledProgress(), getScaledMax()));
    }
}
