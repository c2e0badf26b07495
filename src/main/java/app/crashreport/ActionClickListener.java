/*
 * Button listener for map-driven dialogs: on click it runs the URI list stored under its action
 * key through DdsUriHandler.processUris, dismisses the dialog, then forwards the click to an
 * optional chained listener.
 */
package app.crashreport;

import android.content.Context;
import android.content.DialogInterface;

import java.util.List;
import java.util.Map;

class ActionClickListener implements DialogInterface.OnClickListener {
    final DialogInterface.OnClickListener listener;
    final Map values;
    final Context context;
    private final String action;

    public ActionClickListener(String action, Map values, Context context, DialogInterface.OnClickListener listener) {
        this.values = values;
        this.context = context;
        this.listener = listener;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // A missing key skips processing; a value that is not a List throws and is caught
            // below, so the dialog still closes.
            List uris = (List) values.get(action);
            if (uris != null) {
                DdsUriHandler.processUris(uris, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.dismiss();
        if (listener != null) {
            listener.onClick(dialog, which);
        }
    }
}
