/*
 * Static helpers that build and show memo dialogs and intents. They cover sharing, delete
 * confirmation, importing memos found in another package's external data directory, a
 * feature-limit notice, a newer-version notice, and the overwrite-or-append choice when recording
 * starts away from the end. Button handlers are small private methods wired in through lambdas.
 * pendingNames, currentDialog and presenter are static state shared with MemoDialogPresenter,
 * which keeps at most one newer-version dialog open.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.dralavo.android.audiomemos.audio.AudioServiceHelper;
import com.dralavo.android.audiomemosfree.R;

import app.crashreport.Analytics;
import app.crashreport.CrashReporter;
import app.crashreport.PermissionHelper;
import app.crashreport.PreferenceStore;
import app.crashreport.StorageFiles;
import app.memo.Memo;
import app.memo.MemoCallback;
import app.memo.MemoList;
import app.memo.PreferencesStore;
import app.memo.ProductCatalog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class MemoDialogs {
    /**
     * Titles of the memos listed in the newer-version dialog.
     */
    /* package */ static final List<String> pendingNames = new ArrayList<>();
    /* package */ static AlertDialog currentDialog;
    /**
     * Created on the first getPresenter call and bound to the Context given then.
     */
    private static MemoCallback presenter;

    /**
     * Append choice: moves to the end before recording, then cancels the dialog.
     */
    private static void appendAtEnd(AudioServiceHelper player, DialogInterface dialog, int which) {
        // Seeking to the duration puts the position at the end, so the new recording follows the
        // existing audio instead of replacing it.
        player.seekTo(player.getDuration());
        player.startRecord();
        dialog.cancel();
    }

    public static Intent createShareIntent(Context context,  Collection<Memo> memos) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("audio/*");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        String subject = null;
        if (memos != null && memos.size() > 0) {
            ArrayList<Uri> subResourceUris = new ArrayList<>();
            StringBuilder names = new StringBuilder();
            for (Memo m : memos) {
                File memoFile = m.getFile(context);
                // A memo with no file or no URI is still named in the subject, so the subject can
                // list more memos than are attached.
                if (memoFile != null) {
                    Uri uri = StorageFiles.getFileUri(context, memoFile);
                    if (uri != null) {
                        subResourceUris.add(uri);
                    }
                }
                String name = m.getTitle();
                if (name != null) {
                    if (names.length() != 0) {
                        // Titles are joined with " + ", for example "A + B". Null titles are
                        // skipped, and when no title is found no subject is set.
                        names.append(" + ");
                    }
                    names.append(name);
                }
            }
            if (names.length() > 0) {
                subject = names.toString();
            }
            if (subResourceUris.size() == 1) {
                Uri uri = subResourceUris.get(0);
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } else if (subResourceUris.size() > 1) {
                sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, subResourceUris);
            }
        }
        if (subject != null) {
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        // The recorded-with text is added in every case, even for a null or empty collection.
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getResources()
                .getText(R.string.dialog_email_recorded_with_audio_memos));
        return sendIntent;
    }

    public static AlertDialog confirmDelete(
            Context context, Collection<Memo> memos, DialogInterface.OnClickListener options) {
        // With the trash can enabled, the memos are deleted at once with no dialog and null is
        // returned. The options listener is not called on this path.
        if (PreferencesStore.getInstance().isUseTrashcan()) {
            deleteMemos(memos, context);
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // count supplies both the plural quantity and the number shown in the message.
        int count = memos.size();
        builder.setMessage(context.getResources()
                .getQuantityString(R.plurals.dialog_confirm_delete_title, count, count));
        builder.setPositiveButton(R.string.generic_verb_delete,
                (dialog, which) -> onDeleteConfirmed(memos, context, options, dialog, which));
        builder.setNegativeButton(R.string.generic_verb_cancel,
                (dialog, which) -> onDeleteCancelled(options, dialog, which));
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public static void showImportFromFreeDialog(Activity context) {
        // The asked flag is written before the dialog is even built, so it is set whatever the
        // user answers. onImportResult resets it to false only after a granted import.
        SharedPreferences prefs = PreferenceStore.currentPreferences();
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("asked_import_from_free", true);
            edit.apply();
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.dialog_import_from_free_title);
        dialog.setMessage(R.string.dialog_import_from_free_msg);
        dialog.setPositiveButton(R.string.generic_verb_import,
                (dialogi, which) -> onImportConfirmed(context, prefs, dialogi, which));
        dialog.setNegativeButton(R.string.generic_verb_cancel,
                (dialogi, which) -> onImportCancelled(dialogi, which));
        AlertDialog di = dialog.create();
        di.show();
    }

    public static void maybeShowImportFromFree(Activity context) {
        // When appType is 1, the method returns without checking anything further.
        if (ProductCatalog.appType == 1) {
            return;
        }
        // Without write permission the method stops here rather than asking for it. The permission
        // is requested only after the user confirms the import dialog.
        if (!PermissionHelper.hasPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        File freeDir = StorageFiles.getExternalDataDir(
                "com.dralavo.android.audiomemosfree", false);
        // The dialog appears only when that directory holds memo files.
        if (MemoList.hasMemoFiles(freeDir)) {
            showImportFromFreeDialog(context);
        }
    }

    public static AlertDialog showLimitingFeaturesDialog(Context context, boolean buylicense) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.dialog_limiting_features_title);
        dialog.setMessage(R.string.dialog_limiting_features_msg);
        // The buy button is added only when buylicense is true, and the OK button is always added.
        if (buylicense) {
            dialog.setPositiveButton(R.string.dialog_limiting_features_buy_license_button,
                    (dialogi, which) -> onBuyLicenseClicked(dialogi, which));
        }
        dialog.setNegativeButton(R.string.generic_ok,
                (dialogi, which) -> onLimitingCancelled(dialogi, which));
        AlertDialog di = dialog.create();
        // If show throws, the same message appears as a long toast instead, and the unshown dialog
        // is still returned.
        try {
            di.show();
        } catch (Exception e) {
            Toast.makeText(context, R.string.dialog_limiting_features_msg,
                    Toast.LENGTH_LONG).show();
        }
        return di;
    }

    public static AlertDialog showNewerVersionDialog(Context context, Memo item) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        // Quantity 1 formats the message for a single title. The presenter rewrites the message as
        // more titles arrive.
        String msg = context.getResources()
                .getQuantityString(R.plurals.dialog_memo_file_from_newer_version_msg, 1,
                        item.getTitle());
        dialog.setMessage(msg);
        dialog.setPositiveButton(R.string.generic_ok,
                (dialogi, which) -> onOkDismissed(dialogi, which));
        AlertDialog di = dialog.create();
        di.show();
        return di;
    }

    /**
     * Within 0.5 of the duration counts as at the end: it starts recording and returns null without a
     * dialog. For example, position 9.6 with duration 10 shows no dialog.
     */
    public static AlertDialog showPositionNotAtEndDialog(Context context, final AudioServiceHelper player) {
        if (player.getPosition() > player.getDuration() - 0.5) {
            player.startRecord();
            return null;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.dialog_position_not_at_end_when_start_recording_title);
        dialog.setMessage(R.string.dialog_position_not_at_end_when_start_recording_msg);
        dialog.setPositiveButton(R.string.dialog_position_not_at_end_when_start_recording_overwrite,
                (dialogi, which) -> onOverwriteConfirmed(player, dialogi, which));
        // The negative button is the append choice, handled by appendAtEnd.
        dialog.setNegativeButton(R.string.dialog_position_not_at_end_when_start_recording_append,
                (dialogi, which) -> appendAtEnd(player, dialogi, which));
        AlertDialog di = dialog.create();
        di.show();
        return di;
    }

    public static void shareMemos(Context context,  Collection<Memo> memos) {
        Analytics.logEvent("Memo shared");
        // The intent is wrapped in a chooser after the analytics event is logged.
        context.startActivity(Intent.createChooser(
                createShareIntent(context, memos),
                context.getResources().getText(R.string.generic_verb_share)));
    }

    private static void deleteMemos(Collection<Memo> memos, Context context) {
        // Fewer than five memos are removed on the calling thread, and five or more on a new named
        // thread. For example, 4 memos are removed inline and 5 in the background, and no caller
        // is told when the background work finishes.
        boolean singleMemosTransaction = memos.size() < 5;
        if (singleMemosTransaction) {
            MemoList.getInstance(context).removeMemos(memos);
        } else {
            Thread delete = new Thread(() -> MemoDialogs.deleteMemosInBackground(context, memos));
            delete.setName("Deleting memos");
            delete.start();
        }
    }

    public static MemoCallback getPresenter(Context context) {
        // Later calls return the same presenter and ignore their Context, keeping the one from the
        // first call.
        if (presenter == null) {
            presenter = new MemoDialogPresenter(context);
        }
        return presenter;
    }

    private static void deleteMemosInBackground(Context context, Collection<Memo> memos) {
        MemoList.getInstance(context).removeMemos(memos);
    }

    private static void onDeleteConfirmed(
            Collection<Memo> memos, Context activity, DialogInterface.OnClickListener options, DialogInterface dialog, int which) {
        // The memos are deleted before the dialog closes, and options then receives the positive
        // button's code.
        deleteMemos(memos,activity);
        dialog.dismiss();
        if (options != null) {
            options.onClick(dialog, which);
        }
    }

    private static void onDeleteCancelled(DialogInterface.OnClickListener options, DialogInterface dialog, int which) {
        dialog.cancel();
        if (options != null) {
            options.onClick(dialog, which);
        }
    }

    private static void onImportResult(Activity context, SharedPreferences prefs, boolean granted) {
        // A denied permission changes nothing, which leaves the asked flag set.
        if (granted) {
            Analytics.logEvent("Import from free");
            MemoList.getInstance(context).startImport();
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("asked_import_from_free", false);
                edit.apply();
            }
        }
    }

    private static void onImportConfirmed(Activity context, SharedPreferences prefs, DialogInterface dialog, int which) {
        dialog.dismiss();
        // The import starts only inside the callback, and only when the permission is granted.
        PermissionHelper.ensurePermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                context.getString(R.string.dialog_require_external_storage_premission),
                (granted) -> onImportResult(context, prefs, granted));
    }

    private static void onImportCancelled(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private static void onLimitingCancelled(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    private static void onBuyLicenseClicked(DialogInterface dialog, int which) {
        CrashReporter.getInstance().openStore("com.dralavo.android.audiomemos");
        dialog.dismiss();
    }

    private static void onOkDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void onOverwriteConfirmed(final AudioServiceHelper player, DialogInterface dialog, int which) {
        // Overwrite starts recording at the current position without seeking first, unlike
        // appendAtEnd.
        player.startRecord();
        dialog.dismiss();
    }
}
