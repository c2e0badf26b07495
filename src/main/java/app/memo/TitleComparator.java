/*
 * Orders memos by title with the default locale's Collator, so the order follows locale rules
 * rather than raw character codes; compare casts both objects to Memo.
 */
package app.memo;

import java.text.Collator;
import java.util.Comparator;

/**
 * Compares two memos by title
 */
class TitleComparator  implements Comparator {
    private final Collator collator;

    TitleComparator() {
        collator = Collator.getInstance();
    }

    public int compareTitles(Memo memo1, Memo memo2) {
        return collator.compare(memo1.getTitle(), memo2.getTitle());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareTitles((Memo)o1, (Memo)o2);
    }

}
