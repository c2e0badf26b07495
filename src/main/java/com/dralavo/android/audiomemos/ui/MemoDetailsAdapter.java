/*
 * Backs a details list for one memo, where each row pairs a label with a value read from the memo.
 * The row set depends on the details mode, on whether the memo has a duration, and on two feature
 * flags read through MemoDetailsFragment.features. getCount decides how many rows show, and
 * getItemId maps each visible position to a fixed row id from 0 (title) to 6 (size). getView and
 * getItem both switch on that row id. The adapter listens to its memo: size or duration changes
 * are batched behind a 5-second Timer, other notifications refresh at once, and work from other
 * threads is posted through handler.
 */
package com.dralavo.android.audiomemos.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralavo.android.audiomemosfree.R;

import app.memo.Memo;
import app.memo.Observer;

import app.crashreport.FormatUtils;

import java.util.Timer;

/**
 * Adapter for memo details.
 */
public class MemoDetailsAdapter extends BaseAdapter implements Observer {
    private final Context context;
    private final LayoutInflater inflater;
    private final Handler handler;

    /**
     * Modes 1 and 2 select the short row set in getCount; any other value, including the default
     * 0, shows the full set.
     */
    private int mode = 0;
    /**
     * While false, onChanged ignores memo notifications; setEnabled(true) refreshes to catch up on
     * what was missed.
     */
    private boolean enabled = true;

    private Memo memo;
    /**
     * Non-null while a delayed refresh is pending; onChanged returns early while it is set, and
     * replaceTimer cancels it.
     */
    private Timer refreshTimer;
    /**
     * Baseline for change detection, set in replaceMemo and updated in onChanged whenever size or
     * duration differs.
     */
    private long lastSize;
    private double lastDuration;
    /**
     * True when the memo reports a duration; in modes 1 and 2 it trims the list from four rows to
     * three.
     */
    private boolean compact;

    @Override
    public int getCount() {
        if (getMemo()==null) return 0;
        int count;
        // Example: mode 0 with both flags on gives 6 + 1 = 7 rows, while mode 1 with a compact
        // memo and the tags flag off gives 3 - 1 = 2.
        int mode = getDetailsMode();
        if (mode == 1 || mode == 2) {
            if (memo != null && compact) {
                count = 3;
            } else {
                count = 4;
            }
        } else {
            count = 6;
            // the format row is only shown when feature bit 4 is set
            if (MemoDetailsFragment.features.apply(4L) == 4L) {
                count++;
            }
        }
        // the tags row is only shown when feature bit 256 is set
        if (MemoDetailsFragment.features.apply(256L) != 256L) {
            count--;
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions return Long.MIN_VALUE instead of a row id.
        if (position < 0 || position >= getCount()) {
            return Long.MIN_VALUE;
        }
        // Shifts the id past hidden rows, tags first and then format. With both flags off,
        // position 2 becomes 3 (quality), and position 3 becomes 4 and then 5 (sent).
        int id = position;
        if (MemoDetailsFragment.features.apply(256L) != 256L && id >= 2) {
            id++;
        }
        if (MemoDetailsFragment.features.apply(4L) != 4L
               && id >= 4) {
            id++;
        }
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row view when the list supplies one, inflating only when none is
        // given.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.memo_details_list_item, parent, false);
        }

        String label;
        switch ((int) getItemId(position)) {
            case 0:
                label = (String) context.getResources().getText(R.string.memo_details_title);
                break;
            case 1:
                label = (String) context.getResources().getText(R.string.memo_details_date);
                break;
            case 2:
                label = (String) context.getResources().getText(R.string.memo_details_tags);
                break;
            case 3:
                label = (String) context.getResources().getText(R.string.memo_details_quality);
                break;
            case 4:
                label = (String) context.getResources().getText(R.string.memo_details_format);
                break;
            case 5:
                label = (String) context.getResources().getText(R.string.memo_details_sent);
                break;
            case 6:
                label = (String) context.getResources().getText(R.string.memo_details_size);
                break;
            default:
                label = "";
        }
        TextView tv = convertView.findViewById(R.id.label);
        tv.setText(label);

        // getItem maps the same position through getItemId, so the label and the value describe
        // the same row.
        String value = getItem(position);
        tv = convertView.findViewById(R.id.value);
        tv.setText(value);

        return convertView;
    }

