/*
 * Reads and writes fixed-width integers in a byte array at a given offset, in little- or
 * big-endian order. The little-endian routines start at the highest byte (index + width - 1) and
 * walk down, so the most significant byte sits at the highest address. The big-endian ones walk up
 * from index. Only the array's own bounds checks apply.
 */
package app.crashreport;

public abstract class ByteCodec {

    public static int readIntLittleEndian(byte[] bytes, int index)
    {
        int i = index + 4 - 1;
        int result;
        // The top byte is left unmasked because its sign carries through the shift, while lower
        // bytes are masked with 0xFF so a negative byte cannot set high bits; bytes
        // {0x01,0x00,0x00,0x80} at index 0 read as 0x80000001.
        result = bytes[i--] << 24;
        result ^= (bytes[i--] & 0xFF) << 16;
        result ^= (bytes[i--] & 0xFF) << 8;
        result ^= bytes[i] & 0xFF;
        return result;
    }

    public static short readShortLittleEndian(byte[] bytes, int index)
    {
        short result;
        int i;
        i = index + 2 - 1;
        // The cast to short restores the sign of the high byte, so {0xFF,0xFF} reads as -1 (0xFF00
        // is -256 as a short, and XOR with 0xFF gives -1).
        result = (short) ((bytes[i--] & 0xFF) << 8);
        result = (short) (result ^ bytes[i] & 0xFF);
        return result;
    }

    public static int readIntBigEndian(byte[] bytes, int index)
    {
        int i;
        int result;
        i = index;
        result = bytes[i++] << 24;
        result ^= (bytes[i++] & 0xFF) << 16;
        result ^= (bytes[i++] & 0xFF) << 8;
        result ^= bytes[i] & 0xFF;
        return result;
    }

    public static long readLongLittleEndian(byte[] bytes, int index) {
        long result=0L;
        int i = index + 4 - 1;
        // Reads four bytes, as readIntLittleEndian does; the int produced by the shift
        // sign-extends when it is widened to long.
        result = bytes[i--] << 24;
        result ^= (bytes[i--] & 0xFF) << 16;
        result ^= (bytes[i--] & 0xFF) << 8;
        result ^= bytes[i] & 0xFF;
        return result;
    }

    public static void writeIntLittleEndian(int value, byte[] bytes, int index)
    {
        int i = index + 4 - 1;
        // The top byte goes to index + 3, so value 1 written at index 0 yields {1,0,0,0}.
        bytes[i--] = (byte)(value >> 24);
        bytes[i--] = (byte)(value >> 16);
        bytes[i--] = (byte)(value >> 8);
        bytes[i] = (byte)value;
    }

    public static void writeShortLittleEndian(short value, byte[] bytedestination, int index)
    {
        int i;
        i = index + 2 - 1;
        bytedestination[i--] = (byte)(value >> 8);
        bytedestination[i] = (byte)value;
    }

    public static void writeLongLittleEndian(long value, byte[] bytes, int index)
    {
        int i = index + 4 - 1;
        // Only the low 32 bits of the long are stored, matching the four-byte layout that
        // readLongLittleEndian reads.
        bytes[i--] = (byte)(value >> 24);
        bytes[i--] = (byte)(value >> 16);
        bytes[i--] = (byte)(value >> 8);
        bytes[i] = (byte)value;
    }

    public static void writeIntBigEndian(int value, byte [] bytes, int index)
    {
        int i;
        i = index;
        bytes[i++] = (byte)(value >> 24);
        bytes[i++] = (byte)(value >> 16);
        bytes[i++] = (byte)(value >> 8);
        bytes[i] = (byte)value;
    }

}
