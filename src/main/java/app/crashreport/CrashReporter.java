/*
 * A process-wide singleton that installs itself as the default uncaught-exception handler and
 * posts crash reports. On resume it also runs a background check that sends device details to the
 * login URL and applies a signed configuration from the reply. The static hooks onStart, onResume
 * and onPause drive it: onStart binds the context and loads server URLs and an optional listener
 * class once, onResume counts active screens and starts the check after a pause of at least ten
 * seconds, and onPause records the pause time. Listeners receive codes 1 to 4 through
 * notifyListeners, and the context must be bound before any method that reads it.
 */
package app.crashreport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.WindowManager;

import com.dralavo.android.audiomemosfree.R;

import lombok.SneakyThrows;

import java.lang.Thread.UncaughtExceptionHandler;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class CrashReporter implements UncaughtExceptionHandler {

    /**
     * Created lazily by getInstance; every static hook goes through it.
     */
    private static CrashReporter instance;
    /**
     * Main-looper handler that lets the background check thread show the update dialog on the main
     * thread.
     */
    private final Handler handler;

    /**
     * Last map passed to updateConfig; dispatchMessages reads it and is only called after it has
     * been set.
     */
    private Map                     config;
    private Context                 context;
    /**
     * Guards the one-time URL and listener setup in bindContext.
     */
    private boolean                 firstBind = true;
    private List<AppEventListener>  listeners;
    private URL                     loginUrl;
    /**
     * Handler that was the default before this one was installed; uncaughtException forwards to
     * it.
     */
    private UncaughtExceptionHandler defaultHandler;
    private URL                     reportUrl;


    /**
     * Value set by setState: 1, 2 and 3 pick the version suffix and the store link, and any value
     * above 0 is sent as st.
     */
    private int state;


    /**
     * Screens resumed but not yet paused; resumeSession raises it and pauseSession lowers it.
     */
    private int     activeCount;

    /**
     * System.nanoTime of the last pause, compared at the next resume to decide whether a new check
     * starts.
     */
    private long    lastPauseNanos;
    private final long timeoutMillis;

    /**
     * Set on the first uncaught exception so that a crash raised while reporting does not start
     * another report.
     */
    private boolean reporting;

    /**
     * Protected so that getInstance is the normal entry point; the URLs set here are replaced the
     * first time a context is bound.
     */
    protected CrashReporter() {
        timeoutMillis = 10 * 1000L;
        handler = new Handler(Looper.getMainLooper());

        // Set default URLs. Do not let invalid URLs stop setup.
        try {
            setReportUrl(new URL("https://reports.example/ip/LogCrashRepport.php"));
            setLoginUrl(new URL("https://reports.example/ip/login.php"));
        } catch (MalformedURLException exception) {
        }
    }

    /**
     * Shows each entry of the config's msgs list as a dialog. Entries that are not maps are
     * skipped, and so is an entry whose id equals the last id shown.
     */
    private void dispatchMessages()
    {
        final Object messagesObject = getConfig().get("msgs");
        if (!(messagesObject instanceof List)) {
            return;
        }

        final List messages = (List) messagesObject;
        for (Object messageObject : messages)
        {
            if (!(messageObject instanceof Map)) {
                continue;
            }

            final Map message = (Map) messageObject;

            final Object      idObject = message.get("id");
            final String idString = idObject instanceof String ? (String) idObject : null;
            if (idString != null) {
                final String previous = AppPrefs.getLastAlertShowed();
                // Only one id is stored, so only back-to-back repeats are caught: ids A, B, then A
                // in a later check show A twice.
                if (previous != null && previous.equals(idString)) {
                    continue;
                }

                // The id is saved before the type check, so a message of another type still
                // becomes the last shown id.
                saveString("last_alert_showed", idString);
            }

            final Object     typeObject = message.get("type");
            int type = 0;
            if (typeObject instanceof Number) {
                type = ((Number) typeObject).intValue();
            } else if (typeObject instanceof String) {
                // A non-numeric string throws NumberFormatException, which leaves updateConfig and
                // is caught in checkForUpdate, skipping the update alert for that check.
                type = Integer.parseInt((String) typeObject);
            }

            // Show messages of type 0 or 1 only.
            if (type == 0 || type == 1) {
                MapDialog.showDialog(message, context);
            }
        }
    }

    /**
     * Writes asynchronously through apply, and does nothing when PreferenceStore has no current
     * preferences.
     */
    private void saveLong(String key, Long value) {
        SharedPreferences preferences = PreferenceStore.currentPreferences();
        if (preferences == null) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Same as saveLong, for strings.
     */
    private void saveString(String key, String value) {
        SharedPreferences preferences = PreferenceStore.currentPreferences();
        if (preferences == null) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Recomputes the salted digest of the token and compares it byte by byte with the decoded
     * signature; a null digest never equals a non-null expected array.
     */
    private boolean verifySignature(byte[] token, byte[] expected, int salt) {
        byte[] actual = digestWithSalt(token, salt);
        return Arrays.equals(expected, actual);
    }


    /**
     * Activity hook: counts the screen as active and may start the background check.
     */
    public static void onResume(Context context) {
        getInstance().resumeSession(context);
    }

    /**
     * Runs on the Startup thread. It builds the request from device info plus v=2 and a random
     * salt, fetches the login URL, and applies the reply only if its signature verifies. It offers
     * an update dialog when a newer version is reported, and notifies listeners with code 3 at the
     * end whatever happened before.
     */
    private void checkForUpdate() {
        Map params = null;

        // A fresh non-negative salt is drawn for each check and sent with the request, so a reply
        // signed for another salt fails verification.
        int salt = new Random().nextInt(Integer.MAX_VALUE);
        try {
            // Collect device parameters for the login request.
            params = collectDeviceInfo();
            params.put("v", "2");
            params.put("salt", Integer.toString(salt));
        } catch (Exception exception) {
            exception.printStackTrace();
            // If collection fails, the check keeps whatever map was built, or uses an empty one so
            // the request still goes out.
            params = params == null ? new HashMap() : params;
        }

        String response;
        try {
            // Response holds 'signature' and 'latestVersion'.
            URL url = new URL(getLoginUrl() + "?" + (FormatUtils.buildQuery(params)));
            // Any URL or network failure is swallowed and leaves response null.
            response = HttpUtils.getString(url);
        } catch (Exception ignored) {
            response = null;
        }

        try {
            Object responseObject       = JsonUtils.fromJson(response, JsonUtils.CLASS_FREE_CONVERTER);
            Map    signedConfiguration = responseObject instanceof Map ? (Map) responseObject : null;

            String latestVersion = null;
            if (signedConfiguration != null) {
                latestVersion = (String) signedConfiguration.get("latestVersion");

                String signatureObject = (String) signedConfiguration.get("signature");
                if (signatureObject != null) {
                    final byte[] signature = Base64.decode(signatureObject, 0);
                    // The signed token is the raw reply text with the base64 signature value
                    // removed, so {"a":1,"signature":"XYZ"} is verified over
                    // {"a":1,"signature":""}.
                    final byte[] token     = response.replace(signatureObject, "").getBytes(StandardCharsets.UTF_8);
                    if (verifySignature(token, signature, salt)) {
                        updateConfig(signedConfiguration);
                    }
                }
            }

            // Alert if a newer version is available.
            final String myVersion = (String) params.get("appv");
            // The update is offered at most once per reported version: update_asked_version is
            // saved whether or not the user taps Update, so the same latestVersion never prompts
            // again.
            if (latestVersion != null && myVersion != null && FormatUtils.compareVersions(latestVersion, myVersion) > 0 && !Objects.equals(latestVersion, AppPrefs.getUpdateAskedVersion())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.dialog_update_title);
                builder.setMessage(R.string.dialog_update_msg);

                builder.setPositiveButton(R.string.generic_verb_update, (dialog, which) -> onUpdateClicked(dialog, which));
                builder.setNegativeButton(R.string.generic_do_action_later, (dialog, which) -> onLaterClicked(dialog, which));

                // Dialogs must be shown on the main thread, so showing is posted to the
                // main-looper handler while this thread goes on.
                handler.post(() -> showDialog(builder));

                saveString("update_asked_version", latestVersion);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Signal login is finished.
        notifyListeners(3);
    }

    /**
     * Activity hook: records the pause time and lowers the active count.
     */
    public static void onPause(Context context) {
        getInstance().pauseSession(context);
    }

    /**
     * Activity hook: binds the context and notifies listeners with code 2.
     */
    public static void onStart(Context context) {
        getInstance().attachAndNotify(context);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }

        return instance;
    }

    /**
     * Builds the query map for the login request: platform, device identifiers, locale, app
     * version and id, state, and a signature hash under the conditions below. The first android_id
     * and MAC seen are persisted as UUID and WIFI_MAC, and the stored MAC is used when no current
     * one can be read.
     */
    private Map collectDeviceInfo() {
        final Map params = new HashMap();
        params.put("p", "1");
        Context appContext = context;

        // Device identifiers.
        String androidId = Settings.Secure.getString(appContext.getContentResolver(), "android_id");
        if (androidId != null) {
            androidId = androidId.toUpperCase(Locale.US);

            String previousId = PreferenceStore.getString("UUID", null);
            params.put("uid", androidId);
            // The stored UUID is only written the first time, but the current android_id is always
            // the one sent.
            if (previousId == null) {
                saveString("UUID", androidId);
            }
        }

        String deviceId = null;

        try {
            // Any failure reading Wi-Fi info is ignored and leaves deviceId null.
            WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService("wifi");

            // Wi-Fi MAC and IP address.
            if (wifiManager != null) {
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                if (connectionInfo != null) {
                    String macAddress = connectionInfo.getMacAddress();

                    if (macAddress != null) {
                        macAddress = macAddress.replaceAll(":", "").toUpperCase(Locale.US);
                    }
                    deviceId = macAddress;

                    // Only send the IP address along with a valid MAC.
                    if (macAddress != null && macAddress.length() > 0 && !macAddress.matches("0*")) {
                        int ipAddress = connectionInfo.getIpAddress();
                        if (ipAddress > 0) {
                            String ipValue = FormatUtils.formatIpAddress(ipAddress);
                            params.put("ip", ipValue);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        String previousMac = PreferenceStore.getString("WIFI_MAC", null);
        // A freshly read MAC, even all zeros, takes priority over the stored one, and an empty
        // result is treated as absent.
        String wifiMac = deviceId != null ? deviceId : previousMac;
        if (wifiMac != null && wifiMac.length() > 0) {
            params.put("mac", wifiMac);
            if (previousMac == null) {
                saveString("WIFI_MAC", wifiMac);
            }
        } else {
            wifiMac = null;
        }

        deviceId = wifiMac;
        // The serial is used as id only when no MAC is known, and values made only of zeros or
        // equal to unknown are rejected.
        if (deviceId == null) {
            String serialValue = Build.SERIAL;

            // Avoid invalid device identifiers.
            if (serialValue != null && serialValue.length() > 0 && !serialValue.matches("0*") && !serialValue.equals("unknown")) {
                deviceId = serialValue;
            }
        }

        if (deviceId != null) {
            params.put("id", deviceId);
        }

        // Device characteristics.
        params.put("dm", Build.DEVICE);
        params.put("os", "Android " + Build.VERSION.RELEASE);

        // Language and country.
        params.put("lg", Locale.getDefault().getLanguage().toLowerCase(Locale.US));
        // llg carries the same language code as lg.
        params.put("llg", Locale.getDefault().getLanguage().toLowerCase(Locale.US));
        params.put("ct", Locale.getDefault().getCountry().toLowerCase(Locale.US));

        // Application version for update checking.
        try {
            PackageManager packageManager = appContext.getPackageManager();
            PackageInfo    packageInfo    = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            params.put("appv", packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException exception) {
        }

        String applicationId = null;
        try {
            final Object applicationIdObject = GlobalStore.getValue("AppInternalID");
            if (applicationIdObject instanceof String) {
                applicationId = (String) applicationIdObject;
            }
        } catch (Exception ignored) {
        }

        // Falls back to the package name when AppInternalID is absent or not a string.
        applicationId = applicationId == null ? appContext.getPackageName() : applicationId;
        params.put("app", applicationId);

        final int appState = getState();
        // State 0 is left out of the request.
        if (appState > 0) {
            params.put("st", appState);
        }

        // Report the signature hash when it matches neither the bundled hash nor the two known ones.
        final Number applicationHashObject = (Number) GlobalStore.getValue("AppHash");
        // A missing AppHash counts as 0, and signatureHash returns 0 when no signature can be
        // read, so when both are missing the values match and nothing is sent.
        final int applicationHash = applicationHashObject != null ? applicationHashObject.intValue() : 0;
        int signatureHash = signatureHash();

        if (applicationHash != signatureHash && signatureHash != 339050127 && signatureHash != -695292976) {
            params.put("sg", signatureHash);

            final Map extra = new HashMap();
            extra.put("Hash", Integer.toString(signatureHash));
            Analytics.logEventWithParams("Signature", extra);
        }

        return params;
    }

    /**
     * Returns the hashCode of the first signing signature, or 0 when the package info or its
     * signatures are unavailable.
     */
    private int signatureHash() {
        Signature[] signatures = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            signatures = packageInfo.signatures;
        } catch (PackageManager.NameNotFoundException exception) {
        }

        if (signatures != null && signatures.length > 0) {
            Signature firstSignature = signatures[0];
            return firstSignature.hashCode();
        } else {
            return 0;
        }
    }

    /**
     * Computes MD5 of the token and MD5 of the key string "0x" + hex(salt + 38), then adds them
     * byte by byte modulo 256. Salt 10 gives key 0x30; salt 2147483646 makes the sum wrap
     * negative, and toHexString prints its unsigned form 80000024. Returns an empty array when MD5
     * is unavailable.
     */
    private byte[] digestWithSalt(byte[] token, int salt) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException exception) {
            return new byte[0];
        }

        byte[] tokenDigest = digest.digest(token);
        String key = "0x" + Integer.toHexString(salt + 38);
        try {
            byte[] salted = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < tokenDigest.length; ++i) {
                // The byte cast wraps the sum, so 0xF0 plus 0x20 stores 0x10.
                salted[i] = (byte) ((salted[i] & 0xFF) + (tokenDigest[i] & 0xFF));
            }

            return salted;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Turns analytics on or off from the feedback preference, installs this as the default
     * handler, then counts the screen. A check starts only when this is the sole active screen and
     * at least ten seconds have passed since the last pause.
     */
    private synchronized void resumeSession(Context context) {
        if (AppPrefs.isFeedbackEnabled()) {
            final String key = (String) GlobalStore.getValue("AppFlurryKey");
            if (key != null) {
                Analytics.setEnabled(true);
                Analytics.initialize(context, key);
            }
        } else {
            Analytics.setEnabled(false);
        }

        // The identity check keeps a repeated resume from saving this handler as its own
        // predecessor, which would make uncaughtException call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }

        activeCount = activeCount + 1;
        final long now = System.nanoTime();
        // After a pause at time t, a resume at t+3 s starts nothing, while a resume at t+12 s with
        // no other screen active starts one check.
        if (now - lastPauseNanos >= 10 * 1000000000L && activeCount <= 1) {
            // Record the time of the first run.
            if (AppPrefs.getFirstRunTime() == 0L) {
                saveLong("first_run_time", System.currentTimeMillis());
            }

            // The network work runs off the calling thread, and the dialog comes back through
            // handler.
            Thread thread = new Thread(() -> checkForUpdate());
            thread.setName("Startup");
            thread.start();
        }
    }

    /**
     * Flushes pending analytics when feedback is on and a key exists; the pause time and the count
     * are updated in every case.
     */
    private synchronized void pauseSession(Context context) {
        final boolean enabled = AppPrefs.isFeedbackEnabled();
        if (enabled) {
            final String key = (String) GlobalStore.getValue("AppFlurryKey");
            if (key != null) {
                Analytics.dispatchPending(context);
            }
        }

        lastPauseNanos = System.nanoTime();
        activeCount = activeCount - 1;
    }

    /**
     * Synchronized like bindContext, so binding and the code-2 notification run as one step.
     */
    private synchronized void attachAndNotify(Context context) {
        bindContext(context);
        notifyListeners(2);
    }

    private void onUpdateClicked(DialogInterface dialog, int id) {
        // User clicked Update button.
        openStoreForApp();
        dialog.dismiss();
    }

    private static void onLaterClicked(DialogInterface dialog, int id) {
        // User cancelled the dialog.
        dialog.cancel();
    }

    private static void showDialog(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private static void onDismissClicked(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Maps codes to callbacks: 1 config changed, 2 will start, 3 did start, 4 did crash; other
     * codes call nothing.
     */
    public void notifyListeners(int state) {
        /* Make a copy of the listeners before notifying them */
        if (listeners == null) {
            return;
        }
        // Looping over the copy lets a callback add listeners without a
        // ConcurrentModificationException.
        final List oldListeners = new ArrayList(listeners);

        for (Object listener : oldListeners) {
            switch (state) {
            case 1:
                ((AppEventListener) listener).onLoginMapModified(this, this.context);
                break;
            case 2:
                ((AppEventListener) listener).onApplicationWillStart(this, this.context);
                break;
            case 3:
                ((AppEventListener) listener).onApplicationDidStart(this, this.context);
                break;
            case 4:
                ((AppEventListener) listener).onApplicationDidCrash(this, this.context);
                break;
            }
        }
    }

    /**
     * Builds a form body with app, version with a state letter, an id taken from the stack trace's
     * hashCode and a readable message, then POSTs it and waits for the send to end. It returns
     * early when there is no report URL, and send errors are ignored.
     */
    public void reportCrash(Throwable throwable) {
        final URL reportUrl = getReportUrl();
        if (reportUrl == null) {
            return;
        }

        final Context     context = this.context;
        final PackageManager packageManager = context.getPackageManager();
        final String packageName = context.getPackageName();
        String applicationId = (String) GlobalStore.getValue("AppInternalID");

        applicationId = applicationId != null ? applicationId : packageName;

        // Collect some general information about the version of this application.
        String versionCode = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
        }

        // Append the store marker to the version.
        if (getState() == 2) {
            // Version 1.2 with state 2 is sent as 1.2A; states 1 and 3 append G and B, and other
            // states add nothing.
            versionCode = versionCode + "A";
        }

        if (getState() == 1) {
            versionCode = versionCode + "G";
        }

        if (getState() == 3) {
            versionCode = versionCode + "B";
        }

        // Serialize the stack trace of the exception.
        StringBuilder traceBuilder = new StringBuilder();
        for (StackTraceElement trace : throwable.getStackTrace()) {
            traceBuilder.append(trace.toString());
            traceBuilder.append("\n");
        }

        // The hash of the stack trace identifies the incident.
        String     stackTrace = traceBuilder.toString();
        // Only the frames feed the hash, so the same trace with a different exception message gets
        // the same id.
        final int hash = stackTrace.hashCode();

        // Generate a body of report information for the POST method.
        final StringBuilder builder = new StringBuilder();
        builder.append("app=").append(applicationId);
        builder.append("&").append("version=").append(versionCode);
        builder.append("&").append("id=").append(hash);
        builder.append("&").append("message=");
        builder.append(String.format(Locale.US, "Incident Identifier: %d\n", hash));
        builder.append(String.format("Bundle Name:    %s\n", packageName));
        builder.append(String.format("Bundle Version: %s\n", versionCode));
        builder.append(String.format("OS Version:     %s\n", "Android " + Build.VERSION.RELEASE));
        builder.append(String.format("Device Model:   %s\n", Build.MANUFACTURER + Build.DEVICE));
        builder.append(String.format("Date/Time:      %s\n", new Date().toString()));
        builder.append("Report Version: DD200\n");

        // Exception type and message.
        final Class<?> exceptionClass  = throwable.getClass();
        String className = exceptionClass.getName();
        final String exceptionMessage = throwable.getMessage();
        // An IllegalStateException with message bad is shown as java.lang.IllegalStateException
        // :bad.
        className = exceptionMessage != null ? className + " :" + exceptionMessage : className;
        builder.append(String.format("\nException:      %s\n\n", className));

        builder.append(stackTrace);

        try {
            final byte[] content = builder.toString().getBytes(StandardCharsets.UTF_8);
            // Send a POST request.
            final Map headers = new HashMap(2);
            headers.put("Content-Length", Integer.toString(content.length));
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            // Network calls are refused on the main thread, where most crashes happen, so the
            // request runs on a thread of its own that is waited for.
            Thread sender = new Thread(() -> HttpUtils.requestString(reportUrl, "POST", headers, content));
            sender.start();
            // join blocks the crashing thread until the POST returns or fails, so the report is
            // sent before the handler chain goes on.
            sender.join();
        } catch (Exception exception) {
        }
    }

    public void setReportUrl(URL url) {
        reportUrl = url;
    }

    /**
     * Replaces the config, and only when it differs by equals notifies code 1 and then shows its
     * messages.
     */
    public void updateConfig(Map config) {
        boolean sameConfig = Objects.equals(config, this.config);
        this.config = config;

        if (!sameConfig) {
            notifyListeners(1);
            dispatchMessages();
        }
    }

    public void setLoginUrl(URL url) {
        loginUrl = url;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Always replaces the context. The first call also sets both URLs from crash_server_url and
     * registers a listener class if one exists. A failure there is printed and never retried,
     * because firstBind is cleared before the attempt.
     */
    public synchronized void bindContext(Context context) {
        this.context = context;

        if (firstBind) {
            firstBind = false;
            try {
                // The server is set by a resource.
                setLoginUrl(new URL(context.getString(R.string.crash_server_url) + "login.php"));
                setReportUrl(new URL(context.getString(R.string.crash_server_url) + "LogCrashRepport.php"));
                String className = context.getPackageName() + ".DDApplicationEventListener";
                // Package a.b loads a.b.DDApplicationEventListener by reflection; newInstance
                // needs a no-argument constructor, and a class that does not implement
                // AppEventListener is ignored.
                Class<?> listenerClass = Class.forName(className);
                Object listenerObject = listenerClass.newInstance();
                if (listenerObject instanceof AppEventListener) {
                    addListener((AppEventListener) listenerObject);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Opens a store page for the package with a VIEW intent: states 2 and 3 use web links and any
     * other state uses the market scheme. A null name does nothing.
     */
    public void openStore(String packageName) {
        if (packageName == null) {
            return;
        }

        final Intent intent = new Intent("android.intent.action.VIEW");
        StringBuilder uriBuilder = new StringBuilder();
        if (getState() == 2) {
            uriBuilder.append("http://www.amazon.com/gp/mas/dl/android?p=").append(packageName);
        } else if (getState() == 3) {
            uriBuilder.append("http://appworld.blackberry.com/webstore/content/").append(packageName);
        }  else {
            uriBuilder.append("market://details?id=").append(packageName);
        }

        intent.setData(Uri.parse(uriBuilder.toString()));
        context.startActivity(intent);
    }

    /**
     * State 3 uses the AppExternalID value in place of the package name, and a missing value makes
     * openStore do nothing.
     */
    public void openStoreForApp() {
        final String appId = getState() == 3 ? (String) GlobalStore.getValue("AppExternalID") : context.getPackageName();
        openStore(appId);
    }

    /**
     * Listeners are never removed, and one added twice is called twice.
     */
    public synchronized void addListener(AppEventListener listener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }

        listeners.add(listener);
    }

    /**
     * Returns true when the name matches this app's package. Otherwise it shows an error dialog
     * and returns false, and a BadTokenException from a context with no usable window is swallowed
     * so false is still returned.
     */
    public Boolean checkPackage(String packageName) {
        if (Objects.equals(context.getPackageName(), packageName)) {
            return true;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_invalid_application_title);
        builder.setMessage(R.string.dialog_invalid_application_msg);
        builder.setPositiveButton(R.string.generic_ok, (dialog, id) -> onDismissClicked(dialog, id));
        final AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException exception) {

        }

        return false;
    }

    // Getters.

    public URL getReportUrl() {
        return reportUrl;
    }

    public Map getConfig() {
        return config;
    }

    public URL getLoginUrl() {
        return loginUrl;
    }

    public int getState() {
        return state;
    }

    @Override
    @SneakyThrows
    public void uncaughtException(Thread thread, Throwable throwable) {
        // reporting is never cleared, so only the first uncaught exception in the process is
        // reported.
        if (reporting) {
            return;
        }

        reporting = true;
        reportCrash(throwable);
        notifyListeners(4);

        // Forwarding hands the throwable on to the previous handler's normal crash handling after
        // the report. Without a previous handler, the thread's own handler is cleared and the
        // throwable is rethrown; @SneakyThrows lets the checked Throwable out without a throws
        // clause.
        final UncaughtExceptionHandler previousHandler = defaultHandler;
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
            reporting = true;
        } else {
            Thread.currentThread().setUncaughtExceptionHandler(null);
            throw throwable;
        }
    }

}
