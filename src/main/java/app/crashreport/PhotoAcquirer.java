package app.crashreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dralavo.android.audiomemos.util.AcquirePictureHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Acquires images either by picking or capturing. */
public class PhotoAcquirer {
	
	/** Default directory where photos taken by Camera application are stored. */
	public static final String CAMERA_DIR = Environment.getExternalStorageDirectory().toString()
			+ "/DCIM/Camera";
	
	protected PhotoAcquirer() {}
	
	private static PhotoAcquirer instance = null;
	/**
	 * Get a helper instance.
	 * 
	 * @return The helper instance.
	 */
	public static PhotoAcquirer getInstance() {
		// Created on first call; later calls return the same instance.
		if (null == instance) instance = new PhotoAcquirer();
		return instance;
	}

	private String picturesSubdirectory;
	/**
	 * Kept after startCapture so a capture result without data can still be resolved.
	 */
	private File pendingFile;

    /**
	 * Get the name of the Pictures subdirectory used by {@link #startCapture(Object, int)}.
	 *
	 * @return The subdirectory name or null to use the package name.
	 */
	public String getPicturesSubdirectory() {
		return picturesSubdirectory;
	}

	/**
	 * Set the name of the Pictures subdirectory used by {@link #startCapture(Object, int)}.
	 *
	 */
	public void setPicturesSubdirectory(String path) {
		picturesSubdirectory = path;
	}

	/**
	 * Begin image selecting scenario.
	 * 
	 * @param activity The activity instance.
	 */
	public void pickImage(Object activity) {
		startPick(activity, INTENT_PICK_IMAGE, true);
	}

	/**
	 * Begin image selecting scenario.
	 *
	 * @param component The activity or fragment instance.
	 * @param code Intent code.
	 */
	public void startPick(Object component, int code, boolean photos) {
		// Always uses ACTION_PICK over external image content; the photos flag does not change the
		// intent.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		PermissionHelper.startActivityForResult(component, intent, code);
	}

	/**
	 * Begin image acquiring scenario.
	 *
	 * @param activity The activity instance.
	 * @see #showAcquireDialog(Object, boolean)
	 */
	public void acquireImage(Object activity) {
		showAcquireDialog(activity, false);
	}

	/**
	 * Begin image acquiring scenario.
	 * The method displays a dialog that lets the user choose between the camera and the image picker.
     * Unless photosDefault is set, it does not display a dialog if the device does not have a camera
     * and starts system image picker right away.
	 * 
	 * @param activity The activity instance.
	 * @param photosDefault Passed to the dialog; when set, the dialog is always shown.
	 */
	public void showAcquireDialog(Object activity, boolean photosDefault) {
		Context ctx = PermissionHelper.getActivity(activity);
		// Without photosDefault, a missing context, camera or capture handler skips the dialog and
		// opens the picker directly.
		if (!photosDefault && (ctx == null || !ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
				|| !PermissionHelper.canHandleIntent(ctx, MediaStore.ACTION_IMAGE_CAPTURE))) {
			pickImage(activity);
		}
		else {
			AcquirePictureHelper.TakeOrPickDialog dialog = new AcquirePictureHelper.TakeOrPickDialog();
			if (activity instanceof Fragment) {
				Fragment f = (Fragment)activity;
				int resultId = f.getId();
				String resultTag = f.getTag();
				// With ID 0 and no tag the dialog has nothing to route its result back to this
				// fragment.
				if (resultId == 0 && resultTag == null)	{
					Log.w("AcquirePictureHelper", "Fragment does not have a unique ID or tag. Result of picking will not be reported correctly.");
				}
				dialog.setRequestId(resultId);
				dialog.setTargetTag(resultTag);
				dialog.setRemovable(photosDefault);
			}
			// The dialog needs a FragmentActivity's fragment manager; otherwise it is only logged
			// and never shown.
			if (ctx instanceof FragmentActivity) {
				FragmentActivity fa = (FragmentActivity) ctx;
				dialog.show(fa.getSupportFragmentManager(), "TakeOrPickDialog");
			} else {
				Log.e("AcquirePictureHelper", "FragmentActivity instance expected instead of " + activity.getClass());
			}
		}
	}

	/**
	 * Begin image capturing scenario.
	 *
	 * @param activity The activity instance.
	 */
	public void captureImage(Object activity) {
		startCapture(activity, INTENT_TAKE_IMAGE);
	}

	/**
	 * Begin image capturing scenario.
	 *
     * @param component The activity or fragment instance.
	 * @param code Intent code.
     */
	public void startCapture(Object component, int code) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String subdirectory = getPicturesSubdirectory();
		// With no subdirectory set, the package name names the Pictures subdirectory; it stays null
		// when no context is found.
		if (subdirectory == null) {
			Context context = PermissionHelper.getActivity(component);
			if (context != null) subdirectory = context.getPackageName();
		}
		// Stored before launching so getPickedPath can fall back to this file.
		pendingFile = createImageFile(subdirectory);
		if (pendingFile != null) intent.putExtra(MediaStore.EXTRA_OUTPUT, StorageFiles.getFileUri(PermissionHelper.getActivity(component), pendingFile));
		PermissionHelper.startActivityForResult(component, intent, code);
	}

	public static final int INTENT_PICK_IMAGE = 100;
	public static final int INTENT_TAKE_IMAGE = 101;

	/**
	 * Returns a file path for a pick or capture result, or null when cancelled, for an unknown
	 * request code, or when nothing resolves.
	 */
	public String getPickedPath(Object component, int requestCode, int resultCode, Intent data) {
		String path = null;
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == INTENT_PICK_IMAGE) {
				Context context = PermissionHelper.getActivity(component);
				Uri selectedImage = data != null ? data.getData() : null;
				if (selectedImage != null && context != null) {
					// A null or file scheme already carries a filesystem path; other schemes are
					// resolved through the content resolver's DATA column.
					if (selectedImage.getScheme() == null || selectedImage.getScheme().equals("file")) {
						path = selectedImage.getPath();
					} else {
						String[] filePathColumn = {MediaStore.Images.Media.DATA};
						Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
						if (cursor != null) {
							int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							path = cursor.getString(columnIndex);
							cursor.close();
						}
					}
				}
			} else if (requestCode == INTENT_TAKE_IMAGE) {
				// A returned URI wins; otherwise the file passed as EXTRA_OUTPUT is used, but only
				// if it exists.
				Uri selectedImage = data != null ? data.getData() : null;
				if (selectedImage != null) {
					path = selectedImage.getPath();
				} else {
					if (pendingFile != null && pendingFile.exists()) {
						path = pendingFile.getPath();
					}
				}
			}
		}
		return path;
	}
	
	/** Create a File for saving an image. */
	private File createImageFile(String subdirectory) {
		File photoDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), subdirectory);
		// Returns null when the directory is missing and cannot be created.
		if (!photoDir.exists() && !photoDir.mkdirs()) return null;
		
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		// The prefix is Image- followed by yyyyMMdd_HHmmss in the US locale.
		String imageFileName = "Image-" + timeStamp;
		File image = null;
		try {
			// createTempFile adds a unique part before .jpg, so two captures in the same second
			// get different names; on IOException null is returned.
			image = File.createTempFile(imageFileName, ".jpg", photoDir);
		} catch (IOException e) {}
		return image;
	}

}
