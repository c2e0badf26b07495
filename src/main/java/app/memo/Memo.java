/*
 * Holds one audio memo's metadata (title, dates, tags, star, reminder, volume, audio properties
 * and bookmarks) and keeps it in step with its backing file through MemoFiles. Setters for
 * user-edited fields go through markDirty, which sets unsavedChanges and notifies observers, while
 * audio properties and the file location only call setDirty. reloadFromFile and saveToFile record
 * the file's modification time and clear the flag, so reloadIfChanged never overwrites pending
 * edits. Bookmarks are loaded lazily on a background thread, held strongly while edited, and moved
 * to a SoftReference once saved so the list can be reclaimed and loaded again.
 */
package app.memo;

import android.content.Context;

import com.dralavo.android.audiomemosfree.R;

import app.crashreport.FileCoordinator;
import app.crashreport.FileOperations;
import app.crashreport.FormatUtils;
import app.crashreport.JsonConverter;
import app.crashreport.MapConvertible;
import app.crashreport.StorageFiles;

import app.util.NameCodec;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Container for all information related to a single audio file.
 * <p>
 * fileName and storageType are not serialized.
 */
public class Memo extends Observable implements ChangeListener, MapConvertible {
  /**
   * Lowercase extensions matched by AUDIO_FILE_FILTER; wav is the only one MemoFiles reads or
   * writes metadata for.
   */
  public static final String[] SUPPORTED_EXTENSIONS = {"wav", "m4a", "mp3"};
  public static final FilenameFilter AUDIO_FILE_FILTER =
          (dir, name) -> isAudioFile(dir, name);
  public static final Comparator BY_NAME = new TitleComparator();
  public static final Comparator BY_DATE = (Comparator<Memo>) (o1, o2) -> compareByDate(o1, o2);
  public static final Comparator BY_REMINDER_DATE = (Comparator<Memo>) (o1, o2) -> compareByReminderDate(o1, o2);

  /**
   * Created once from the first context passed to getFormattedDateTime and then shared by every
   * memo.
   */
  private static DateFormat dateFormat;
  private static DateFormat timeFormat;

  private int channelCount;
  /**
   * Modification time recorded at the last load or save; reloadIfChanged compares the file's
   * current time against it.
   */
  private long fileModified;
  private long uuidSeed; // used to cache a fraction of UUID
  private boolean unsavedChanges; // true while changes are not saved to the file
  private boolean pendingRename; // title changed while the file exists; file is renamed on save

  private String uid; // unique string identifier
  private String title; // the file is renamed to match on save
  private Date date;
  private String formattedDate; // cached formatted date
  /**
   * Stays 0 or 1 for any non-negative value passed to setStar.
   */
  private int star;
  private Date reminderDate;
  private boolean reminderActive;
  private double duration;
  private boolean downloaded;
  private double volume;

  /**
   * peekBookmarks prefers this strong field over the soft cache below, so a list that is being
   * edited is found first.
   */
  private BookmarkList bookmarks;
  /**
   * Set only while readBookmarks fills the list, so onChanged ignores those notifications and the
   * load does not count as an edit.
   */
  private boolean loadingBookmarks;
  private SoftReference bookmarksCache;
  private final TagList tags = new TagList();

  private double sampleRate;
  private long fileSize;

  private String fileName; // file name only, without path
  /**
   * 0 means no file, 1 the internal files directory, and any other value the external app
   * directory, as resolved by getFile.
   */
  private int storageType;

  /// Statics

  public static File storageDirectory(Context context, boolean external) {
    return StorageFiles.getPreferredFilesDir(context, external);
  }

