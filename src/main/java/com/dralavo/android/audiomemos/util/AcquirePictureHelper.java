/*
 * Shows a list dialog that offers to take a photo, pick one or remove the current one, and routes
 * the choice back to whoever asked. The caller sets a request id, an optional fragment tag and
 * whether removal is allowed. These survive recreation through the saved state. Take and pick go
 * to PhotoAcquirer with the fragment found by tag or id, or with the activity when no such
 * fragment is attached. Removal goes straight to the fragment's onActivityResult. The item list is
 * built twice, once when shown and once when clicked, so both builds must agree.
 */
package com.dralavo.android.audiomemos.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dralavo.android.audiomemosfree.R;

import app.crashreport.PermissionHelper;
import app.crashreport.PhotoAcquirer;

import java.util.ArrayList;

/**
 * Holds the dialog that lets the user take, pick or remove a picture.
 */
public class AcquirePictureHelper {
public static class TakeOrPickDialog extends DialogFragment implements DialogInterface.OnClickListener{
    /**
     * This is the container id used to find the requesting fragment when no tag is set. Zero is
     * the unset value and is not saved.
     */
    private int requestId;
    /**
     * The tag of the requesting fragment. When it is set, it takes precedence over the id.
     */
    private String tag;
    /**
     * Decides whether the remove item is offered.
     */
    private boolean removable;

    public int getRequestId() {
        return requestId;
    }

    public String getTargetTag() {
        return tag;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setTargetTag(String tag) {
        this.tag = tag;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    /**
     * Looks up the requesting fragment by tag if one is set, otherwise by id, and falls back to
     * the activity. Null only when detached.
     */
    private Object getTarget() {
        int id = getRequestId();
        String tag = getTargetTag();
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        Fragment currentFrag = null;
        if (tag != null) {
            currentFrag = activity.getSupportFragmentManager().findFragmentByTag(tag);
        } else {
            currentFrag = activity.getSupportFragmentManager().findFragmentById(id);
        }
        if (currentFrag == null) {
            // This is also reached when a tag or id is set but no matching fragment is attached at
            // the moment.
            return activity;
        } else {
            return currentFrag;
        }
    }

    /**
     * Finds the fragment the same way as getTarget but has no activity fallback to deliver to.
     */
    private void removePicture() {
        int id = getRequestId();
        String tag = getTargetTag();
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Fragment currentFrag = null;
        if (tag != null) {
            currentFrag = activity.getSupportFragmentManager().findFragmentByTag(tag);
        } else {
            currentFrag = activity.getSupportFragmentManager().findFragmentById(id);
        }
        // Removal is delivered through onActivityResult, which only a fragment receives here, so
        // with the activity fallback it is just logged.
        if (currentFrag == null) {
            Log.w("AcquirePictureHelper", "Can only inform fragments of picture removal, not activities");
        }
        else {
            Intent intent = new Intent();
            intent.putExtra("remove", true);
            // Request code 100 with the "remove" extra set to true marks this as a removal rather
            // than a picked image.
            currentFrag.onActivityResult(100, Activity.RESULT_OK, intent);
        }
    }

    /**
     * The list varies: "take" appears only with a camera and an app for ACTION_IMAGE_CAPTURE,
     * "remove" only when removable, and cancel is always last.
     */
    private CharSequence[] buildItems() {
        // When no context comes back, the camera check is skipped and take is left out of the
        // list.
        Context context = PermissionHelper.getActivity(getTarget());
        // Example: with a camera, a capture app and removable set, the list is take, pick, remove,
        // cancel. Without a camera and not removable, it is pick, cancel, so index 0 then means
        // pick.
        ArrayList<CharSequence> items = new ArrayList<CharSequence>(4);
        if (context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            if (PermissionHelper.canHandleIntent(context, MediaStore.ACTION_IMAGE_CAPTURE)) {
                items.add(getResources().getText(R.string.acquire_picture_take_picture));
            }
        }
        items.add(getResources().getText(R.string.acquire_picture_pick_picture));
        if (isRemovable()) {
            items.add(getResources().getText(R.string.acquire_picture_remove_picture));
        }
        items.add(getResources().getText(R.string.generic_verb_cancel));
        return items.toArray(new CharSequence[0]);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Rebuilt to map the clicked index to its label, since positions shift with the optional
        // items. This relies on buildItems giving the same list as when the dialog was shown.
        CharSequence[] items = buildItems();
        // An index beyond the list is ignored.
        if (which >= items.length) {
            return;
        }
        CharSequence selectedValue = items[which];
        dismiss();
        // Matched by text, so cancel matches nothing and only dismisses.
        if (selectedValue.equals(getResources().getText(R.string.acquire_picture_take_picture))) {
            PhotoAcquirer.getInstance().captureImage(getTarget());
        }
        if (selectedValue.equals(getResources().getText(R.string.acquire_picture_pick_picture))) {
            PhotoAcquirer.getInstance().pickImage(getTarget());
        }
        if (selectedValue.equals(getResources().getText(R.string.acquire_picture_remove_picture))) {
            removePicture();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restored before buildItems below, since removable decides whether the remove item is
        // listed.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("id")) {
                setRequestId(savedInstanceState.getInt("id"));
            }
            if (savedInstanceState.containsKey("tag")) {
                setTargetTag(savedInstanceState.getString("tag"));
            }
            if (savedInstanceState.containsKey("remove")) {
                setRemovable(savedInstanceState.getBoolean("remove"));
            }
        }
        // The activity is the dialog's context. setItems sends each row click to onClick with the
        // row's index.
        return new AlertDialog.Builder(getActivity())
                .setItems(buildItems(), this)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-default values are saved. Absent keys leave the defaults in place on restore.
        if (requestId!=0) {
            outState.putInt("id", requestId);
        }
        if (tag!=null) {
            outState.putString("tag", tag);
        }
        if (removable) {
            outState.putBoolean("remove", true);
        }
    }
}
}
