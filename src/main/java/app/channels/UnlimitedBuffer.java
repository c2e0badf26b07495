/*
 * Channel that keeps all inherited offer and poll logic and reports its own buffer as always
 * empty.
 */
package app.channels;

public class UnlimitedBuffer extends AbstractChannel {

    public UnlimitedBuffer(kotlin.jvm.functions.Function1 onUndelivered) {
        super(onUndelivered);
    }

    @Override
    protected final boolean isBufferAlwaysEmpty() {
        return true;
    }

    @Override
    protected final boolean isBufferEmpty() {
        return true;
    }

}
