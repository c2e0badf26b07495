/*
 * Shows bookmarks from an observable list, keeping its own copy of the items. The adapter
 * subscribes to its source, and every change triggers a full reload. The reload runs directly on
 * the main thread or is posted there through a Handler. Each row's view holder links its widgets
 * to the bookmark it shows, and the details button uses that link to report a selection to the
 * listener.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralavo.android.audiomemosfree.R;

import app.crashreport.FormatUtils;
import app.memo.Bookmark;
import app.memo.BookmarkList;
import app.memo.ChangeListener;
import app.memo.ObservableList;

import java.util.ArrayList;
import java.util.Collection;

/** An adapter for the list of bookmarks.
 *
 * <p>The items in the bookmarks list are updated on the main thread handler
 * if a change is signaled on a background thread.</p>
 *
 * @see BookmarkList
 */
public class BookmarkListAdapter extends BaseAdapter implements ChangeListener {
    /**
     * Snapshot of the source that only reload changes, so the view reads a stable list between
     * change notifications.
     */
    private final ArrayList<Bookmark> items = new ArrayList<Bookmark>();
    private final LayoutInflater inflater;
    private final BookmarkSelectionListener listener;
    private final Handler handler;
    private BookmarkList source;

    public BookmarkListAdapter(Context context,
                               BookmarkList source,
                               BookmarkSelectionListener listener) {
        // setSource runs before the other fields are assigned. Its reload uses only items and
        // source, so nothing here is needed yet.
        this.setSource(source);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        // new Handler() binds to the constructing thread's Looper, so the adapter must be built on
        // the main thread for posted reloads to run there.
        this.handler = new Handler();
    }

    private void reload() {
        items.clear();
        if (source != null) {
            // A null source leaves the list empty.
            items.addAll(source);
        }
        notifyDataSetChanged();
    }

    @Override
    public Bookmark getItem(int position) {
        return this.items.get(position);
    }

    public void onDetailsClicked(View view) {
        // The button's parent row carries the holder as its tag. Rows without a holder, or with no
        // bound item, are ignored.
        BookmarkViewHolder holder = (BookmarkViewHolder)((View) view.getParent()).getTag();
        if (holder != null) {
            Bookmark item = holder.item;
            if (item != null) {
                listener.onItemSelected(item);
            }
        }
    }

    public void setSource(BookmarkList source) {
        // Moving the listener from the old source to the new one means only the current source
        // drives reloads. Passing null detaches the adapter and empties the list.
        ObservableList old = this.source;
        if (old != null) {
            old.removeListener(this);
        }
        this.source = source;
        if (source != null) {
            source.addListener(this);
        }
        reload();
        notifyDataSetChanged();
    }

    public void refreshOnMainThread() {
        // On the main thread the reload runs directly. From any other thread it is posted to the
        // handler, so items is not modified on the signalling thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            reload();
        } else {
            handler.post(this::reload);
        }
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the bookmark's uid low bits, which hasStableIds relies on to stay the
        // same for a bookmark across reloads.
        return getItem(position).getUidLowBits();
    }

    @Override
    public View getView(int position, View existing, ViewGroup parent) {
        BookmarkViewHolder holder;

        // A new row is inflated and wired once. A recycled row reuses the holder stored in its
        // tag.
        if (existing == null) {
            existing = this.inflater.inflate(R.layout.bookmark_list_item, parent, false);

            holder = new BookmarkViewHolder();
            existing.setTag(holder);

            holder.positionView = (TextView) existing.findViewById(R.id.position);
            holder.imageView = (ImageView) existing.findViewById(R.id.image);
            holder.textView = (TextView) existing.findViewById(R.id.text);

            holder.detailsButton = (ImageButton)existing.findViewById(R.id.details_button);
            holder.detailsButton.setOnClickListener(this::onDetailsClicked);
            // Keeping the button unfocusable leaves row clicks and focus to the list item itself.
            holder.detailsButton.setFocusable(false);
            holder.detailsButton.setFocusableInTouchMode(false);
        } else {
            holder = (BookmarkViewHolder) existing.getTag();
        }

        Bookmark item = this.getItem(position);
        // Rebinding holder.item every time keeps the details button pointing at the bookmark shown
        // now, not the one this recycled row showed before.
        holder.item = item;

        holder.positionView.setText(FormatUtils.formatDuration(item.getPosition()));
        holder.imageView.setImageBitmap(item.getBitmap());

        holder.textView.setText(item.getDescription());

        return existing;
    }

    @Override
    public void onChanged( ObservableList observableList, Collection changedItems, int change) {
        // All arguments are ignored, and any change causes a full reload.
        refreshOnMainThread();
    }
}
