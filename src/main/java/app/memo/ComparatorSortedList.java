/*
 * Keeps an ObservableList in comparator order and searches it by binary search. indexBefore finds
 * the last element strictly less than a key. Insertion, contains, indexOf, remove and the
 * neighbour lookups all start one past that index. Equality here means the comparator returns 0,
 * not equals. setComparator re-sorts the existing elements in place.
 */
package app.memo;

import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

public abstract class ComparatorSortedList<T> extends ObservableList<T> {
    private Comparator comparator;

    public ComparatorSortedList(Comparator comparator) {
        this.comparator = comparator;
    }

    public void setComparator(Comparator comparator) {
        if (Objects.equals(this.comparator, comparator)) return;
        this.comparator = comparator;
        Collections.sort(this, comparator);
    }

    @Override
    public boolean add(T value) {
        // insertSorted never returns a negative index, so this always reports true.
        return insertSorted(value) >= 0;
    }

    @Override
    public boolean contains(Object object) {
        int position = indexBefore(object);
        if (position == -1) {
            if (isEmpty()) return false;
            return comparator.compare(get(0), object) == 0;
        }

        if (size() <= position + 1) return false;
        return comparator.compare(get(position + 1), object) == 0;
    }

    @Override
    public int indexOf(Object object) {
        int position = indexBefore(object);
        if (position == -1) {
            position = 0;
        } else {
            position += 1;
        }

        while (position < size() && comparator.compare(object, get(position)) != 0) {
            position += 1;
        }
        if (size() > position) return position;

        return -1;
    }

    @Override
    public boolean remove(Object object) {
        int position = indexBefore(object);
        if (position == -1) {
            position = 0;
        } else {
            position += 1;
        }

        if (size() <= position) return false;
        // only remove an element that compares equal to the requested one
        if (comparator.compare(get(position), object) != 0) return false;
        return remove(position) != null;
    }

    /**
     * Places the value before any elements that compare equal to it and returns that index:
     * inserting 3 into [1, 3, 3] gives index 1.
     */
    public int insertSorted(T value) {
        int position = indexBefore(value);
        if (position == -1) {
            position = 0;
        } else {
            position += 1;
        }
        add(position, value);

        return position;
    }

    public Comparator getComparator() {
        return comparator;
    }

    public Object findLeastAbove(Object object) {
        int position = indexBefore(object);
        if (position == -1) {
            position = 0;
        } else {
            position += 1;
        }

        // Skips elements equal to the key, so the result is strictly greater than it. The result
        // is null when no element is greater.
        while (position < size() && comparator.compare(object, get(position)) == 0) {
            position += 1;
        }
        if (position >= size()) return null;

        return get(position);
    }

    public Object findGreatestBelow(Object object) {
        int position = indexBefore(object);
        // -1 means no element is less than the key.
        if (position == -1) return null;

        if (position < size()) return get(position);

        return null;
    }

    /**
     * Gives -1 for an empty list or a key not above the first element, and the last index for a
     * key above the last element. Otherwise it halves the range, keeping get(min) < key <=
     * get(max), until min and max are adjacent. In [1, 3, 5, 7] the key 5 yields index 1.
     */
    public int indexBefore(Object object) {
        if (size() == 0) return -1;

        int min = 0;
        int max = size() - 1;

        Object first = get(min); // Check the first one
        Object last = get(max); // Check to the last one

        if (comparator.compare(object, first) <= 0) return -1;
        if (comparator.compare(object, last) > 0) return max;

        while (min < max - 1 && max > 0) {
            int index = Math.round((max - min) / (float)2) + min;
            Object currentObject = get(index);
            if (comparator.compare(object, currentObject) <= 0) {
                max = index;
            } else {
                min = index;
            }
        }
        return min;
    }
}
