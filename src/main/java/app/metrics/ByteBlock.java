/*
 * bytes starts out null and is filled in by whoever uses the block.
 */
package app.metrics;

/**
 * One block of bytes for a LengthPrefixedCodec.
 */
final class ByteBlock {
    byte[] bytes;

    ByteBlock(byte unused) {
    }
}
