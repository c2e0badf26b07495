/*
 * A holder that cannot be built with no arguments: the only public constructor takes a Kotlin
 * DefaultConstructorMarker and forwards to the private one.
 */
package intent;

public final class IntentHolder {
    public IntentHolder(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this();
    }

    private IntentHolder() {}
}
