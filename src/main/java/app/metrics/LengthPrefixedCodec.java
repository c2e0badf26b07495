/*
 * Codec that frames a byte block as a length header, then the bytes, then a two-byte trailer. A
 * header width of 1 writes the length as a short, and any other width writes it as an int. read
 * mirrors this layout, reading and discarding the trailer. It returns null for a null stream or a
 * zero length.
 */
package app.metrics;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LengthPrefixedCodec implements Codec {
    private int headerWidth;

    public LengthPrefixedCodec(int headerWidth) {
        this.headerWidth = headerWidth;
    }

    @Override
    public final void write(OutputStream outputStream, Object object) throws IOException {
        ByteBlock block = (ByteBlock)object;
        if (outputStream != null && block != null) {
            BinaryDataOutput dataStream = new BinaryDataOutput(this, outputStream);
            int length = block.bytes.length;
            // With width 1, read takes the header back as an unsigned two-byte value, so a block
            // longer than 65535 bytes cannot be recovered.
            if (this.headerWidth == 1) {
                dataStream.writeShort(length);
            } else {
                dataStream.writeInt(length);
            }

            dataStream.write(block.bytes);
            // Two zero bytes follow the data as a trailer; read consumes them with
            // readUnsignedShort and ignores the value.
            dataStream.writeShort(0);
            dataStream.flush();
        }
    }

    @Override
    public final Object read(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return null;
        } else {
            // This wrapper's close does nothing, so the caller's stream stays open after reading.
            DataInputStream dataStream = new NonClosingInputStream(this, inputStream);
            ByteBlock block = new ByteBlock((byte)0);
            int length = 0;
            if (headerWidth == 1) {
                // A 2-byte header is read as an unsigned value.
                length = dataStream.readUnsignedShort();
            }
            else {
                length = dataStream.readInt();
            }

            // A zero length counts as no block, so an empty block reads back as null and its
            // trailer stays unread in the stream.
            if (length == 0) {
                return null;
            }

            block.bytes = new byte[length];
            dataStream.readFully(block.bytes);
            dataStream.readUnsignedShort();
            return block;
        }
    }
}
