/*
 * Static helpers shared by the memo-bound players: re-pointing a player at its memo's file after a
 * change notice, and clearing the memo.
 */
package com.dralavo.android.audiomemos.audio;

import app.memo.Memo;

import java.io.File;
import java.util.Objects;

public abstract class MemoPlayerHelper {

    /**
     * Reacts only when the message is the very memo instance being played, and sets the file only
     * when it differs.
     */
    protected static void updateMemoIfChanged(PlayerInterface player, Object message, Memo currentMemo)
    {
        Memo memo = (Memo)message;
        if (memo != null && memo == currentMemo) {
            File file = memo.getFile(player.getContext());
            if (!Objects.equals(player.getFile(), file)) {
                player.setFile(file);
            }
        }
    }

    protected static void clearMemo(PlayerInterface player) {
        player.setCurrentMemo(null);
    }

}