    public Memo getMemo() {
        return memo;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getDetailsMode() {
        return mode;
    }

    @Override
    public String getItem(int position) {
        // With no memo every value is empty, matching the zero rows getCount reports.
        if (memo == null) return "";
        switch ((int) getItemId(position)) {
            case 0:
                return memo.getTitle();
            case 1:
                return memo.getFormattedDateTime(context);
            case 2:
                return memo.getTags().toString();
            case 3:
                return memo.getQualityLabel(context);
            case 4:
                return memo.getExtension();
            case 5:
                {
                    Resources resources = context.getResources();
                    return (String) ((memo.isDownloaded()) ? resources.getText(R.string.generic_yes)
                            : resources.getText(R.string.generic_no));
                }
            case 6:
                return FormatUtils.formatSize(memo.getFileSize());
            default:
                return "";
        }
    }

    @Override
    public synchronized void onChanged(Object obj) {
        // Synchronized with replaceTimer, so checking and replacing refreshTimer cannot interleave
        // between threads.
        if (memo == null || !isEnabled()) return;
        long size = memo.getFileSize();
        double duration = memo.getDuration();
        // On a size or duration change the new baseline is recorded and MemoDetailsRefreshTask is
        // scheduled after 5000 ms. Further changes before the timer is cleared return early rather
        // than stacking timers.
        if (size != lastSize || duration != lastDuration) {
            lastSize = size;
            lastDuration = duration;
            if (refreshTimer != null) {
                return;
            }
            Timer timer = new Timer();
            timer.schedule(new MemoDetailsRefreshTask(this), 5000L);
            replaceTimer(timer);
        } else {
            // Any other notification refreshes right away, which also cancels a pending timer.
            refresh();
        }
    }

    public void setMemo(Memo memo) {
        // On the main thread the memo is swapped directly; from any other thread the swap is
        // posted to handler.
        if (Looper.myLooper()==Looper.getMainLooper()) {
            replaceMemo(memo);
        } else {
            handler.post(()->applyMemoOnUi(memo));
        }
    }

    private void applyMemoOnUi(Memo memo) {
        replaceMemo(memo);
    }

    public void refresh() {
        if (Looper.myLooper()==Looper.getMainLooper()) {
            // Clearing the timer after notifying cancels any pending delayed refresh, so the next
            // size change can schedule a new one.
            notifyDataSetChanged();
            replaceTimer(null);
        } else {
            handler.post(this::refreshNow);
        }
    }

    private void refreshNow() {
        replaceTimer(null);
        notifyDataSetChanged();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) refresh();
    }

    public void setDetailsMode(int mode) {
        this.mode = mode;
        // The mode changes the row count, so the list is renotified.
        refresh();
    }

    public MemoDetailsAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A Handler built without a Looper binds to the constructing thread's Looper, so the
        // adapter must be built on the main thread for posted work to run there.
        this.handler = new Handler();
    }

    private void replaceMemo(Memo memo) {
        // Cancels any pending delayed refresh and moves the listener from the old memo to the new
        // one. It then resets compact and the size and duration baseline to the new memo's values,
        // or to false and 0 for null, so the next onChanged compares against them.
        replaceTimer(null);
        if (this.memo != null) {
            this.memo.removeListener(this);
        }
        this.memo = memo;
        if (this.memo != null) {
            compact = this.memo.hasDuration();
            lastSize = this.memo.getFileSize();
            lastDuration = this.memo.getDuration();
            this.memo.addListener(this);
        } else {
            compact = false;

            lastSize = 0;
            lastDuration = 0;
        }
        notifyDataSetChanged();
    }

    private synchronized void replaceTimer(Timer timer) {
        if (refreshTimer != null) {
            // Cancelling stops the old timer's pending task before the reference is overwritten,
            // whether or not a new timer replaces it.
            refreshTimer.cancel();
        }
        refreshTimer = timer;
    }
}
