/*
 * Static helpers for display text and simple parsing. They format durations and byte sizes as
 * short strings and a packed IPv4 int in dotted form, parse query strings into maps and build them
 * back, make file names safe and unique within a directory, and compare dotted versions. None of
 * them keep state.
 */
package app.crashreport;

import android.net.Uri;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import app.util.NameCodec;

public abstract class FormatUtils {

    /**
     * Format a duration given in seconds as m:ss, or as h:mm:ss
     * from one hour on.
     */
    public static String formatDuration(double dur) {
        // Rounds to the nearest second first: 3725.6 becomes 3726, giving 1 hour, 2 minutes and 6
        // seconds, so 1:02:06; 59.5 becomes 60 and prints as 1:00.
        int seconds = (int)(dur + 0.5);
        int hour = seconds / 3600;
        int min = seconds % 3600 / 60;
        int sec = seconds % 60;
        String mindigit = min < 10 ? "0" : "";
        String secdigit = sec < 10 ? "0" : "";
        if (hour > 0)
            return hour+ ":" + mindigit + min + ":" + secdigit + sec;
        else
            return min + ":" + secdigit + sec;
    }

    public static String formatSize(long size) {
        final String sz;
        // The limits are decimal but the divisors binary. 1500 gives 1.46, printed as 1.5KB. 10000
        // gives 9.77, printed as 10KB with a leading space from the width. 1000000 gives 0.95,
        // printed as 1.0MB. The default locale picks the decimal separator.
        if (size < 1000.0) {
            sz = String.format(Locale.getDefault(), "%3.0fB", (double) size);
        } else if (size < 10000.0) {
            sz = String.format(Locale.getDefault(), "%2.1fKB", size / 1024.0);
        } else if (size < 1000000.0) {
            sz = String.format(Locale.getDefault(), "%3.0fKB", size / 1024.0);
        } else if (size < 10000000.0) {
            sz = String.format(Locale.getDefault(), "%2.1fMB", size / 1048576.0);
        } else {
            sz = String.format(Locale.getDefault(), "%.0fMB", size / 1048576.0);
        }
        return sz;
    }

    /**
     * Format an Ip address for display. Ip address is packed four bytes stored
     * as int. Least significant byte is returned first in the string.
     */
    public static String formatIpAddress(int ipAddress) {
        // The lowest byte comes first: 0x0100A8C0 gives 192.168.0.1.
        return String.format(Locale.getDefault(),
                "%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
    }

    public static Map parseQuery(URI uri) {
        try {
            Map params = new HashMap();
            // A missing query reads as empty text, so the result is an empty map, not null.
            Scanner scanner = new Scanner(uri.getRawQuery() != null ? uri.getRawQuery() : "");
            scanner.useDelimiter("&");

            while (scanner.hasNext()) {
                // Pairs split on every '='. a=b=c gives three parts and is dropped, while a= and a
                // both give one part and map a to null. URLDecoder turns + into a space, bad
                // percent escapes end in null, and a repeated name keeps its last value.
                String[] nameValue = scanner.next().split("=");
                if (nameValue.length == 1) {
                    params.put(URLDecoder.decode(nameValue[0], "UTF-8"), null);
                } else if (nameValue.length == 2) {
                    String value = URLDecoder.decode(nameValue[1], "UTF-8");
                    params.put(URLDecoder.decode(nameValue[0], "UTF-8"), value);
                }
            }
            return params;
        } catch (IllegalArgumentException ex) {
            // poorly formatted uri
            ex.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException ex) {
            return null;
        }
    }

    public static String buildQuery(Map params) {
        if (params == null)
            return "";
        StringBuilder builder = new StringBuilder();
        boolean isStart = true;
        Iterator keys = params.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object val = params.get(key);
            // Null values are skipped together with their separator, so {a=1, b=null} gives a=1;
            // pair order follows the map's iteration.
            if (val != null) {
                if (isStart) {
                    isStart = false;
                } else {
                    builder.append("&");
                }
                builder.append(Uri.encode(key));
                builder.append("=");
                builder.append(Uri.encode(val.toString()));
            }
        }
        return builder.toString();
    }

    public static String sanitizeFileName(String fileName) {
        return fileName.replace(':', '_').
                replace('?', '_').
                replace('*', '_').
                replace('&', '_').
                replace('/', '_').
                replace('\\', '_').
                replace('<', '_').
                replace('>', '_');
    }

    public static String uniqueFile(String dir, String filename, String ext) {
        String suffix = ext != null && ext.length() != 0? "." + ext: "";
        String baseName = filename;
        String expectedFileName = baseName + suffix;
        String absolutePath = NameCodec.appendPath(dir, expectedFileName);
        File test = new File(absolutePath);
        int count = 1;

        // Loop over processed filename until we find one which is not taken.
        while (test.isFile()) {
            // Numbering starts at 2: with notes.txt taken, notes 2.txt and then notes 3.txt are
            // tried. Only regular files count as taken, and only the name, not the path, is
            // returned.
            expectedFileName = baseName + " " + (++count) + suffix;
            absolutePath = NameCodec.appendPath(dir, expectedFileName);
            test = new File(absolutePath);
        }

        return expectedFileName;
    }

    /**
     * Compares dotted versions part by part, as numbers where both parts are digits, so 10.0 is
     * above 9.0. A missing part counts as 0, and other parts compare as text.
     */
    public static int compareVersions(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            String part1 = i < parts1.length ? parts1[i] : "0";
            String part2 = i < parts2.length ? parts2[i] : "0";
            // 1.10 against 1.9 compares 10 with 9 and is positive, and 1.0 equals 1. 1.2a against
            // 1.10 compares 2a with 10 as text, where 2 sorts above 1.
            int result = part1.matches("\\d+") && part2.matches("\\d+")
                    ? new BigInteger(part1).compareTo(new BigInteger(part2)) : part1.compareTo(part2);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
