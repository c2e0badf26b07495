/*
 * Checks that a pid of -1 acts as unknown. It equals any pid with the same package and uid and
 * hashes alike. Two different known pids, or different uids, are unequal.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteUserInfoTest {
    @Test
    public void anUnknownPidMatchesAnyPidOfTheSamePackageAndUid() {
        RemoteUserInfoImpl known = new RemoteUserInfoImpl("a.b", 10, 1000);
        assertEquals(known, new RemoteUserInfoImpl("a.b", -1, 1000));
        assertEquals(known.hashCode(), new RemoteUserInfoImpl("a.b", -1, 1000).hashCode());
        assertNotEquals(known, new RemoteUserInfoImpl("a.b", 11, 1000));
        assertNotEquals(known, new RemoteUserInfoImpl("a.b", -1, 1001));
    }
}
