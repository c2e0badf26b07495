package app.memo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void loadsResources() {
        assertEquals("Memos", RuntimeEnvironment.getApplication().getString(com.dralavo.android.audiomemosfree.R.string.app_name));
    }
}
