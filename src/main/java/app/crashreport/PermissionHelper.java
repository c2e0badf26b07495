/*
 * Activity and permission helpers. ensurePermission answers at once when the permission is held;
 * otherwise it optionally shows a rationale dialog, then requests the permission with the fixed
 * request code 100. Pending callbacks wait in a static map keyed by permission until the host
 * forwards its result to onRequestPermissionsResult, which removes and calls them.
 */
package app.crashreport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dralavo.android.audiomemosfree.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PermissionHelper {
    /**
     * Unsupported types are logged and give null; component must not be null, because its class is
     * read for the message.
     */
    public static Activity getActivity(final Object component) {
        Activity activity = null;
        if (component instanceof Activity) {
            activity = (Activity) component;
        } else if (component instanceof Fragment) {
            activity = ((Fragment) component).getActivity();
        } else {
            Log.e("ActivityUtilities", "Activity or Fragment instance expected instead of " + String.valueOf(component.getClass()));
        }
        return activity;
    }

    public static boolean canHandleIntent(final Context context, final String intentName) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(intentName);
        // MATCH_DEFAULT_ONLY limits matches to activities that accept the default category; the
        // result is true when at least one does.
        final List<ResolveInfo> handlers = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        return handlers.size() > 0;
    }

    public static boolean hasPermission(final Context context, final String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Callbacks waiting for a permission result, keyed by permission name. An entry is removed
     * when its result arrives, so each callback gets one answer.
     */
    private static final Map pendingCallbacks = new HashMap();

    /**
     * c1 is called first, so when callbacks pile up, the earliest request is answered first.
     */
    private static void notifyBoth(final PermissionCallback c1, final PermissionCallback c2, final boolean granted) {
        c1.onResult(granted);
        c2.onResult(granted);
    }

    private static void onRationaleOk(final Activity activity, final String permission,
                                      final PermissionCallback callback, final DialogInterface dialog,
                                      final int which) {
        dialog.dismiss();
        requestPermission(activity, permission, callback);
    }

    public static boolean onRequestPermissionsResult(final int requestCode,
                                                     final String[] permissions, final int[] grantResults) {
        // Returns false for other request codes so the caller can handle them; true means the code
        // was 100 and matching callbacks ran.
        if (requestCode != 100) {
            return false;
        }
        for (int i = 0; i < permissions.length; i++) {
            // grantResults is read at the same index as its permission; an empty array leaves
            // every callback pending.
            final PermissionCallback callback = (PermissionCallback) pendingCallbacks.remove(permissions[i]);
            if (callback != null) {
                callback.onResult(grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
        }
        return true;
    }

    private static void requestPermission(final Activity activity, final String permission,
                                          final PermissionCallback callback) {
        if (callback != null) {
            // A second request for the same permission before its result chains onto the first,
            // e.g. A then B are stored as one wrapper that calls A, then B, with the same result.
            final PermissionCallback last = (PermissionCallback) pendingCallbacks.get(permission);
            pendingCallbacks.put(permission, last != null
                    ? (PermissionCallback) (granted) -> notifyBoth(last, callback, granted) : callback);
        }
        // A null callback registers nothing, but the request is still issued.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 100);
    }

    public static void ensurePermission(final Activity activity, final String permission,
                                        final String rationaleMessage, final PermissionCallback callback) {

        if (hasPermission(activity, permission)) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }

        // The rationale shows only when a message is given and the system says one is due;
        // otherwise the request goes out directly.
        if (rationaleMessage != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // need rationale
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setMessage(rationaleMessage);
            // Only an OK button is set; pressing it dismisses the dialog and then requests the
            // permission with the same callback.
            builder.setPositiveButton(R.string.generic_ok,
                    (dialog, which) -> onRationaleOk(activity, permission, callback, dialog, which));
            builder.create().show();
            return;
        }

        requestPermission(activity, permission, callback);
    }

    /**
     * Activity and Fragment dispatch as in getActivity; any other type is only logged.
     */
    public static void startActivityForResult(final Object component, final Intent intent, final int requestCode) {
        if (component instanceof Activity) {
            ((Activity) component).startActivityForResult(intent, requestCode);
        } else if (component instanceof Fragment) {
            ((Fragment) component).startActivityForResult(intent, requestCode);
        } else {
            // component must not be null here either, since its class is read for the message.
            Log.e("ActivityUtilities", "Activity or Fragment instance expected instead of " + String.valueOf(component.getClass()));
        }
    }
}
