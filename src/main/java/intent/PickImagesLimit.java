package intent;

import android.provider.MediaStore;

import androidx.activity.result.contract.ActivityResultContracts;

public final class PickImagesLimit {
    public PickImagesLimit(v2.i_2 marker) {
        this();
    }

    /**
     * Returns the system picker's maximum image count, otherwise Integer.MAX_VALUE.
     */
    public final int getMaxLimit() {
        // The platform limit is read only when PickVisualMedia.a.e() holds; otherwise there is no
        // limit.
        return ActivityResultContracts.PickVisualMedia.a.e() ? MediaStore.getPickImagesMaxLimit() : Integer.MAX_VALUE;
    }

    private PickImagesLimit() {}
}
