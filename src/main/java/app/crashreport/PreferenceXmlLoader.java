/*
 * Prunes an already built preference tree using a preference XML resource. loadPreferences walks
 * the resource's elements alongside the tree, matching each element's android:key to a preference
 * in the current group. It removes that preference when its requiresExtension or condition check
 * fails in shouldInclude. A helperClass attribute on the root supplies the class whose static
 * condition methods are called, and preferences that hold a helper class get it assigned when
 * theirs is unset.
 */
package app.crashreport;

import android.content.Context;
import android.content.res.XmlResourceParser;

import androidx.annotation.XmlRes;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import app.memo.ProductCatalog;

import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;

public abstract class PreferenceXmlLoader {
    private static LongFilter extensionChecker;

    public static boolean loadPreferences(final Context context, @XmlRes final int resId,
                                          final PreferenceScreen rootPreferences) {
        boolean result = true;
        // try-with-resources closes the parser on success and failure alike; any exception makes
        // the method return false.
        try (final XmlResourceParser parser = context.getResources().getXml(resId)) {
            // Skips the prolog to the root start tag; a document without one returns false.
            while (true) {
                int type = parser.next();
                if (type == XmlPullParser.START_TAG || type == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            }

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                return false;
            }

            // The root's helperClass is passed down unchanged to every level; a child's own
            // helperClass affects only its condition lookup.
            Class helperClass = readHelperClass(parser, null);
            parseChildren(context, parser, rootPreferences, helperClass);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    protected static Class readHelperClass(final XmlPullParser parser, final Class parentClass) {
        Class helperClass = parentClass;
        final String helperClassName =
                parser.getAttributeValue("http://schemas.dralavo.com/apk/res/android", "helperClass");
        try {
            if (helperClassName != null) {
                helperClass = Class.forName(helperClassName);
            }
        } catch (Exception e) {
            // ! can't find the requested class
        }
        return helperClass;
    }

    private static void parseChildren(final Context context,
                                      final XmlPullParser parser,
                                      final Preference parentPreference,
                                      final Class parentClass) {
        Preference preference;
        // An end tag at this depth or shallower closes the enclosing element; each start tag
        // recurses, so the inner call consumes that element's whole subtree.
        final int outerDepth = parser.getDepth();
        try {
            while (true) {
                int type = parser.next();
                if (type == XmlPullParser.END_TAG && parser.getDepth() <= outerDepth) {
                    break;
                }
                if (type == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String prefName = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "key");
                // Only keyed elements under a group are matched; children of an unmatched element
                // are still read through with a null parent, so the parser stays in step.
                if (prefName != null && parentPreference instanceof PreferenceGroup) {
                    preference = ((PreferenceGroup) parentPreference).findPreference(prefName);
                    if (preference != null) {
                        if (preference instanceof HelperClassHolder &&
                                (((HelperClassHolder) preference).getHelperClass() == null)) {
                            ((HelperClassHolder) preference).setHelperClass(parentClass);
                        }
                        if (shouldInclude(preference, parser, parentClass)) {
                            ((PreferenceGroup) parentPreference).removePreference(preference);
                        }
                    }
                } else {
                    preference = null;
                }
                parseChildren(context, parser, preference, parentClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean shouldInclude(final Preference preference,
                                         final XmlPullParser parser,
                                         final Class helperClass) {
        boolean missingExtension = false;
        final String extension =
                parser.getAttributeValue("http://schemas.dralavo.com/apk/res/android",
                        "requiresExtension");
        if (extension != null) {
            final long flag = ProductCatalog.flagForIdentifier(extension);
            // extensionChecker.apply must return the flag itself for the extension to count as
            // present; any other value marks it missing.
            missingExtension = true & (extensionChecker.apply(flag) != flag);
        }

        boolean matchFailed = true;
        final String matchMethod =
                parser.getAttributeValue("http://schemas.dralavo.com/apk/res/android",
                        "condition");
        if (matchMethod != null) {
            final Class cls = readHelperClass(parser, helperClass);
            if (cls == null) {
                // Without a helper class the element is removed, whatever the extension check
                // gave.
                return matchFailed;
            }

            try {
                // The condition names a public static method taking a Preference, called with a
                // null receiver; true keeps the preference, and false removes it. A null result
                // keeps it, while any reflection or cast failure leaves matchFailed true, so the
                // preference is removed.
                final Method method = cls.getMethod(matchMethod, Preference.class);
                final Boolean result = (Boolean) method.invoke(null, preference);
                matchFailed = result != null && !result;
            } catch (Exception e) {
                // ignore, and return true
            }
        } else {
            matchFailed = false;
        }

        // Non-short-circuit OR of both checks: a present extension with a condition returning
        // false gives false | true = true, so the preference is removed.
        return missingExtension | matchFailed;
    }
}
