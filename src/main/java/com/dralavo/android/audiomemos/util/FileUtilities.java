package com.dralavo.android.audiomemos.util;

/**
 * Holds the content provider for sharing files.
 */
public class FileUtilities {
/**
 * Content provider for sharing files.
 */
public static class FileProvider extends androidx.core.content.FileProvider {
}
}
