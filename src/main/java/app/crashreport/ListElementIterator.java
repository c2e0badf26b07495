/*
 * Forward iterator over a List that can be rewound to the start and removes elements through the
 * list itself.
 */
package app.crashreport;

import java.util.Iterator;
import java.util.List;

class ListElementIterator implements Iterator {

    private int position;
    private final List items;

    public ListElementIterator(List items) {
        position = 0;
        this.items = items;
    }

    public void rewind() {
        position = 0;
    }

    @Override
    public boolean hasNext() {
        return items.size() > position;
    }

    @Override
    public Object next() {
        // Returns null at the end instead of throwing NoSuchElementException.
        if (!hasNext()) {
            return null;
        } else {
            return items.get(position++);
        }
    }

    @Override
    public void remove() {
        // Removing steps position back, so the next call returns the element that followed the
        // removed one.
        if (position == 0 || items.size() < position) {
            throw new IllegalStateException();
        } else {
            items.remove(--position);
        }
    }

}
