/*
 * Per-row cache of a bookmark row's widgets and the bookmark it currently shows.
 */
package app.ui;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.memo.Bookmark;

class BookmarkViewHolder {
    public TextView positionView;
    public TextView textView;
    public ImageView imageView;
    public ImageButton detailsButton;
    public Bookmark item;
}
