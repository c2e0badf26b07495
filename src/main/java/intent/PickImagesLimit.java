package intent;

import android.os.Build;
import android.os.ext.SdkExtensions;
import android.provider.MediaStore;

public final class PickImagesLimit {
    public PickImagesLimit(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Returns the system picker's maximum image count, otherwise Integer.MAX_VALUE.
     */
    public final int getMaxLimit() {
        // The platform limit is read only where the system photo picker is available (the check of
        // ActivityResultContracts.PickVisualMedia, newer than this build's androidx.activity);
        // otherwise there is no limit.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2
                ? MediaStore.getPickImagesMaxLimit() : Integer.MAX_VALUE;
    }

    private PickImagesLimit() {}
}
