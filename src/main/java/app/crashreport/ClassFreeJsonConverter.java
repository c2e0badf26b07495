/*
 * Converter variant that encodes only maps and collections and never writes a "class" key; byte
 * arrays and dates pass through, and any decode by class name fails back to the plain map.
 */
package app.crashreport;

import java.util.Collection;
import java.util.Map;

class ClassFreeJsonConverter extends DefaultJsonConverter {
    @Override
    public boolean canEncode(final Object value) {
        return value instanceof Map || value instanceof Collection;
    }

    @Override
    public Class loadClass(final String className) throws ClassNotFoundException {
        throw new ClassNotFoundException(className);
    }

    @Override
    public String getClassName(final Class<?> cls) {
        return null;
    }
}
