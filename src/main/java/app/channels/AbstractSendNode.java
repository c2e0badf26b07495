package app.channels;

import kotlinx.coroutines.internal.f0_2;

/**
 * Represents an offer attempt.
 */
public abstract class AbstractSendNode extends kotlinx.coroutines.internal.q_2 {
    public abstract f0_2 tryResume(kotlinx.coroutines.internal.o_2 condAdd);
    public abstract void resume();
    /**
     * A no-op unless a subclass overrides it.
     */
    public void onClosed() {}

    public abstract Object getValue();
}
