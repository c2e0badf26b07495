/*
 * Cancels one in-progress block of its owner. It calls the owner's cancel callback if one is set,
 * then removes the block id from the owner's in-progress collection.
 */
package app.metrics;

import android.util.Log;

final class BlockCancelTask extends ExecutableTask {
    final String blockId;
    final BlockOwner owner;

    @Override
    public final void run() {
        if (this.owner.callback != null) {
            this.owner.callback.onCancel();
        }
        // A false return means the id was not in progress, and this is logged at error level.
        if (!this.owner.inProgressBlocks.remove(this.blockId)) {
            AgentLog.logForced(Log.ERROR, this.owner.tag, "Internal error. Block with id = " + this.blockId + " was not in progress state");
        }
    }

    BlockCancelTask(BlockOwner blockOwner, String blockId) {
        this.owner = blockOwner;
        this.blockId = blockId;
    }
}
