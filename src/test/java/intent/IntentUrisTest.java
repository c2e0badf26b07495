/*
 * Checks that IntentUris.getUris collects the data URI first and then the clip items' URIs, each
 * once, and that PickImagesLimit reports the platform's picker limit.
 */
package intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentUrisTest {
    private final IntentUris uris = new IntentUris(null);

    @Test
    public void collectsDataAndClipUrisOnceEachDataFirst() {
        Uri a = Uri.parse("content://x/a");
        Uri b = Uri.parse("content://x/b");
        Intent intent = new Intent().setData(a);
        ClipData clip = ClipData.newRawUri(null, b);
        clip.addItem(new ClipData.Item(a));
        clip.addItem(new ClipData.Item("text only"));
        intent.setClipData(clip);
        // a appears both as data and as a clip item but is listed once; the text-only item adds
        // nothing; the data URI comes first.
        assertEquals(List.of(a, b), uris.getUris(intent));
        // An intent without data or clip gives an empty list.
        assertTrue(uris.getUris(new Intent()).isEmpty());
    }

    @Test
    public void pickLimitIsThePlatformsWhereThePickerExists() {
        assertEquals(android.provider.MediaStore.getPickImagesMaxLimit(),
                new PickImagesLimit(null).getMaxLimit());
    }
}
