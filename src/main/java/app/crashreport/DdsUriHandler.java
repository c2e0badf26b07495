/*
 * Treats dds URIs as commands that read and write user preferences, test conditions, sleep, show
 * dialogs, request URLs or queue more URIs, and opens http(s) URIs in a view activity. handleUri
 * splits the path into a version and an operation and the query into a name-to-value map, then
 * returns a Boolean, a List or true depending on the operation. dba passes nested URIs to
 * processUrisInBackground, which runs processUris on a new thread; that calls handleUri again for
 * each URI and drops the results. Any exception inside handleUri is printed and turned into false.
 */
package app.crashreport;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Handles URIs defined to work with DDS. The "dds" URIs are of the following format:
 * dds:///1.0/(operation)?arg0=param0&arg1=param1&arg2=param2
 * URIs with an "http" scheme are opened with a view intent.
 * Possible operations are:
 *   sud: Set User Data
 *     Accepts an arbitrary amount of parameters.
 *     Sets the values of the named parameters to the user preferences, the types of the
 *     values will be determined by the type of the already stored values, when there is none associated,
 *     the json-decoded value will be used, in case of empty strings, the associated user values will
 *     be deleted.
 *   gud: Get User Data
 *     Accepts an arbitrary amount of parameters.
 *     Returns the stored values of the named parameters that exist in the user preferences.
 *   die, dbe:
 *     Accept an arbitrary amount of parameters.
 *     Return the non-empty parameter values.
 *   ddu:
 *     Accepts an arbitrary amount of parameters.
 *     Requests every parameter value as a URL on a background thread.
 *   dsf: Sleep For
 *     Accepts an arbitrary amount of parameters.
 *     The values should be json encoded doubles indicating the number of seconds to sleep.
 *   dba:
 *     Accepts an arbitrary amount of parameters.
 *     The values should be json arrays of URIs, which are handled on a background thread.
 *     URIs without a query are decoded first.
 *   dsa: Show Alert
 *     Accepts an arbitrary amount of parameters.
 *     The values should be json objects, which are shown through MapDialog.
 *   iei:
 *     Accepts an arbitrary amount of parameters.
 *     Returns, for every non-empty value, whether its parameter name is "not".
 *   iif:
 *     Uses the first parameter, a json encoded double of seconds.
 *     Returns whether the reference time lies further in the past than the given seconds.
 *     If the parameter is "not", the comparison is inverted.
 *   ipg:
 *     Uses the first parameter, a json encoded number.
 *     Returns whether the number is negative.
 *     If the parameter is "not", returns whether the number is zero or positive.
 *   ivge: Is Version Greater/Equal
 *     Uses the first parameter.
 *     Returns a boolean value indicating whether the application version is greater (or equal)
 *     than the string provided.
 *     If the parameter is "not", the boolean value represents the logical-not value of the operation.
 *   iudg: Is User Data Greater
 *     Accepts an arbitrary amount of parameters.
 *     Returns a boolean value indicating whether the user data is greater than the provided values
 *     by their parameter names.
 *   iudl: Is User Data Lesser
 *     Accepts an arbitrary amount of parameters.
 *     Returns a boolean value indicating whether the user data is lesser than the provided values
 *     by their parameter names.
 *   iude: Is User Data Equal
 *     Accepts an arbitrary amount of parameters.
 *     Returns a boolean value indicating whether the user data is equal to the provided values
 *     by their parameter names.
 */
public abstract class DdsUriHandler {

    /**
     * Sends the request on its own thread named DDSUrlToucher. The caller does not wait, and the
     * string HttpUtils returns is dropped.
     */
    private static void startUrlToucher(final URL url) {
        Thread t = new Thread(() -> {
            touchUrl(url);
        });
        t.setName("DDSUrlToucher");
        t.start();
    }

    private static void touchUrl(URL url) {
        HttpUtils.getString(url);
    }

    /**
     * Body of the DDSBackground thread; it forwards straight to processUris.
     */
    private static void runUris(final List<String> uris, final Context context) {
        processUris(uris, context);
    }

