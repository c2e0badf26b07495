/*
 * Passes a value through when its bits under the mask give a positive result; otherwise returns 0.
 */
package app.crashreport;

class MaskLongFilter implements LongFilter
{
    public final long mask;
    final long value;

    MaskLongFilter(long l) {
        this.mask = l;
        this.value = l;
    }

    @Override
    public long apply(long input)
    {
        // Mask 0x8000000000000000L with input -1 gives a negative AND, so the result is 0.
        if ((input & this.mask) > 0L)
            return input;
        else
            return 0L;
    }
}
