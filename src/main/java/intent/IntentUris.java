package intent;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

/**
 * Utilities for extracting all URIs provided by an intent
 */
public final class IntentUris {
    public IntentUris(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Collects the data URI and all clip data URIs of the intent, without duplicates.
     */
    public final List getUris(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "<this>");
        // A LinkedHashSet drops a data URI repeated in the clip data and keeps the data URI first.
        LinkedHashSet uris = new LinkedHashSet();
        Uri data = intent.getData();
        if (data != null) {
            uris.add(data);
        }

        ClipData clipData = intent.getClipData();
        if (clipData == null && uris.isEmpty()) {
            // With neither data nor clip data, the shared empty list is returned instead of a new list.
            return CollectionsKt.emptyList();
        } else {
            if (clipData != null) {
                int i = 0;

                for (int itemCount = clipData.getItemCount(); i < itemCount; ++i) {
                    Uri uri = clipData.getItemAt(i).getUri();
                    // Clip items holding only text or an intent have no URI and are skipped.
                    if (uri != null) {
                        uris.add(uri);
                    }
                }
            }

            return new ArrayList(uris);
        }
    }

    private IntentUris() {}
}
