/*
 * Keeps a lazily created listener list and a dirty flag. Setting the flag to true calls onChanged
 * on each listener, passing this object.
 */
package app.memo;

import java.util.ArrayList;
import java.util.List;

public abstract class Observable {
    protected List listeners;
    private boolean dirty;

    public synchronized void addListener(Observer listener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }
        listeners.add(listener);
    }

    public synchronized boolean isDirty() {
        return dirty;
    }

    public void notifyListeners() {
        if (listeners == null) return;
        // Looping over a copy lets a listener add or remove listeners during onChanged without
        // breaking the loop.
        List listenersCopy = new ArrayList(listeners);
        for (Object listener : listenersCopy) {
            ((Observer)listener).onChanged(this);
        }
    }

    public synchronized void removeListener(Observer listener) {
        if (listeners == null) return;
        listeners.remove(listener);
    }

    public synchronized void setDirty(boolean dirty) {
        this.dirty = dirty;
        if (dirty) {
            // Runs while this object's lock is held, so listeners are called under that lock.
            notifyListeners();
        }
    }
}
