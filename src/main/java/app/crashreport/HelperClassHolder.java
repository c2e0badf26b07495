/*
 * Preferences that accept the helper class PreferenceXmlLoader assigns when unset.
 */
package app.crashreport;

public interface HelperClassHolder {
    void setHelperClass(Class cls);

    Class getHelperClass();
}
