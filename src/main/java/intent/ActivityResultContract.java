package intent;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

/**
 * Turns an input into an intent for starting an activity and parses the activity's result.
 */
public abstract class ActivityResultContract
        extends androidx.activity.result.contract.ActivityResultContract<Object, Object> {
    /**
     * Create an intent that can be used to start an activity for result.
     */
    public abstract Intent createIntent(Context context, Object input);

    /**
     * Extract the result from the result delivered by the activity, an intent together with a
     * result code.
     */
    public abstract Object parseResult(int resultCode, Intent intent);

    /**
     * Returns a result that is available without starting an activity; null by default.
     */
    public SynchronousResult getSynchronousResult(Context context, Object input) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Null means no result is available without launching; subclasses override this to skip
        // the activity.
        return null;
    }
}
