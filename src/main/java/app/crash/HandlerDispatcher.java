/*
 * Base of a main-thread coroutine dispatcher that can also delay. The no-argument constructor is
 * private, so every subclass constructor must call the marker constructor, which chains to it.
 */
package app.crash;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class HandlerDispatcher extends MainCoroutineDispatcher implements Delay {
    // The marker argument only selects this public constructor.
    public HandlerDispatcher(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * Private, so subclasses must go through the marker constructor.
     */
    private HandlerDispatcher() {}
}
