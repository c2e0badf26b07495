package com.dralavo.android.audiomemos.util;

import androidx.core.content.FileProvider;

/**
 * Content provider for sharing files.
 */
public class FileUtilities$FileProvider extends FileProvider {
}
