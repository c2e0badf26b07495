/*
 * For each given class, puts a new MaskLongFilter holding the mask into the first declared field
 * whose type is exactly LongFilter, and reports whether any class had such a field.
 */
package app.crashreport;

import java.lang.reflect.Field;

public abstract class FilterInjector {

    public static boolean injectFilter(Class[] classes, long filterMask)
    {
        boolean hasFilterField = false;
        for (Class current : classes) {
            for (Field field : current.getDeclaredFields()) {
                if (field.getType() != LongFilter.class) {
                    continue;
                }

                hasFilterField = true;
                try {
                    field.setAccessible(true);
                    // The class is passed as the target, which suits static fields; if set throws,
                    // the error is printed and the field still counts as found.
                    field.set(current, new MaskLongFilter(filterMask));
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }

                break;
            }
        }

        return hasFilterField;
    }

}