  /**
   * Replaces each $-code in text with the current time formatted by Android's DateFormat. Longer
   * codes are replaced before their prefixes ($MMMM before $MMM before $M, and $EEEE before $E);
   * otherwise "$MMMM" would become the month number followed by "MMM". $h follows the device's
   * 24-hour setting and falls back to 12-hour when context is null.
   */
  public static String expandDatePlaceholders(Context context, String text) {
    Date now = new Date();
    return text
            .replace("$y", android.text.format.DateFormat.format("yyyy", now))
            .replace("$MMMM", android.text.format.DateFormat.format("MMMM", now))
            .replace("$MMM", android.text.format.DateFormat.format("MMM", now))
            .replace("$M", android.text.format.DateFormat.format("MM", now))
            .replace("$h", context != null && android.text.format.DateFormat.is24HourFormat(context)
                    ? android.text.format.DateFormat.format("kk", now)
                    : android.text.format.DateFormat.format("hh", now))
            .replace("$H", android.text.format.DateFormat.format("kk", now))
            .replace("$K", android.text.format.DateFormat.format("hh", now))
            .replace("$a", android.text.format.DateFormat.format("a", now))
            .replace("$m", android.text.format.DateFormat.format("mm", now))
            .replace("$s", android.text.format.DateFormat.format("ss", now))
            .replace("$EEEE", android.text.format.DateFormat.format("EEEE", now))
            .replace("$E", android.text.format.DateFormat.format("EEE", now))
            .replace("$d", android.text.format.DateFormat.format("dd", now));
  }

  /**
   * Lowercases with Locale.US so the match does not depend on the device locale.
   */
  private static boolean isAudioFile(File dir, String name) {
    String ext = name.toLowerCase(Locale.US);
    return NameCodec.contains(ext, SUPPORTED_EXTENSIONS);
  }

  private static int compareByDate(Memo o1, Memo o2) {
    // Negated so the newest memo sorts first: a memo from today compared with one from last week
    // gives a negative value.
    return (-o1.getDate().compareTo(o2.getDate()));
  }

  private static int compareByReminderDate(Memo o1, Memo o2) {
    // Memos without a reminder date come after those with one.
    if (o1.getReminderDate() == null || o2.getReminderDate() == null) {
      // Boolean.compare(false, true) is -1, so a memo with a reminder date comes before one
      // without; two memos without one compare equal.
      return Boolean.compare(o1.getReminderDate() == null, o2.getReminderDate() == null);
    }
    return (-o1.getReminderDate().compareTo(o2.getReminderDate()));
  }

  /// End of statics

  public Memo() {
    // The cast selects the Context constructor; a bare null would be ambiguous with Memo(Map).
    this((Context) null);
  }

  private Object tryRename(String title, final File dstFile, final File srcFile) {
    // Renames only if the title is still the one the rename was started for. A title changed in
    // the meantime gives FALSE, so renameFile keeps the old file name and the rename stays
    // pending.
    return Objects.equals(title, getTitle()) ? FileOperations.rename(srcFile, dstFile) : Boolean.FALSE;
  }

  private void loadBookmarksInBackground(Context context) {
    readBookmarks(context);
  }

