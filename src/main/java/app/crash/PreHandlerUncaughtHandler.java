/*
 * Forwards coroutine exceptions to the platform's uncaught-exception pre-handler, but only on API
 * levels 26 and 27 (O up to, but not including, P). The pre-handler getter on Thread is looked up
 * by reflection and cached in _preHandler. If the getter is missing, is not public static, or
 * returns no handler, handleException does nothing more.
 */
package app.crash;

import android.os.Build;

import kotlinx.coroutines.CoroutineExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import lombok.SneakyThrows;

/** A conditional pre handler for uncaught exceptions
 *
 *@see CoroutineExceptionHandler
 *
 */
public final class PreHandlerUncaughtHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    // Holds "this" until the lookup has run, then the found method or null.
    private volatile Object _preHandler = this;

    public PreHandlerUncaughtHandler() {
        // Registering under CoroutineExceptionHandler.Key lets a coroutine context find this
        // element as its exception handler.
        super(CoroutineExceptionHandler.Key);
    }

    private Method getPreHandler() {
        Object preHandler = _preHandler;
        // Any value other than the sentinel means the lookup has already run. A stored null
        // records that no usable method was found, so a failed lookup is not retried.
        if (preHandler != this) {
            return (Method) preHandler;
        }
        Method result = null;
        try {
            Method m = Thread.class.getDeclaredMethod(
                    "getUncaughtExceptionPreHandler");
            // Only a public static method is accepted, because it is later invoked with a null
            // receiver and no arguments.
            boolean valid = Modifier.isPublic(m.getModifiers())
                    && Modifier.isStatic(m.getModifiers());
            if (valid) {
                result = m;
            }
        } catch (Throwable _t) {
            //ignore
        }
        _preHandler = result;
        return result;
    }

    @Override
    @SneakyThrows({IllegalAccessException.class, InvocationTargetException.class})
    public void handleException(CoroutineContext source, Throwable throwable) {
        // SDK_INT 26 or 27 passes, while 25 and 28 both fail, so on every other level the
        // exception is not forwarded.
        boolean forwards = Build.VERSION_CODES.O <= Build.VERSION.SDK_INT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
        if (forwards) {
            Method s_getUncaughtExceptionPreHandler = getPreHandler();
            Object result = null;
            if (s_getUncaughtExceptionPreHandler != null) {
                // IllegalAccessException and InvocationTargetException from this call are rethrown
                // undeclared through SneakyThrows.
                result = s_getUncaughtExceptionPreHandler.invoke(null);
            }
            Thread.UncaughtExceptionHandler pre = null;
            // A null return or any non-handler object leaves pre null, so no handler is called.
            if (result instanceof Thread.UncaughtExceptionHandler) {
                pre = ((Thread.UncaughtExceptionHandler) result);
            }
            if (pre != null) {
                pre.uncaughtException(Thread.currentThread(), throwable);
            }
        }
    }
}
