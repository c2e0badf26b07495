package app.ui;

import app.memo.Bookmark;

/** A common interface for the callback of a selection event.
 *
 * @see Bookmark
 */
public interface BookmarkSelectionListener {
    /**
     * Called with the bookmark chosen by the user.
     */
    void onItemSelected(Bookmark item);
}
