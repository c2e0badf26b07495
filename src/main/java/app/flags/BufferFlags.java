/*
 * Bit flags for buffer kinds; ALL is BUFFERED | CONFLATED, which is 3.
 */
package app.flags;

public abstract class BufferFlags {
    public static int BUFFERED = (1);
    public static int CONFLATED = (2);
    public static int ALL = BUFFERED | CONFLATED;

    public static int flagsValue = 0;
}
