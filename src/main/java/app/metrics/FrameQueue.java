/*
 * add calls each module synchronously, in insertion order, on the sender's thread. The
 * copy-on-write list lets modules be added while frames are flowing.
 */
package app.metrics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each frame sent to the streaming manager to every module of the agent.
 */
public final class FrameQueue {
    final List<Module> modules = new CopyOnWriteArrayList<>();

    final void add(Frame frame) {
        for (Module module : this.modules) {
            module.handleMessage(frame);
        }
    }
}
