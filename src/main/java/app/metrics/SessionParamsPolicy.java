/*
 * Session policy that denies a session-properties frame when none of its keys is new. It records
 * seen names in one set, and reset empties that set. Frames of any other type are always allowed.
 */
package app.metrics;

import java.util.HashSet;
import java.util.Set;

public final class SessionParamsPolicy implements SessionPolicy {
    /**
     * Static, so every instance adds to and resets the same set; example: after keys a and b, a
     * frame with b and c is allowed and adds c.
     */
    protected static final Set paramNames = new HashSet();

    public SessionParamsPolicy() {
    }

    @Override
    public final void reset() {
        paramNames.clear();
    }

    @Override
    public final PolicyResult check(Frame frame) {
        if (frame.getType().equals(FrameType.SESSION_PROPERTIES_PARAMS)) {
            SessionPropertyEvent event = (SessionPropertyEvent) frame.getPayload();
            // A frame that brings no new param name repeats what this session already sent.
            if (!paramNames.addAll(event.sessionProperties.keySet())) {
                return PolicyResult.DENIED;
            }
        }

        return SessionPolicy.ALLOWED;
    }
}
