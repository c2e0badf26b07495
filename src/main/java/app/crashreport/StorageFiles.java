/*
 * Finds the app's storage directories, preferring external storage when it is mounted and falling
 * back to internal files, and builds content URIs for files. Deletion goes through
 * FileCoordinator.update with either a delete callback or a move-to-Trash callback.
 * resolveChildFile gets a unique name inside a directory from FormatUtils.
 */
package app.crashreport;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import app.util.NameCodec;

import java.io.File;
import java.io.IOException;

public abstract class StorageFiles {

    public static File getExternalAppDir(Context context) {
        // Returns null when external storage is not mounted, when getExternalFilesDir gives null,
        // or when the directory cannot be created.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }

        // Get the app's private external files directory.
        File externalDir = context.getExternalFilesDir(null);
        if (externalDir != null) {
            if (!externalDir.exists()) {
                if (!externalDir.mkdirs()) {
                    return null;
                }
            }
        }
        return externalDir;
    }

    public static File getExternalDataDir(String packageName, boolean createDirectory) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }

        // Build Android/data/(package)/files on the external storage.
        String androidDirectory = NameCodec.appendPath(Environment.getExternalStorageDirectory().getAbsolutePath(), "Android");
        String androidDataDirectory = NameCodec.appendPath(androidDirectory, "data");
        String appRootFolder = NameCodec.appendPath(androidDataDirectory, packageName);
        String filesFolder = NameCodec.appendPath(appRootFolder, "files");
        File externalDir = new File(filesFolder);
        if (createDirectory && !externalDir.exists()) {
            if (!externalDir.mkdirs()) {
                return null;
            }
        }
        return externalDir;
    }


    public static File getInternalFilesDir(Context context) {
        return context.getFilesDir();
    }

    public static File getPreferredFilesDir(Context context, boolean preferExternal) {
        File result;
        if (preferExternal) {
            result = getExternalAppDir(context);
        } else {
            result = null;
        }
        // Whenever the external directory is unavailable or not preferred, the result comes from
        // getFilesDir.
        if (result == null) {
            result = getInternalFilesDir(context);
        }
        return result;
    }

    public static Uri getFileUri(Context context, File file) {
        Uri uri;
        // Below API 24 a plain file URI is used. From API 24 on, a FileProvider URI under the
        // authority (package).fileprovider is used, and the result is null when the file lies
        // outside the provider's configured paths.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            String providerAuthority = context.getApplicationContext().getPackageName() + ".fileprovider";
            try {
                uri = FileProvider.getUriForFile(context, providerAuthority, file);
            } catch (IllegalArgumentException e) {
                uri = null;
            }
        }

        return uri;
    }

    private static Object deleteFile(File xiDirectory) {
        FileOperations.delete(xiDirectory);
        return null;
    }

    // Moves the file into a "Trash" folder beside it.
    private static Object trashFile(File file) {
        File trash = new File(file.getParentFile(), "Trash");
        // The result of mkdirs is ignored, so an existing Trash folder is reused.
        trash.mkdirs();
        FileOperations.rename(file, new File(trash, file.getName()));
        return null;
    }

    public static void deleteFiles(File directory, boolean useTrashcan) {
        FileCoordinator fileCoordinator = new FileCoordinator(null);
        try {
            // The callback is chosen once and passed with the directory to FileCoordinator. An
            // IOException is swallowed, so callers get no sign of failure.
            fileCoordinator.update(directory, useTrashcan ? StorageFiles::trashFile : StorageFiles::deleteFile);
        } catch (IOException e) {
            // Forget it
        }
    }

    public static File resolveChildFile(File outputDirectory, String prefix, String extension) {
        // Only the unique file name comes back from FormatUtils, so it is joined to the directory
        // path here.
        String uniquePart = FormatUtils.uniqueFile(outputDirectory.getAbsolutePath(), prefix, extension);
        String absolutePath = NameCodec.appendPath(outputDirectory.getAbsolutePath(), uniquePart);
        return new File(absolutePath);
    }
}
