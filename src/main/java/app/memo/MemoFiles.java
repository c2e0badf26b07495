/*
 * Reads and writes a memo's metadata as JSON stored in chunks of its wav file, using the shared
 * serializer. Reading takes a bit mask: 1 loads the metadata chunk, 2 adds duration, file size,
 * sample rate and channel count from the audio, and 4 adds the bookmarks chunk, all merged into
 * one map. Writing puts the metadata and the bookmarks into separate chunks and stamps a format
 * version that readMetadataWithCallback compares on the next read. Files other than wav give null
 * on read and false on write.
 */
package app.memo;

import android.content.Context;

import com.dralavo.android.audiomemos.audio.WaveFile;

import app.crashreport.JsonConverter;
import app.crashreport.JsonUtils;

import app.util.NameCodec;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class MemoFiles {

  /**
   * Shared by every read and write so that bookmark types map to and from the fixed names in
   * BookmarkTypeMap.
   */
  public static final JsonConverter serializer = new BookmarkTypeMap();

  private static Map readMetadata(File file, int flags) throws IOException {
    // Missing files and files that are not wav give null without being opened.
    if (file == null || !file.exists()) return null;
    String extension = NameCodec.extension(file.getName()).toLowerCase(Locale.US);
    return extension.equals("wav") ? readMetadataFile(file, flags) : null;
  }

  public static BookmarkList loadBookmarks(Context context, Memo memo) throws IOException {
    return readBookmarks(memo.getFile(context));
  }

  public static BookmarkList readBookmarks(File file) throws IOException {
    // Flag 4 reads only the bookmarks chunk; a file without that chunk gives null.
    Map metadata = readMetadata(file, 4);
    if (metadata != null) {
      Object bookmarks = metadata.get("bookmarks");
      if (bookmarks instanceof BookmarkList) return (BookmarkList) bookmarks;
    }
    return null;
  }

  public static Map readMetadataFor(Context context, Memo memo) throws IOException {
    return readMetadata(memo.getFile(context), 2);
  }

  private static Map readMetadataFile(File file, int flags) throws IOException {
    Map savedMemo = null;
    if (file != null && file.exists()) {
      try (WaveFile audio = new WaveFile(file, false, null)) {
        if ((flags & 1) > 0) {
          Object metadata = readChunk(audio, 1095592294); // metadata chunk
          // The chunk may decode as a plain map or as a Memo object; a Memo is turned back into a
          // map with toMap.
          if (metadata instanceof Map) {
            savedMemo = (Map) metadata;
          } else if (metadata instanceof Memo) {
            savedMemo = ((Memo) metadata).toMap(serializer);
          }
        }
        if ((flags & 2) > 0) {
          // Audio properties are added even when no metadata chunk was found, so a wav without
          // saved metadata still yields a map.
          if (savedMemo == null) savedMemo = new HashMap();
          savedMemo.put("duration", audio.getDurationSeconds());
          savedMemo.put("fileSize", audio.getFile().length());
          savedMemo.put("sampleRate", audio.getFormat().sampleRate);
          savedMemo.put("numberOfChannels", audio.getFormat().channels);
        }
        if ((flags & 4) > 0) {
          Object bookmarks = readChunk(audio, 1095590508); // bookmarks chunk
          if (bookmarks instanceof BookmarkList) {
            if (savedMemo == null) savedMemo = new HashMap();
            savedMemo.put("bookmarks", bookmarks);
          }
        }
      }
    }
    return savedMemo;
  }

  public static Map readMetadataWithCallback(Context context, Memo memo, MemoCallback callback) throws IOException {
    Map metadata = readMetadata(memo.getFile(context), 3);
    if (callback != null && metadata != null) {
      // A version value that is not a String is ignored without calling back.
      try {
        String version = (String) metadata.get("AMFVersion");
        if (version != null) {
          // Version strings are compared as text, so "1.0.1" or "1.1.0" counts as newer than
          // "1.0.0".
          if (version.compareTo("1.0.0") > 0) {
            callback.onNewerVersion(memo);
          }
        }
      } catch (Exception e) {
      }
    }
    return metadata;
  }

  private static Object readChunk(WaveFile audio, int chunkID) throws IOException {
    byte[] buf = audio.readChunk(chunkID);
    if (buf == null) {
      return null;
    }
    // Chunk bytes are decoded as UTF-8 JSON, matching what writeChunk writes.
    return JsonUtils.fromJson(new String(buf, StandardCharsets.UTF_8), serializer);
  }

  // Without bookmarks in memory the map gets no 'bookmarks' entry, so the bookmarks
  // stored in the file are left as they are.
  public static boolean writeMemo(Context context, Memo memo) throws IOException {
    Map map = memo.toMap(serializer);
    // hasBookmarks checks only the strongly held list, so softly cached bookmarks that toMap
    // included are dropped here as well.
    if (!memo.hasBookmarks()) {
      map.remove("bookmarks");
    }
    return writeMetadata(memo.getFile(context), map);
  }

  public static boolean writeMetadata(File file, Map metadata) throws IOException {
    if (file == null || !file.exists()) return false;
    if (metadata != null) {
      // The caller's map is changed in place: its "class" entry is dropped, the version is
      // stamped, and the bookmarks are moved out to go into their own chunk.
      metadata.remove("class");
      metadata.put("AMFVersion", "1.0.0");
      BookmarkList bookmarks = (BookmarkList) metadata.get("bookmarks");
      metadata.remove("bookmarks");
      String extension = NameCodec.extension(file.getName()).toLowerCase(Locale.US);
      return extension.equals("wav") ? writeFile(file, metadata, bookmarks) : false;
    }
    return false;
  }

  public static boolean writeFile(File file, Map meta, BookmarkList bookmarks) throws IOException {
    if (file == null || !file.exists()) return false;

    // try-with-resources closes the file even when a chunk write throws, and the exception reaches
    // the caller.
    try (WaveFile audio = new WaveFile(file, true, null)) {
      writeChunk(audio, 1095592294, meta); // metadata chunk
      // Without bookmarks the chunk in the file is left untouched; an empty list is passed as null.
      if (bookmarks != null) {
        BookmarkList list = bookmarks.size() == 0 ? null : bookmarks;
        writeChunk(audio, 1095590508, list); // bookmarks chunk
      }
    }
    return true;
  }

  private static void writeChunk(WaveFile audio, int chunkId, Object content) throws IOException {
    // Null content removes the chunk.
    if (content == null) {
      audio.removeChunk(chunkId);
    } else {
      String json = JsonUtils.toJson(content, serializer);
      audio.writeChunk(chunkId, json.getBytes(StandardCharsets.UTF_8));
    }
  }
}