    public static Object handleUri(URI uri, Context context) {
        try {
            if (Objects.equals(uri.getScheme(), "dds")) {
                // For /1.0/sud, split("/") gives ["", "1.0", "sud"], so index 1 is the version and
                // index 2 the operation. Shorter paths fall through to false.
                String[] pathFragments = uri.getPath().split("/");
                if (pathFragments.length > 2) {
                    String version = pathFragments[1];
                    String operation = pathFragments[2];
                    Map<String, String> arguments = FormatUtils.parseQuery(uri);

                    // Every dds operation returns false when there are no current preferences or
                    // the query could not be parsed, even operations that never touch preferences.
                    SharedPreferences preferences = PreferenceStore.currentPreferences();
                    if (preferences == null || arguments == null) {
                        return false;
                    }

                    // Only version 1.0 is handled. Any other version, or an unknown operation,
                    // reaches the final return false.
                    if (Objects.equals(version, "1.0")) {
                        if (Objects.equals(operation, "sud")) { // Set User Data
                            SharedPreferences.Editor editor = preferences.edit();
                            for (String parameterName : arguments.keySet()) {
                                String value = arguments.get(parameterName);
                                // When an entry is already stored, its type decides what gets
                                // written. Only when none exists does the JSON-decoded value
                                // decide.
                                Object object = JsonUtils.fromJson(value);
                                Object firstObject;
                                firstObject = PreferenceStore.getAny(parameterName, null);
                                if (firstObject == null) {
                                    firstObject = object;
                                }
                                // An empty or missing value removes the key, whatever its type.
                                if (value == null || value.length() == 0) {
                                    editor.remove(parameterName);
                                } else {
                                    // A null here means there is neither a stored entry nor a
                                    // decodable value, so the raw text is stored as a string.
                                    if (firstObject instanceof String || firstObject == null) {
                                        editor.putString(parameterName, value);
                                    } else if (firstObject instanceof Boolean) {
                                        // A non-empty string or a positive number becomes true, so
                                        // a value that decodes to 0 stores false.
                                        Boolean result;
                                        if (object instanceof Boolean) {
                                            result = (Boolean) object;
                                        } else if (object instanceof String) {
                                            result = ((String) object).length() > 0;
                                        } else if (object instanceof Number) {
                                            result = ((Number) object).doubleValue() > 0;
                                        } else {
                                            result = false;
                                        }
                                        editor.putBoolean(parameterName, result);
                                    } else if (firstObject instanceof Integer) {
                                        // If the value does not decode to a Number, this cast
                                        // throws ClassCastException before editor.apply runs, so
                                        // no key from this request is saved and false is returned.
                                        editor.putInt(parameterName, ((Number) object).intValue());
                                    } else if (firstObject instanceof Double) {
                                        // SharedPreferences has no double setter, so stored
                                        // doubles are written back as floats. Stored types not
                                        // listed here are left unchanged.
                                        editor.putFloat(parameterName, ((Number) object).floatValue());
                                    } else if (firstObject instanceof Float) {
                                        editor.putFloat(parameterName, ((Number) object).floatValue());
                                    }
                                }
                            }
                            // All edits from one request are committed together by apply, which
                            // writes asynchronously.
                            editor.apply();
                            return true;
                        } else if (Objects.equals(operation, "gud")) { // Get User Data
                            List<Object> userDataElements = new ArrayList<>(arguments.size());

                            for (String parameterName : arguments.keySet()) {
                                // Names with no stored entry are skipped, so the list can be
                                // shorter than the query and cannot be matched back to names.
                                if (preferences.contains(parameterName)) {
                                    userDataElements.add(PreferenceStore.getAny(parameterName, null));
                                }
                            }

                            return userDataElements;
                        } else if (Objects.equals(operation, "die")) {
                            // die and dbe behave the same: they return the non-empty values in the
                            // parsed map's iteration order.
                            List<String> results = new ArrayList<>(arguments.size());
                            for (String parameterName : arguments.keySet()) {
                                String value = arguments.get(parameterName);
                                if (value != null && value.length() > 0) {
                                    results.add(value);
                                }
                            }
                            return results;
                        } else if (Objects.equals(operation, "dbe")) {
                            List<String> results = new ArrayList<>(arguments.size());
                            for (String parameterName : arguments.keySet()) {
                                String value = arguments.get(parameterName);
                                if (value != null && value.length() > 0) {
                                    results.add(value);
                                }
                            }
                            return results;
                        } else if (Objects.equals(operation, "ddu")) {
                            for (String parameterName : arguments.keySet()) {
                                String value = arguments.get(parameterName);
                                // A missing or malformed value makes new URL throw. That ends the
                                // loop and returns false, while requests already started keep
                                // running.
                                startUrlToucher(new URL(value));
                            }
                            return true;
                        } else if (Objects.equals(operation, "dsf")) { // Sleep For
                            for (String parameterName : arguments.keySet()) {
                                Object object = JsonUtils.fromJson(arguments.get(parameterName));
                                long sleepTime;
                                if (object instanceof Number) {
                                    // Seconds become milliseconds: a value of 1.5 sleeps 1500 ms,
                                    // and a value that is not a number sleeps 0.
                                    sleepTime = (long) (((Number) object).doubleValue() * 1000.0);
                                } else {
                                    sleepTime = 0;
                                }
                                // Sleeps on the calling thread once per parameter, so the
                                // durations add up. A negative value makes Thread.sleep throw, and
                                // the call returns false.
                                Thread.sleep(sleepTime);
                            }
                            return true;
                        } else if (Objects.equals(operation, "dba")) {
                            for (String parameterName : arguments.keySet()) {
                                Object object = JsonUtils.fromJson(arguments.get(parameterName));
                                if (object instanceof List) {
                                    List list = (List) object;
                                    for (int index = 0; index < list.size(); index++) {
                                        String listedUri = (String) list.get(index);
                                        String decodedUri;
                                        // Entries that contain ? are kept as they are. Others are
                                        // percent-decoded in place, so %2F becomes /. An entry
                                        // that is not a string throws ClassCastException.
                                        if (!listedUri.contains("?")) {
                                            decodedUri = Uri.decode(listedUri);
                                            list.set(index, decodedUri);
                                        }
                                    }
                                    // Each list runs on its own background thread. Nested results
                                    // are discarded, and this call returns true without waiting
                                    // for them.
                                    processUrisInBackground((List<String>) list, context);
                                }
                            }
                            return true;
                        } else if (Objects.equals(operation, "dsa")) { // Show Alert
                            for (String parameterName : arguments.keySet()) {
                                Object object = JsonUtils.fromJson(arguments.get(parameterName));
                                if (object instanceof Map) {
                                    Map map = (Map) object;
                                    MapDialog.showDialog(map, context);
                                }
                            }
                            return true;
                        } else if (Objects.equals(operation, "iei")) {
                            List<Boolean> results = new ArrayList<>(arguments.size());
                            for (String parameterName : arguments.keySet()) {
                                String value = arguments.get(parameterName);
                                if (value != null && value.length() > 0) {
                                    // Adds true for a non-empty value under the name not and false
                                    // under any other name; empty values add nothing.
                                    results.add("not".equals(parameterName));
                                }
                            }
                            return results;
                        } else if (Objects.equals(operation, "iif")) {
                            boolean result = false;
                            // Negative once the first run lies in the past: a first run 10 s ago
                            // gives -10000.
                            long timeDiff = AppPrefs.getFirstRunTime() - System.currentTimeMillis();
                            long delta;
                            int multiplier;
                            if (arguments.size() > 0) {
                                // With several parameters, only the first one from the map's
                                // iterator is used.
                                String parameterName = arguments.keySet().iterator().next();
                                String value = arguments.get(parameterName);
                                Object object = JsonUtils.fromJson(value);
                                if (object instanceof Number) {
                                    delta = (long) (((Number) object).doubleValue() * 1000.0);
                                } else {
                                    delta = 0;
                                }
                                if ("not".equals(parameterName)) {
                                    multiplier = -1;
                                } else {
                                    multiplier = 1;
                                }
                            } else {
                                delta = 0;
                                multiplier = 1;
                            }
                            // With multiplier 1 this means now - firstRun > delta. For a first run
                            // 10 s ago and a value of 5, -10000 < -5000 is true. Under not, both
                            // sides flip sign, so 10000 < 5000 is false. Exact equality is false
                            // in both cases.
                            result = timeDiff * multiplier < -delta * multiplier;

                            return result;
                        } else if (Objects.equals(operation, "ipg")) {
                            boolean result = false;
                            boolean isNot;
                            int googlePlayOffset;
                            if (arguments.size() > 0) {
                                String parameterName = arguments.keySet().iterator().next();
                                String value = arguments.get(parameterName);
                                Object object = JsonUtils.fromJson(value);
                                if (object instanceof Number) {
                                    // intValue truncates toward zero, so -0.5 becomes 0 and counts
                                    // as not negative.
                                    googlePlayOffset = ((Number) object).intValue();
                                } else {
                                    googlePlayOffset = 0;
                                }
                                isNot = "not".equals(parameterName);
                            } else {
                                googlePlayOffset = 0;
                                isNot = false;
                            }
                            if (isNot) {
                                // With no parameter or a value that is not a number, the value is
                                // 0, so the result is false, or true under not.
                                result = googlePlayOffset >= 0;
                            } else {
                                result = googlePlayOffset < 0;
                            }
                            return result;
                        } else if (Objects.equals(operation, "ivge")) { // Is Version Greater Equal
                            boolean result = false;
                            boolean isNot;
                            String versionString = null;
                            if (arguments.size() > 0) {
                                String parameterName = arguments.keySet().iterator().next();
                                versionString = arguments.get(parameterName);
                                isNot = "not".equals(parameterName);
                            } else {
                                isNot = false;
                            }
                            // Without a parameter the result stays false, even under not.
                            if (versionString != null) {
                                PackageManager packageManager = context.getPackageManager();
                                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                                String myVersionString = packageInfo.versionName;
                                if (isNot) {
                                    // The not case is the exact negation of the plain case,
                                    // because > 0 and <= 0 together cover every comparison result.
                                    result = FormatUtils.compareVersions(versionString, myVersionString) > 0;
                                } else {
                                    result = FormatUtils.compareVersions(versionString, myVersionString) <= 0;
                                }
                            }

                            return result;
                        } else if (Objects.equals(operation, "iudg") ||
                                Objects.equals(operation, "iudl") ||
                                Objects.equals(operation, "iude")) { // Is User Data **
                            List<Boolean> results = new ArrayList<>(arguments.size());
                            int action;
                            // action selects which sign of the comparison counts: 1 for greater,
                            // -1 for lesser, 0 for equal.
                            if (Objects.equals(operation, "iudg")) {
                                action = 1;
                            } else if (Objects.equals(operation, "iudl")) {
                                action = -1;
                            } else {
                                action = 0;
                            }

                            for (String parameterName : arguments.keySet()) {
                                Object firstObject = PreferenceStore.getAny(parameterName, null);
                                if (firstObject == null) {
                                    // A missing entry compares as the string "0", so it takes the
                                    // string branch below.
                                    firstObject = "0";
                                }
                                String secondValue = arguments.get(parameterName);
                                if (secondValue == null) {
                                    secondValue = "";
                                }
                                Object secondObject = JsonUtils.fromJson(secondValue);
                                int objectComparisonResult;
                                if (firstObject instanceof String) {
                                    // String entries compare against the raw query text, not the
                                    // decoded value, and lexicographically: a stored "10" against
                                    // "9" counts as lesser.
                                    objectComparisonResult = ((String) firstObject).compareTo(secondValue);
                                } else if (firstObject instanceof Number && secondObject instanceof Number) {
                                    // Numbers compare by double value, so a stored 3 equals a
                                    // query of 3.0.
                                    double difference = ((Number) firstObject).doubleValue() - ((Number) secondObject).doubleValue();
                                    if (difference == 0) {
                                        objectComparisonResult = 0;
                                    } else if (difference > 0) {
                                        objectComparisonResult = 1;
                                    } else {
                                        objectComparisonResult = -1;
                                    }
                                } else if (firstObject instanceof Boolean) {
                                    // The query value is coerced to a boolean the same way sud
                                    // does it, and false orders below true.
                                    Boolean firstBoolean = (Boolean) firstObject;
                                    boolean secondBoolean;
                                    if (secondObject instanceof Boolean) {
                                        secondBoolean = (Boolean) secondObject;
                                    } else if (secondObject instanceof String) {
                                        secondBoolean = ((String) secondObject).length() > 0;
                                    } else if (secondObject instanceof Number) {
                                        secondBoolean = ((Number) secondObject).doubleValue() > 0;
                                    } else {
                                        secondBoolean = false;
                                    }
                                    if ((firstBoolean && secondBoolean) || (!firstBoolean && !secondBoolean)) {
                                        objectComparisonResult = 0;
                                    } else {
                                        if (firstBoolean) {
                                            objectComparisonResult = 1;
                                        } else {
                                            objectComparisonResult = -1;
                                        }
                                    }
                                } else {
                                    // Any other pairing, such as a stored number against
                                    // non-numeric text, counts as equal, so iude gives true and
                                    // iudg and iudl give false.
                                    objectComparisonResult = 0;
                                }

                                boolean result;
                                switch (action) {
                                case 0: // Equal
                                    result = objectComparisonResult == 0;
                                    break;
                                case 1: // Greater
                                    result = objectComparisonResult > 0;
                                    break;
                                case -1: // Lesser
                                default:
                                    result = objectComparisonResult < 0;
                                    break;
                                }
                                results.add(result);
                            }
                            return results;
                        }
                    }
                }
            } else if (uri.getScheme().startsWith("http")) {
                // The scheme is only prefix-checked, so both http and https reach here. A URI
                // without a scheme throws NullPointerException on startsWith, which is caught and
                // gives false.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(uri.toString()));
                context.startActivity(browserIntent);
                return true;
            }
        } catch (Exception ex) {
            // Catches exceptions from every branch, including parsing, casts and
            // InterruptedException from dsf, so callers get false instead of an exception.
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Runs the list on a new thread named DDSBackground, and the caller does not wait.
     */
    private static void processUrisInBackground(final List<String> uris, final Context context) {
        Thread t = new Thread(() -> {
            runUris(uris, context);
        });
        t.setName("DDSBackground");
        t.start();
    }

    /**
     * Handles each string in turn on the calling thread. A string that is not a valid URI is
     * printed and skipped, and handleUri's results are ignored.
     */
    public static void processUris(List<String> uris, Context context) {
        for (String newUriString : uris) {
            try {
                URI newUri = new URI(newUriString);
                DdsUriHandler.handleUri(newUri, context);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }
}
