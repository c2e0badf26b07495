/*
 * Gathers memos from a newer version into a single dialog. The first report opens the dialog, and
 * later reports add titles to its message, using static state shared with MemoDialogs. The work
 * runs on the main thread, and calls from other threads are posted there first.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.dralavo.android.audiomemosfree.R;

import app.memo.Memo;
import app.memo.MemoCallback;

class MemoDialogPresenter implements MemoCallback {
    final Context context;

    MemoDialogPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void onNewerVersion(Memo item) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            addMemoToDialog(item);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> postAddMemo(item));
        }
    }

    private void postAddMemo(Memo item) {
        addMemoToDialog(item);
    }

    private void addMemoToDialog(Memo item) {
        // Titles accumulate in pendingNames until the dialog is dismissed.
        MemoDialogs.pendingNames.add(item.getTitle());
        if (MemoDialogs.currentDialog != null) {
            String items = MemoDialogs.pendingNames.toString();
            // List.toString gives "[A, B]", and stripping the brackets leaves "A, B". With two
            // titles, the plural message then uses quantity 2.
            if (items.length() > 1) {
                items = items.substring(1, items.length() - 1);
            }
            Resources res = context.getResources();
            String msg = res.getQuantityString(R.plurals.dialog_memo_file_from_newer_version_msg,
                    MemoDialogs.pendingNames.size(), items);
            MemoDialogs.currentDialog.setMessage(msg);
        } else {
            AlertDialog dialog = MemoDialogs.showNewerVersionDialog(this.context, item);
            // Dismissal clears both the dialog reference and the titles, so the next report opens
            // a new dialog.
            dialog.setOnDismissListener(MemoDialogPresenter::onDialogDismissed);
            MemoDialogs.currentDialog = dialog;
        }
    }

    private static void onDialogDismissed(DialogInterface arg) {
        MemoDialogs.currentDialog = null;
        MemoDialogs.pendingNames.clear();
    }
}
