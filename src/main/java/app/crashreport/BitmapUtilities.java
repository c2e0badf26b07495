package app.crashreport;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapUtilities {

    /**
     * Decodes the file scaled down to roughly the requested size, or returns null if the file
     * cannot be opened. The file is opened twice because the bounds pass uses up the first stream.
     */
    public static Bitmap decodeSampledFile(File file, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        try (FileInputStream is = new FileInputStream(file)) {
            // This pass only fills outWidth and outHeight; no pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
        } catch (IOException ioe) {
            return null;
        }
        try (FileInputStream is2 = new FileInputStream(file)) {
            // The same options object carries the first pass's dimensions into the sample size
            // calculation.
            options.inSampleSize = computeInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            options.inPurgeable = true; // Tell to gc that whether it needs free memory, the Bitmap can be cleared
            options.inInputShareable = true; // Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
            bitmap = BitmapFactory.decodeStream(is2, null, options);
        } catch (IOException ioe) { }
        return bitmap;
    }

    /**
     * The stream must support mark and reset, because it is read twice from the start.
     */
    public static Bitmap decodeSampledStream(InputStream is, int reqWidth, int reqHeight) {
        // Mark the stream so it can be read a second time.
        is.mark(Integer.MAX_VALUE);
        // Decode image size
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        try {
            // A failed reset is only logged, and decoding still goes ahead.
            is.reset();
        } catch (IOException e) {
            Log.e("BitmapUtilities", "Stream could not be reset, could not create bitmap");
        }
        options.inSampleSize = BitmapUtilities.computeInSampleSize(options,
                reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inPurgeable = true; // Tell to gc that whether it needs free memory, the Bitmap can be cleared
        options.inInputShareable = true; // Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
        return BitmapFactory.decodeStream(is, null, options);
    }

    /**
     * Divides the shorter side by its requested size and rounds down. Example: a 4000x3000 image
     * for 800x600 uses the height, so 3000 / 600 = 5. An image already within both limits gets 1.
     */
    private static int computeInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int divider = 1;
        if (height > reqHeight || width > reqWidth) {
            // Scale by the shorter side
            float size;
            float reqSize;
            if (width > height) {
                size = height;
                reqSize = reqHeight;
            } else {
                size = width;
                reqSize = reqWidth;
            }
            divider = (int) Math.round(Math.floor(size / reqSize));
        }
        return divider;
    }

}
