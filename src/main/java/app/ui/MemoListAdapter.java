/*
 * Feeds memo rows to a ListView from a snapshot list: setMemos and setActive trigger refresh,
 * which copies the MemoList and notifies the view, and change events from the list are posted to
 * the main looper before refreshing. getView binds each row and routes star and details taps to
 * ListCallbacks.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dralavo.android.audiomemosfree.R;

import app.crashreport.FormatUtils;
import app.crashreport.LongFilter;
import app.memo.ChangeListener;
import app.memo.Memo;
import app.memo.MemoList;
import app.memo.ObservableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rows of the memo list: title, date and length, tags, star and a details button. Row ids are the
 * memos' uuid low bits, so they stay with a memo when the list is re-sorted. The rows are a copy
 * of the list taken on the UI thread, because the list changes on other threads.
 */
public class MemoListAdapter extends BaseAdapter implements ChangeListener {
    /**
     * Must be set before any row is drawn; getView calls it for every row, and tag visibility
     * depends on its answer.
     */
    static LongFilter features;

    private final Context context;
    private final ListCallbacks callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MemoList memos;
    /**
     * Only ever replaced, never changed in place, and only by refresh; getCount, getItem and
     * getView read it.
     */
    private List<Memo> items = new ArrayList<>();
    private Memo selectedMemo;

    public MemoListAdapter(Context context, MemoList memos, ListCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
        setMemos(memos);
    }

    public void setMemos(MemoList memos) {
        this.memos = memos;
        refresh();
    }

    public void setSelectedMemo(Memo memo) {
        selectedMemo = memo;
        notifyDataSetChanged();
    }

    /**
     * Follows the list's changes only while active.
     */
    public void setActive(boolean active) {
        if (memos == null) return;
        if (active) {
            memos.addListener(this);
            // Refreshes on activation, so changes made while inactive show up at once.
            refresh();
        } else
            memos.removeListener(this);
    }

    private void refresh() {
        // A null list gives an empty adapter instead of a failure.
        items = memos == null ? new ArrayList<>() : new ArrayList<>(memos);
        notifyDataSetChanged();
    }

    @Override
    public void onChanged(ObservableList list, Collection items, int change) {
        // The list's arguments are ignored; every change, however small, recopies the whole list
        // on the main thread.
        handler.post(this::refresh);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Memo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getUuidLeastBits();
    }

    @Override
    public boolean hasStableIds() {
        // Valid because getItemId comes from each memo's uuid, so ids follow memos across
        // reordering.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.memo_list_item, parent, false);
        Memo memo = getItem(position);
        // Resource 0 clears the background, so a reused row does not keep a former selection
        // highlight.
        convertView.setBackgroundResource(memo.equals(selectedMemo) ? R.color.memo_list_selected_color : 0);
        ((TextView) convertView.findViewById(R.id.title)).setText(memo.getTitle());
        ((TextView) convertView.findViewById(R.id.info)).setText(memo.getFormattedDateTime(context)
                + "  " + FormatUtils.formatDuration(memo.getDuration()));
        // the tags are shown only when feature bit 256 is set
        TextView tags = convertView.findViewById(R.id.tags);
        tags.setVisibility(features.apply(256L) == 256L ? View.VISIBLE : View.GONE);
        tags.setText(memo.getTags().toString());
        CheckBox star = convertView.findViewById(R.id.star);
        star.setChecked(memo.getStar() > 0);
        // Listeners are set on every bind, so a reused row never calls back with a memo from an
        // earlier position.
        star.setOnClickListener(v -> callbacks.onStarClicked(memo));
        convertView.findViewById(R.id.details).setOnClickListener(v -> callbacks.onDetailsClicked(memo));
        return convertView;
    }
}
