/*
 * Notified when a memo's file metadata carries a newer format version.
 */
package app.memo;

public interface MemoCallback {
  void onNewerVersion(Memo memo);
}
