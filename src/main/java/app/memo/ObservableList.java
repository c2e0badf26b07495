/*
 * An ArrayList that tells registered ChangeListeners about its changes: additions as CHANGE_ADDED,
 * removals as CHANGE_REMOVED, retainAll as CHANGE_CHANGED and a change of the suspended flag as
 * CHANGE_SUSPENDED. Each mutating override calls the ArrayList method first and notifies
 * afterwards, so listeners see the list already changed. One-element changes share a reused
 * buffer, collections pass through dispatch methods that skip empty ones, and every notification
 * goes through notifyListeners, which subclasses can override.
 */
package app.memo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class ObservableList<T> extends ArrayList<T> {

    public static final int CHANGE_REMOVED = -1;
    public static final int CHANGE_CHANGED = 0;
    public static final int CHANGE_ADDED = 1;
    public static final int CHANGE_SUSPENDED = 2;

    /**
     * Reused for every one-element notification and cleared each time, so a listener must copy it
     * to keep the elements.
     */
    private final ArrayList pending = new ArrayList();
    private List listeners;
    private boolean suspended;

    private void notifyAdded(Object element) {
        pending.clear();
        pending.add(element);
        dispatchAdded(pending);
    }

    private void notifyRemoved(Object element) {
        pending.clear();
        pending.add(element);
        dispatchRemoved(pending);
    }

    /**
     * A replacement is reported as two notifications, removal of the old element then addition of
     * the new one.
     */
    private void notifyReplaced(Object oldElement, Object newElement) {
        notifyRemoved(oldElement);
        notifyAdded(newElement);
    }

    /**
     * Empty collections send nothing.
     */
    private void dispatchAdded(Collection elements) {
        if (elements.size() > 0) {
            notifyListeners(elements, CHANGE_ADDED);
        }
    }

    private void dispatchRemoved(Collection elements) {
        if (elements.size() > 0) {
            notifyListeners(elements, CHANGE_REMOVED);
        }
    }

    /**
     * Listeners hear only a real change of the flag, with null elements.
     */
    private synchronized void setSuspended(boolean newValue) {
        if (newValue == suspended) {
            return;
        }
        suspended = newValue;
        notifyListeners(null, CHANGE_SUSPENDED);
    }

    @Override
    public void add(int index, T element) {
        super.add(index, element);
        notifyAdded(element);
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        boolean result = super.addAll(index, c);
        dispatchAdded(c);
        return result;
    }

    public synchronized void addListener(ChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }
        listeners.add(listener);
    }

    @Override
    public void clear() {
        // Snapshot the elements so listeners can be told what was removed.
        ObservableList ol = (ObservableList) clone();
        super.clear();
        dispatchRemoved(ol);
    }

    public boolean isSuspended() {
        return suspended;
    }

    /**
     * Iterates a copy of the listener list so a listener may add or remove listeners during
     * dispatch without a ConcurrentModificationException.
     */
    public void notifyListeners(Collection observables, int type) {
        List l = listeners;
        if (l == null) {
            return;
        }
        ArrayList copy = new ArrayList(l);
        Iterator li = copy.iterator();
        while (li.hasNext()) {
            ChangeListener cl = (ChangeListener) li.next();
            cl.onChanged(this, observables, type);
        }
    }

    @Override
    public T remove(int index) {
        T oldValue = super.remove(index);
        notifyRemoved(oldValue);
        return oldValue;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        boolean result = super.removeAll(c);
        // Listeners get c as given, including elements that were not in the list.
        dispatchRemoved(c);
        return result;
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        // Copies the range first, since the subList view no longer holds those elements after
        // removal.
        List subList = new ArrayList(subList(fromIndex, toIndex));
        super.removeRange(fromIndex, toIndex);
        dispatchRemoved(subList);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        boolean modified = super.retainAll(c);
        // Sends null, so listeners learn that something changed but not which elements, even when
        // nothing was removed.
        notifyListeners(null, CHANGE_CHANGED);
        return modified;
    }

    protected void suspend() {
        setSuspended(true);
    }

    @Override
    public T set(int index, T element) {
        T oldElement = super.set(index, element);
        notifyReplaced(oldElement, element);
        return oldElement;
    }

    /**
     * Removes one registration; a listener added twice stays registered once.
     */
    public synchronized void removeListener(ChangeListener listener) {
        List l = listeners;
        if (l == null) {
            return;
        }
        l.remove(listener);
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        boolean result = super.addAll(c);
        dispatchAdded(c);
        return result;
    }

}
