/*
 * Session policy that lets each user property name through once per session and denies repeats.
 * reset clears both the seen names and the count. Frames of any other type are always allowed.
 */
package app.metrics;

import java.util.HashSet;
import java.util.Set;

public final class UserPropertyPolicy implements SessionPolicy {
    private final Set userProperties = new HashSet();
    /**
     * Always equals the set's size, since it grows only when a name is newly added. Example:
     * properties a, b, a give ALLOWED, ALLOWED, DENIED and a count of 2.
     */
    private int count = 0;

    public UserPropertyPolicy() {
    }

    @Override
    public final void reset() {
        this.userProperties.clear();
        this.count = 0;
    }

    @Override
    public final PolicyResult check(Frame frame) {
        if (frame.getType().equals(FrameType.USER_PROPERTY)) {
            NamedEvent property = (NamedEvent) frame.getPayload();
            // A property is sent once per session; the count tells how many were.
            if (!this.userProperties.add(property.name)) {
                return PolicyResult.DENIED;
            }
            this.count++;
        }

        return SessionPolicy.ALLOWED;
    }
}
