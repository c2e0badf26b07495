/*
 * Checks that the handler is a coroutine context element stored under the exception handler key.
 * It also checks that handling an exception returns quietly when no pre-handler is present.
 */
package app.crash;

import static org.junit.Assert.assertSame;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreHandlerUncaughtHandlerTest {
    @Test
    public void joinsACoroutineContextAsItsExceptionHandler() {
        PreHandlerUncaughtHandler handler = new PreHandlerUncaughtHandler();
        // Adding the handler to an empty context and reading it back by key returns the same
        // instance.
        assertSame(handler, EmptyCoroutineContext.INSTANCE.plus(handler).get(CoroutineExceptionHandler.Key));
        // No pre-handler on this VM: the exception is not forwarded and nothing throws.
        handler.handleException(EmptyCoroutineContext.INSTANCE, new IllegalStateException());
    }
}