  /**
   * Loads audio properties of the current file.
   */
  private void loadMetadata(Context context) {
    try {
      // Reads only the audio properties; their setters use setDirty, so this never marks unsaved
      // changes.
      applyMetadata(MemoFiles.readMetadataFor(context, this));
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * If loading fails or yields nothing, the current state stays as it is. Bookmarks already held
   * strongly join the loaded ones in position order, so edits made while loading are kept.
   */
  private void readBookmarks(Context context) {
    BookmarkList bookmarks = null;
    try {
      bookmarks = MemoFiles.loadBookmarks(context, this);
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (bookmarks != null) {
      synchronized (this) {
        boolean haveContent = this.bookmarks != null;
        if (haveContent) for (Bookmark bookmark : this.bookmarks) bookmarks.add(bookmark);
        // The flag stays set across setBookmarks so that the clear and add notifications reach
        // onChanged without marking the memo dirty or promoting a cached list.
        this.loadingBookmarks = true;
        setBookmarks(bookmarks);
        this.loadingBookmarks = false;
        if (!haveContent) {
          // no bookmarks were held in memory, keep the loaded ones softly referenced
          softenBookmarks();
        }
      }
    }
  }

  /**
   * Moves the strong list into a SoftReference so the garbage collector may reclaim it. Once it is
   * reclaimed, peekBookmarks returns null and getBookmarks loads the bookmarks from the file
   * again.
   */
  private synchronized void softenBookmarks() {
    if (bookmarks != null) {
      bookmarksCache = new SoftReference(bookmarks);
      bookmarks = null;
    }
  }

  public static Memo create(Context context) {
    return new Memo(context);
  }

  /**
   * Creates a memo for an existing file and loads its metadata.
   */
  public static Memo load(Context context, String fileName, int storageType, MemoCallback callback) {
    Memo memo = new Memo(context);
    // The title starts as the file name without its extension and the date as the file's
    // modification time; metadata read by reloadFromFile replaces both when the file holds them.
    memo.setTitle(NameCodec.stripExtension(fileName));
    memo.setFileName(fileName);
    memo.setStorageType(storageType);
    // set date from file time, until loaded from file
    File file = memo.getFile(context);
    if (file != null) {
      memo.setDate(new Date(file.lastModified()));
    } else {
      memo.setDate(new Date());
    }
    // Ends with markDirty(false) when the read does not throw, so the setters above do not leave
    // unsaved changes behind.
    memo.reloadFromFile(context, callback);
    return memo;
  }

  /**
   * @param order 0 - by date, 1 - by name, 2 - by reminder date
   */
  public static Comparator getComparator(int order) {
    Comparator comp;
    switch (order) {
      case 0:
        comp = BY_DATE;
        break;
      case 1:
        comp = BY_NAME;
        break;
      case 2:
        comp = BY_REMINDER_DATE;
        break;
      default:
        // Any other order value gives null.
        comp = null;
        break;
    }
    return comp;
  }

  /**
   * Returns bookmarks held in memory or softly cached, without loading them.
   */
  private synchronized BookmarkList peekBookmarks() {
    if (bookmarks != null) {
      return bookmarks;
    } else if (bookmarksCache != null) {
      // get returns null once the collector has cleared the reference.
      return (BookmarkList) bookmarksCache.get();
    } else {
      return null;
    }
  }

  /// Getters and setters

  public synchronized long getFileSize() {
    return fileSize;
  }

  public synchronized void setTags(Collection tags) {
    // The clear and addAll below also notify onChanged through the tags listener registered in the
    // constructor.
    if (Objects.equals(this.tags, tags)) return;
    this.tags.clear();
    this.tags.addAll(tags);
    markDirty(true);
  }

  public String getExtension() {
    // Returns "-" both when there is no file name and when the name has no extension.
    if (getFileName() == null) return "-";

    String ext = NameCodec.extension(getFileName()).toLowerCase(Locale.US);
    if (ext.length() == 0) return "-";
    return ext;
  }

  protected synchronized void setTitle(String title) {
    if (Objects.equals(this.title, title)) return;
    this.title = title;
    markDirty(true);
  }

  /**
   * Parses uid on each call, so uid must be in UUID form; for a memo built by the constructor the
   * result equals uuidSeed.
   */
  public synchronized long getUuidLeastBits() {    // return only a part of full UUID
    return UUID.fromString(this.uid).getLeastSignificantBits();
  }

  public synchronized void setTitleForFile(String title, Context context) {
    if (Objects.equals(this.title, title)) return;
    setTitle(title);
    // A rename is queued only when the file exists; saveToFile performs it before writing the
    // metadata.
    if (context != null && fileExists(context)) {
      pendingRename = true;
    }
  }

  protected synchronized long getUuidSeed() {
    return uuidSeed;
  }

  public synchronized void applyMetadata(Map data) {
    // Null data is ignored.
    if (data == null) return;
    // Keys are applied in order, and any bad value, such as a star that is not a Number, ends the
    // sequence at that key: earlier keys stay applied and later ones are skipped. Numeric flags
    // count as true when greater than zero, matching the 1 or 0 written by toMap.
    try {
      if (data.containsKey("uid")) setUid((String) data.get("uid"));
      if (data.containsKey("title")) setTitle((String) data.get("title"));
      if (data.containsKey("date")) setDate((Date) data.get("date"));
      if (data.containsKey("tags")) setTags(TagList.parseTags((String) data.get("tags")));
      if (data.containsKey("star")) setStar(((Number) data.get("star")).intValue());
      if (data.containsKey("reminderDate")) setReminderDate((Date) data.get("reminderDate"));
      if (data.containsKey("reminderActive")) setReminderActive(((Number) data.get("reminderActive")).intValue() > 0);
      if (data.containsKey("downloaded")) setDownloaded(((Number) data.get("downloaded")).intValue() > 0);
      if (data.containsKey("volume")) setVolume(((Number) data.get("volume")).doubleValue());
      if (data.containsKey("bookmarks")) setBookmarks((BookmarkList) data.get("bookmarks"));
      // From here on the keys come from the audio itself, and their setters use setDirty, not
      // markDirty.
      if (data.containsKey("duration")) setDuration(((Number) data.get("duration")).doubleValue());
      if (data.containsKey("fileSize")) setFileSize(((Number) data.get("fileSize")).longValue());
      if (data.containsKey("sampleRate")) setSampleRate(((Number) data.get("sampleRate")).doubleValue());
      if (data.containsKey("numberOfChannels")) setChannelCount(((Number) data.get("numberOfChannels")).intValue());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public synchronized int getChannelCount() {
    return channelCount;
  }

  public synchronized void setVolume(double volume) {
    if (this.volume == volume) return;
    this.volume = volume;
    markDirty(true);
  }

  /**
   * @return 0 - low, 1 - medium, 2 - high quality
   */
  public int getQuality() {
    double rate;
    synchronized (this) {
      rate = sampleRate;
      // Thresholds match setQuality: 11025 gives 0, 16000 gives 1, and 44100 gives 2, as does any
      // rate above 22050.
      if (rate <= 11025) return 0;
      if (rate <= 22050) return 1;
    }
    return 2;
  }

  /**
   * Renames the backing file after the given title.
   */
  protected void renameFile(String title, Context context) {
    // the current file gives the extension and folder
    File srcFile = getFile(context);
    String extension = NameCodec.extension(srcFile.getName());
    File dstFolder = srcFile.getParentFile();
    // A file without a parent folder gives an empty folder string for uniqueFile.
    String folder = dstFolder != null ? dstFolder.getPath() : "";
    String fileName = FormatUtils.uniqueFile(folder, FormatUtils.sanitizeFileName(title), extension);

    File dstFile = new File(dstFolder, fileName);
    FileCoordinator coord = new FileCoordinator(null);
    Boolean success = null;
    try {
      // The rename runs inside FileCoordinator.write on the source file, and the callback's result
      // comes back as a Boolean; an IOException leaves success null.
      success = (Boolean) coord.write(srcFile, file -> tryRename(title, dstFile, file));
    } catch (IOException e) {
      e.printStackTrace();
    }
    // only a completed rename updates the file name
    if (success != null && success) {
      setFileName(fileName);
      // A failed rename leaves pendingRename set, so the next saveToFile tries again.
      pendingRename = false;
    }
  }

  public String getQualityLabel(Context context) {
    // Labels come from string resources, chosen by the index from getQuality.
    switch (getQuality()) {
      case 0:
        return (String) context.getResources().getText(R.string.memo_details_quality_low);
      case 1:
        return (String) context.getResources().getText(R.string.memo_details_quality_medium);
      case 2:
        return (String) context.getResources().getText(R.string.memo_details_quality_high);
      default:
        return "";
    }
  }

  public void syncInBackground(final Context context) {
    // Each call starts a new thread that reads the audio properties from the file.
    Thread thread = new Thread(() -> loadMetadata(context));
    if (title != null) {
      thread.setName("MemoSync[" + title + "]");
    }
    thread.start();
  }

  public synchronized Date getReminderDate() {
    return reminderDate;
  }

  public String getUid() {
    return uid;
  }

  public synchronized double getSampleRate() {
    return sampleRate;
  }

  public synchronized int getStar() {
    return star;
  }

  public synchronized int getStorageType() {
    return storageType;
  }

  public synchronized TagList getTags() {
    return tags;
  }

  public synchronized String getTitle() {
    return title;
  }

  public synchronized double getVolume() {
    return volume;
  }

  protected synchronized boolean hasBookmarks() {
    return bookmarks != null;
  }

  protected synchronized boolean hasDirtyFlag() {
    return unsavedChanges; // logical dirty flag, file data was modified
  }

  public boolean isReminderActive() {
    return reminderActive;
  }

  public synchronized boolean isDownloaded() {
    return downloaded;
  }

  /**
   * Replaces in-memory metadata with the content stored in the file.
   */
  protected void reloadFromFile(Context context, MemoCallback callback) {
    try {
      // Flags 3 read the metadata chunk and the audio properties together; the callback is told
      // when the file was written by a newer format version.
      applyMetadata(MemoFiles.readMetadataWithCallback(context, this, callback));
      // update bookmarks from file if they are already held
      if (peekBookmarks() != null) setBookmarks(MemoFiles.loadBookmarks(context, this));
      // setFileModified marks the memo dirty when the time changes, so markDirty(false) must come
      // after it to leave the memo clean.
      setFileModified(getFile(context).lastModified());
      markDirty(false);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  protected void reloadIfChanged(Context context, MemoCallback callback) {
    File file = getFile(context);
    // Skipped while unsaved changes exist, so a file changed elsewhere never overwrites local
    // edits. Otherwise it reloads only when the modification time differs from the one recorded at
    // the last load or save.
    if (!hasDirtyFlag() && file != null && file.lastModified() != getFileModified()) {
      reloadFromFile(context, callback);
    }
  }

  /**
   * Overridden to run synchronized on this memo.
   */
  @Override
  public synchronized void setDirty(boolean dirty) {
    super.setDirty(dirty);
  }

  @Override
  public synchronized Map toMap(JsonConverter serializer) {
    // Booleans are written as 1 or 0 and tags as one joined string, the forms applyMetadata reads
    // back.
    Map map = serializer.createEnvelope(this);
    map.put("uid", getUid());
    map.put("title", getTitle());
    map.put("date", getDate());
    map.put("tags", TagList.joinTags(getTags()));
    map.put("star", getStar());
    map.put("reminderDate", getReminderDate());
    map.put("reminderActive", isReminderActive() ? 1 : 0);
    map.put("downloaded", isDownloaded() ? 1 : 0);
    map.put("volume", getVolume());
    // Only bookmarks already in memory or in the soft cache are included; this never starts a
    // load.
    BookmarkList bookmarks = peekBookmarks();
    if (bookmarks != null) map.put("bookmarks", bookmarks);

    return map;
  }

  protected void saveToFile(Context context) {
    try {
      // The rename comes first so that getFile, and with it writeMemo, points at the renamed file.
      if (pendingRename) renameFile(getTitle(), context);
      if (MemoFiles.writeMemo(context, this)) {
        // The time and the clean state are recorded only when the write reports success, in the
        // same order as in reloadFromFile.
        setFileModified(getFile(context).lastModified());
        markDirty(false);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Replaces the bookmark list content. Synchronized for bookmarks loading.
   */
  public synchronized void setBookmarks(Collection bookmarks) { // also called from the loading thread
    // The existing list object is refilled rather than replaced, so a list handed out by
    // getBookmarks sees the new content. A new list is registered with this memo as listener and
    // held strongly.
    BookmarkList list = peekBookmarks();
    if (list == null) {
      list = new BookmarkList();
      list.addListener(this);
      this.bookmarks = list;
    }
    list.clear();
    // Null input leaves the list empty.
    if (bookmarks != null) list.addAll(bookmarks);
  }

  public synchronized void setDate(Date date) {
    if (Objects.equals(this.date, date)) return;
    this.date = date;
    // Clears the cached string so that getFormattedDateTime formats the new date.
    this.formattedDate = null;
    markDirty(true);
  }

  public synchronized void setDuration(double v) {
    if (duration == v) return;
    duration = v;
    // Audio properties use setDirty, not markDirty. They notify observers without setting
    // unsavedChanges, so they never block reloadIfChanged.
    setDirty(true);
  }

  @Override
  public void onChanged(ObservableList list, Collection items, int change) {
    // Tag changes always count as edits.
    if (list == tags) {
      markDirty(true);
    } else if (list instanceof BookmarkList) {
      if (loadingBookmarks) {
        return;
      }
      // Editing a softly cached list makes it strongly held, so the edit cannot be lost to the
      // collector before it is saved; saving softens it again through markDirty(false).
      if (bookmarks == null) {
        bookmarks = peekBookmarks();
        // a softly cached list becomes strongly referenced again
        if (bookmarks != null) bookmarksCache = null;
      }
      markDirty(true);
    }
  }

  public synchronized void setFile(File file, Context context) {
    if (file != null) {
      // The storage type is 1 when the file sits directly in the internal files directory and 2
      // for any other folder; a null file clears both the name and the type.
      String filePath = file.getAbsolutePath();
      String name = NameCodec.fileName(filePath);
      String path = NameCodec.parentPath(filePath);
      String internalPath = StorageFiles.getInternalFilesDir(context).getAbsolutePath();
      boolean internal = NameCodec.isSameDirectory(path, internalPath);
      setFileLocation(name, internal ? 1 : 2);
    } else {
      setFileName(null);
      setStorageType(0);
    }
  }

  protected synchronized void markDirty(boolean changes) {
    // Only true notifies observers; false notifies no one and releases the bookmarks to the soft
    // cache.
    unsavedChanges = changes;
    if(unsavedChanges) {
      setDirty(true);
    } else {
      // saved state: bookmarks may be released
      softenBookmarks();
    }
  }

  protected synchronized void setFileModified(long value) {
    if (fileModified == value) return;
    fileModified = value;
    markDirty(true);
  }

  /**
   * Bookmarks are kept in a chunk of the wav file, so only wav memos can hold them.
   */
  public boolean supportsBookmarks() {
    return getExtension().equals("wav");
  }

  public boolean hasDuration() {
    return getDuration() > 0;
  }

  public synchronized void setFileName(String name) {
    if (Objects.equals(fileName, name)) return;
    fileName = name;
    // The file location is not user data, so it uses setDirty and leaves unsavedChanges alone.
    setDirty(true);
  }

  /**
   * Deletes the backing file; the trashcan preference is passed along.
   */
  public void deleteFile(Context context) {
    // Nothing happens when no file can be resolved; the trashcan preference decides how
    // StorageFiles deletes it.
    File file = getFile(context);
    if (file != null) {
      StorageFiles.deleteFiles(file, PreferencesStore.getInstance().isUseTrashcan());
    }
  }

  public synchronized void setFileLocation(String name, int type) {
    // Setting the name and the type together sends a single notification instead of two.
    if (Objects.equals(fileName, name) && type == storageType) return;
    fileName = name;
    storageType = type;
    setDirty(true);
  }

  public boolean fileExists(Context context) {
    File file = getFile(context);
    return file != null && file.exists();
  }

  public synchronized void setFileSize(long size) {
    if (fileSize == size) return;
    fileSize = size;
    setDirty(true);
  }

  /**
   * Returns the bookmarks. When none are held, starts loading them in background
   * and returns an empty list meanwhile.
   */
  public synchronized BookmarkList getBookmarks(Context context) {
    // The empty placeholder is kept only softly in bookmarksCache, and readBookmarks later fills
    // that same list through setBookmarks, so callers holding it see the loaded bookmarks. While
    // the placeholder stays cached, further calls return it instead of starting another load.
    BookmarkList bookmarks = peekBookmarks();
    if (bookmarks == null) {
      Thread thread = new Thread(() -> loadBookmarksInBackground(context));
      thread.setName("BookmarkLoading[" + this.title + "]");
      thread.start();
      bookmarks = new BookmarkList();
      bookmarks.addListener(this); // listener should be notified about loaded bookmarks
      this.bookmarksCache = new SoftReference(bookmarks);
    }
    return bookmarks;
  }

  protected synchronized void setUuidSeed(long uuidSeed) {
    this.uuidSeed = uuidSeed;
  }

  public synchronized void setChannelCount(int channelCount) {
    if (channelCount == this.channelCount) return;
    this.channelCount = channelCount;
    setDirty(true);
  }

  public synchronized Date getDate() {
    return date;
  }

  /**
   * Sets the sample rate from a quality index (0 - low, 1 - medium, 2 - high).
   */
  public synchronized void setQuality(int index) {
    // Other indexes leave the sample rate unchanged; each rate set here maps back to the same
    // index in getQuality.
    switch (index) {
      case 0:
        setSampleRate(11025);
        break;
      case 1:
        setSampleRate(22050);
        break;
      case 2:
        setSampleRate(44100);
        break;
    }
  }

  /**
   * Date and time formatted with the locale's formats, formatted once and cached.
   */
  public synchronized String getFormattedDateTime(Context context) {
    if (formattedDate == null) {
      if (dateFormat == null) {
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
      }
      if (timeFormat == null) {
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
      }
      formattedDate = dateFormat.format(date) + " " + timeFormat.format(date);
    }
    return formattedDate;
  }

  public void setReminderActive(boolean value) {
    if (reminderActive == value) return;
    reminderActive = value;
    markDirty(true);
  }

  public String buildExportPath(String extension, Context context) {
    // Resolves the folder the same way as getFile, and returns null when there is no storage or
    // the folder is unavailable.
    if (storageType == 0) return null;
    File folder = storageType == 1 ? StorageFiles.getInternalFilesDir(context)
            : StorageFiles.getExternalAppDir(context);
    if (folder == null) return null;
    String fileName = FormatUtils.sanitizeFileName(getTitle());
    String filePath = FormatUtils.uniqueFile(folder.getAbsolutePath(), fileName, extension);
    // The extension is appended after uniqueFile, and only when it is non-empty.
    if (extension.length() > 0) filePath += "." + extension;
    return filePath;
  }

  public synchronized void setReminderDate(Date value) {
    if (Objects.equals(reminderDate, value)) return;
    reminderDate = value;
    markDirty(true);
  }

  public synchronized double getDuration() {
    return duration;
  }

  protected synchronized void setUid(String value) {
    // Unlike the other setters there is no equality check, so every call marks the memo dirty.
    uid = value;
    markDirty(true);
  }

  public synchronized void setSampleRate(double sampleRate) {
    if (sampleRate == this.sampleRate) return;
    this.sampleRate = sampleRate;
    setDirty(true);
  }

  public synchronized File getFile(Context context) {
    // Null when there is no name, when the storage type is 0, or when the chosen folder is
    // unavailable.
    if (fileName == null || storageType == 0) return null;
    File folder = storageType == 1 ? StorageFiles.getInternalFilesDir(context)
            : StorageFiles.getExternalAppDir(context);
    if (folder == null) return null;
    String path = NameCodec.appendPath(folder.getAbsolutePath(), fileName);
    return new File(path);
  }

  public synchronized void setDownloaded(boolean value) {
    if (downloaded == value) return;
    downloaded = value;
    markDirty(true);
  }

  protected synchronized long getFileModified() {
    return fileModified;
  }

  public synchronized void setStar(int value) {
    // For example, 2 becomes 0 and 3 becomes 1, while 0 and 1 pass through unchanged.
    value = value > 1 ? value % 2 : value; // values above 1 wrap modulo 2
    if (value == star) return;
    star = value;
    markDirty(true);
  }

  public synchronized String getFileName() {
    return fileName;
  }

  public synchronized void setStorageType(int storageType) {
    if (storageType == this.storageType) return;
    this.storageType = storageType;
    setDirty(true);
  }

  public Memo(Context context) {
    tags.addListener(this);
    PreferencesStore prefs = PreferencesStore.getInstance();
    // These setters call markDirty(true) or setDirty, so a new memo starts with unsaved changes.
    setTitle(expandDatePlaceholders(context, prefs.getDefaultTitle()));
    setDate(new Date());
    UUID uid = UUID.randomUUID();
    // The seed and the uid come from the same UUID, so getUuidLeastBits equals the seed until uid
    // is replaced.
    setUuidSeed(uid.getLeastSignificantBits());
    setUid(uid.toString());
    setQuality(prefs.getDefaultQuality());
    setChannelCount(prefs.isDefaultStereo() ? 2 : 1);
  }

  public Memo(Map data) {
    this();
    // Defaults from the no-argument constructor are applied first; any keys present in data then
    // replace them.
    applyMetadata(data);
  }
}
