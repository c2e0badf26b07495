/*
 * Shows an AlertDialog described by a map with keys such as title, msg, image, cond and button
 * labels. showDialog will not run on the main thread and restarts itself on a worker thread, where
 * it evaluates condition URIs and downloads any image. It then builds the dialog and posts only
 * the show step to the main looper. Each button gets an ActionClickListener tied to an action key
 * in the same map.
 */
package app.crashreport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dralavo.android.audiomemosfree.R;

import app.io.StreamUtils;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;

public abstract class MapDialog {
    private static void runShow(final Map map, final Context context,
                                final DialogInterface.OnClickListener listener) {
        showDialog(map, context, listener);
    }

    private static void showBuilder(AlertDialog.Builder builder) {
        builder.create().show();
    }

    public static void showDialog(final Map map, final Context context) {
        showDialog(map, context, null);
    }

    public static void showDialog(final Map map, final Context context,
                                  final DialogInterface.OnClickListener listener) {
        // Condition URIs and image downloads block, so a UI-thread call restarts this method on a
        // new thread via runShow; that call passes this check because its looper is not the main
        // one.
        if (android.os.Looper.getMainLooper().equals(android.os.Looper.myLooper())) {
            // run in background (can't block UI thread)
            new Thread(() -> runShow(map, context, listener), "DDSShowDialog").start();
            return;
        }

        try {
            // Each entry is a URI string for DdsUriHandler.handleUri; the dialog is dropped when a
            // result is false, an empty list, or a list holding a false element, and any other
            // result lets it go on.
            final List cond = (List) map.get("cond");
            if (cond != null) {
                for (Object s : cond) {
                    // must evaluate conditions on a background thread!!!
                    final Object res = DdsUriHandler.handleUri(new URI((String) s), context);
                    if (res instanceof Boolean && !(Boolean) res) {
                        return;
                    }
                    if (res instanceof List) {
                        if (((List) res).size() == 0) {
                            return;
                        }
                        boolean allTrue = true;
                        for (Object v : (List) res) {
                            if (v instanceof Boolean && !(Boolean) v) {
                                allTrue = false;
                                break;
                            }
                        }
                        if (!allTrue) {
                            return;
                        }
                    }
                }
            }

            final CharSequence title = (CharSequence) map.get("title");
            final CharSequence msg = (CharSequence) map.get("msg");
            CharSequence cancel = (CharSequence) map.get("cancel");
            // Without a cancel label the generic cancel string is used, so the negative button is
            // always present.
            cancel = cancel != null ? cancel : context.getResources().getText(R.string.generic_verb_cancel);
            final CharSequence other1 = (CharSequence) map.get("other1");
            final CharSequence other2 = (CharSequence) map.get("other2");

            Bitmap bitmap = null;
            final Object img = map.get("image");
            if (img instanceof String) {
                final String imgstr = (String) img;
                // Only strings containing "://" are downloaded; if the download returns null, the
                // stream constructor throws and the catch below logs it, so no dialog appears.
                if (imgstr.contains("://")) {
                    final byte[] bytes = HttpUtils.getBytes(new URL(imgstr));
                    final ByteArrayInputStream baio = new ByteArrayInputStream(bytes);
                    final int maxDim = 2000;
                    bitmap = BitmapUtilities.decodeSampledStream(baio, maxDim, maxDim);
                    StreamUtils.closeQuietly(baio);
                }
            } else if (img instanceof byte[]) {
                final byte[] bytes = (byte[]) img;
                final ByteArrayInputStream baio = new ByteArrayInputStream(bytes);
                final int maxDim = 2000;
                bitmap = BitmapUtilities.decodeSampledStream(baio, maxDim, maxDim);
                StreamUtils.closeQuietly(baio);
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);

            if (title != null) {
                builder.setTitle(title);
            }
            if (msg != null) {
                builder.setMessage(msg);
            }
            if (bitmap != null) {
                builder.setIcon(new BitmapDrawable(context.getResources(), bitmap));
            }
            // other1 maps to the positive button with "action1", other2 to the neutral button with
            // "action2", and cancel to the negative button with "actionC".
            if (other1 != null) {
                builder.setPositiveButton(other1, new ActionClickListener("action1", map, context, listener));
            }
            if (other2 != null) {
                builder.setNeutralButton(other2, new ActionClickListener("action2", map, context, listener));
            }
            builder.setNegativeButton(cancel, new ActionClickListener("actionC", map, context, listener));
            // Only the show step runs on the main looper, since dialogs must be shown from the UI
            // thread.
            new Handler(Looper.getMainLooper()).post(() -> showBuilder(builder));
        } catch (final Exception e) {
            // Any failure, such as a wrong value type or a bad URI, is logged and the dialog is
            // skipped.
            final String emsg = e.getLocalizedMessage();
            Log.w("ShowDialog", emsg != null ? emsg : "");
        }
    }
}
