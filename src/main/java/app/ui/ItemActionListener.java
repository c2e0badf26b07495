/*
 * Callback that receives an action on a memo together with a bookmark.
 */
package app.ui;

import app.memo.Bookmark;
import app.memo.Memo;

public interface ItemActionListener {
    void onItemAction(Bookmark bookmark, Memo item);
}
