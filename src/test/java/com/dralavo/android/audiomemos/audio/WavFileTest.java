/*
 * Checks that WaveFile writes audio files other readers accept and reads them back unchanged.
 * record() writes PCM in three pieces with a flush between them, as the recorder does. Each test
 * then reopens the file to read it, or to add, grow, shrink and remove custom chunks. javaSoundPcm
 * checks every result again through javax.sound.sampled and the RIFF size field, so a file only
 * WaveFile itself can read still fails. The last test checks that FileCoordinator releases a file
 * after its operation throws, so that another thread can then use it.
 */
package com.dralavo.android.audiomemos.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.DataInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import app.crashreport.FileCoordinator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WavFileTest {
    /**
     * Two distinct chunk ids, shared by writeChunk, readChunk and removeChunk, so that one chunk's
     * size changes can be checked against the other chunk's contents.
     */
    private static final int META = 1095592294, MARKS = 1095590508; // 'AMif', 'AMbl'

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] pcm(int n) {
        byte[] b = new byte[n];
        // The i / 256 term keeps the pattern from repeating every 256 bytes, so a chunk or PCM
        // block shifted by a whole block still compares unequal; for example, i = 1 gives 7 while
        // i = 257 gives (byte) 1800 = 8.
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 7 + i / 256);
        return b;
    }

    /** Writes the PCM as the recorder does: several writes, a flush between, close at the end. */
    private File record(byte[] data) throws Exception {
        File file = new File(tmp.getRoot(), "memo.wav");
        AudioSettings format = new AudioSettings();
        format.sampleRate = 8000;
        // The flag is true wherever the file is changed and false where it is only read; a format
        // is given only when a new recording starts, and the first test expects the unset fields
        // to come out mono and 16-bit.
        WaveFile writer = new WaveFile(file, true, format);
        writer.write(data, 0, 1000);
        writer.write(data, 1000, 3000);
        writer.flush();
        // The last piece is everything after byte 4000: 12000 bytes for pcm(16000) and 4000 bytes
        // for pcm(8000), so the flush always falls mid-recording.
        writer.write(data, 4000, data.length - 4000);
        writer.close();
        return file;
    }

    /** Checks the file with javax.sound.sampled and returns its PCM. */
    private static byte[] javaSoundPcm(File file, int expectedLength) throws Exception {
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size at offset 4 must equal the file length minus the 8 bytes of the id and the
        // size field, so the header must have been rewritten after the last write and after every
        // chunk change.
        assertEquals(file.length() - 8, header.getInt(4));
        try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
            AudioFormat format = in.getFormat();
            assertEquals(8000f, format.getSampleRate(), 0f);
            assertEquals(1, format.getChannels());
            assertEquals(16, format.getSampleSizeInBits());
            // One mono 16-bit frame is 2 bytes, so 16000 bytes give 8000 frames, which is one
            // second at 8000 Hz.
            assertEquals(expectedLength / 2, in.getFrameLength());
            byte[] data = new byte[expectedLength];
            new DataInputStream(in).readFully(data);
            // End of stream right after the expected bytes shows that the data chunk's size covers
            // exactly the PCM, with no chunk or filler bytes read as audio.
            assertEquals(-1, in.read(new byte[2]));
            return data;
        }
    }

    @Test
    public void recordedFileIsValidWavAndReopensWithSameFormatAndPcm() throws Exception {
        byte[] data = pcm(16000);
        File file = record(data);
        // The file is exactly 4096 bytes longer than the PCM, so the header and the recorder's
        // reserved space take a fixed 4096 bytes.
        assertEquals(4096 + data.length, file.length());
        assertArrayEquals(data, javaSoundPcm(file, data.length));

        try (WaveFile reader = new WaveFile(file, false, null)) {
            // 16000 bytes / (8000 Hz × 2 bytes) = 1.0 s.
            assertEquals(1.0, reader.getDurationSeconds(), 1e-9);
            assertEquals(8000, reader.getFormat().sampleRate);
            assertEquals(1, reader.getFormat().channels);
            assertEquals(16, reader.getFormat().bitsPerSample);
            // The extra 10 bytes let the reads start at offset 4 and overrun, which checks that
            // read honours its offset and clamps its length.
            byte[] back = new byte[data.length + 10];
            assertEquals(6, reader.read(back, 4, 6));
            // Asking for the full length returns only the 15994 bytes left after the first 6, and
            // this lands right after them in back, so read stops at the end of the PCM.
            assertEquals(data.length - 6, reader.read(back, 10, data.length));
            assertArrayEquals(data, Arrays.copyOfRange(back, 4, 4 + data.length));
            reader.seekSeconds(0.5);
            assertEquals(0.5, reader.getPositionSeconds(), 1e-9);
        }
    }

    @Test
    public void customChunksWriteReadAndRemove() throws Exception {
        // 8000 bytes are 0.5 s at 8000 Hz; the duration is checked again after all the chunk
        // edits.
        byte[] data = pcm(8000);
        File file = record(data);
        byte[] meta = "{\"title\":\"first\"}".getBytes(StandardCharsets.UTF_8);
        byte[] longer = "{\"title\":\"a longer title, so the chunk grows\"}".getBytes(StandardCharsets.UTF_8);
        byte[] marks = pcm(5000); // over 4 KB, as bookmarks holding a picture
        // Each block opens and closes its own WaveFile, so every change must survive close and be
        // found by a fresh open.
        try (WaveFile audio = new WaveFile(file, true, null)) {
            audio.writeChunk(META, meta);
            audio.writeChunk(MARKS, marks);
        }
        try (WaveFile audio = new WaveFile(file, true, null)) {
            // grows the first chunk in place: the bookmarks chunk after it moves forward
            audio.writeChunk(META, longer);
        }
        try (WaveFile audio = new WaveFile(file, false, null)) {
            // Reading both chunks after the grow proves that the moved bookmarks chunk kept its
            // bytes and that the grown chunk is not cut off.
            assertArrayEquals(longer, audio.readChunk(META));
            assertArrayEquals(marks, audio.readChunk(MARKS));
        }
        try (WaveFile audio = new WaveFile(file, true, null)) {
            // shrinks by less than a filler chunk's header, then over an odd-sized filler, regrows
            audio.writeChunk(META, Arrays.copyOf(longer, 43));
            assertArrayEquals(marks, audio.readChunk(MARKS));
            audio.writeChunk(META, Arrays.copyOf(longer, 20));
            audio.writeChunk(META, longer);
            assertArrayEquals(marks, audio.readChunk(MARKS));
        }
        try (WaveFile audio = new WaveFile(file, true, null)) {
            // shrinks it again, leaving a filler chunk, then removes the bookmarks
            audio.writeChunk(META, meta);
            audio.removeChunk(MARKS);
        }
        try (WaveFile audio = new WaveFile(file, false, null)) {
            assertArrayEquals(meta, audio.readChunk(META));
            // A removed chunk reads back as null, not as an empty array.
            assertNull(audio.readChunk(MARKS));
            // The duration is still 8000 / 16000 = 0.5 s, so the chunk edits never changed the
            // data chunk's size.
            assertEquals(0.5, audio.getDurationSeconds(), 1e-9);
        }
        assertArrayEquals(data, javaSoundPcm(file, data.length));
    }

    @Test(timeout = 60000)
    public void chunkWrittenWhileRecordingKeepsBothPcmAndChunk() throws Exception {
        byte[] data = pcm(8000);
        byte[] meta = "{\"title\":\"rec\"}".getBytes(StandardCharsets.UTF_8);
        File file = new File(tmp.getRoot(), "memo.wav");
        AudioSettings format = new AudioSettings();
        format.sampleRate = 8000;
        // The recorder stays open across the chunk write below and is closed only after the rest
        // of the PCM.
        WaveFile recorder = new WaveFile(file, true, format);
        recorder.write(data, 0, 3000);
        // the recorder's file is asked to let go while the memo is saved, then reopens by itself
        try (WaveFile audio = new WaveFile(file, true, null)) {
            audio.writeChunk(META, meta);
        }
        // The remaining 5000 bytes go in after the chunk was added, and both parts must come out
        // contiguous and in order.
        recorder.write(data, 3000, data.length - 3000);
        recorder.close();
        try (WaveFile audio = new WaveFile(file, false, null)) {
            assertArrayEquals(meta, audio.readChunk(META));
        }
        assertArrayEquals(data, javaSoundPcm(file, data.length));
    }

    @Test
    public void fileIsFreeAgainAfterAnOperationThrows() throws Exception {
        File file = tmp.newFile();
        // The operation's own exception must reach the caller unchanged, and the write that
        // follows on another thread proves that the file was released.
        assertThrows(IllegalArgumentException.class, () -> new FileCoordinator(null).write(file, f -> {
            throw new IllegalArgumentException();
        }));
        // another thread then gets the file
        assertEquals("done", Executors.newSingleThreadExecutor()
                .submit(() -> new FileCoordinator(null).write(file, f -> "done")).get(10, TimeUnit.SECONDS));
    }
}
