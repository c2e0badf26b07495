/*
 * Lets the user edit one bookmark of a memo (description text, position on a seek bar capped at
 * the memo's duration, optional image), either as an alert dialog with OK and Cancel or as a full
 * view with an options menu. Edits are held in fields, and the setters push them into the views
 * only while those views exist, so values can be set before the view is built or after it is
 * destroyed. The dirty flag and cached text let hasChanges compare against the loaded bookmark,
 * and applyChanges swaps the stored bookmark for a freshly built one.
 */
package com.dralavo.android.audiomemos.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.crashreport.BitmapUtilities;
import app.crashreport.FormatUtils;
import app.crashreport.PhotoAcquirer;
import app.memo.Bookmark;
import app.memo.BookmarkList;
import app.memo.DatabaseMemoList;
import app.memo.Memo;
import app.memo.MemoList;

import com.dralavo.android.audiomemosfree.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class BookmarkDetailsFragment
		extends DialogFragment
		implements DialogInterface.OnClickListener
{
	private Memo memo;
	private Bookmark bookmark;
	private EditText textField;
	private ImageButton imageButton;
	private Button imageTextButton;
	private SeekBarWithMarkers seekBar;
	private boolean dirty;
	private String text;
	/**
	 * Bookmark position in the same units as the memo duration given to setMaxPosition; copied
	 * into the seek bar and the position label when the view is built.
	 */
	float position;
	private byte[] imageData;
	/**
	 * Stays 0 until setMemo runs; buildView only rescales the seek bar when this is above 0.
	 */
	private float maxPosition;

	private MemoList store = null;

	/**
	 * Shared by both display modes: onCreateDialog puts the result inside an alert dialog, and
	 * onCreateView returns it directly when the fragment is not shown as a dialog.
	 */
	private View buildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.bookmark_details_fragment, container, false);

		View.OnClickListener listener = (imgView) -> onImageClick(imgView);

		imageTextButton = v.findViewById(R.id.image_text);
		imageTextButton.setOnClickListener(listener);

		imageButton = v.findViewById(R.id.image);
		imageButton.setOnClickListener(listener);
		// Re-applies the current image so the picture button or the add-image button is shown to
		// match it; this also sets dirty.
		setImageData(getImageData());

		TextView positionText = v.findViewById(R.id.position_text);
		positionText.setText(FormatUtils.formatDuration(position));

		seekBar = v.findViewById(R.id.seek_bar);
		seekBar.setPosition(position);
		if (maxPosition > 0) {
			seekBar.setScaledMax(maxPosition);
		}
		seekBar.setOnSeekBarChangeListener(new BookmarkDetailsSeekListener(this, positionText));

		textField = v.findViewById(R.id.text);
		textField.setText(text);
		if(text != null) {
			textField.setSelection(text.length());
		}
		textField.setOnKeyListener((view, keyCode, event) -> onTextKey(view, keyCode, event));

		final Button button = v.findViewById(R.id.delete);
		button.setOnClickListener(view -> onDeleteClick(view));
		return v;
	}

	private void onImageClick(View v) {
		pickImage();
	}

	/**
	 * Snapshots the field into text on every key event and returns false so the key still reaches
	 * the EditText.
	 */
	private boolean onTextKey(View v, int keyCode, KeyEvent event) {
		text = textField.getText().toString();
		setDirty(true);
		return false;
	}

	/**
	 * Removes the bookmark from the memo, then closes without applying pending edits.
	 */
	private void onDeleteClick(View v) {
		close();
	}

	private void pickImage() {
		PhotoAcquirer.getInstance().showAcquireDialog(this, imageData != null);
	}

	public Bookmark buildBookmark() {
		byte[] data = getImageData();
		// Builds a new Bookmark from the current values; the text is read live from the field when
		// the view exists.
		return new Bookmark(getPosition(), getText(), data);
	}

	public byte[] getImageData() {
		return imageData;
	}

	public float getPosition() {
		return position;
	}

	public String getText() {
		if (textField != null) {
			return textField.getText().toString();
		}
		return text;
	}

	/**
	 * Decodes the stored image bytes, sampled down to about 200 by 200, for the picture button;
	 * returns null if decoding throws an IOException.
	 */
	public Bitmap getThumbnail() {
		Bitmap thumbnail = null;
		try (InputStream input = new ByteArrayInputStream(getImageData())) {
			thumbnail = BitmapUtilities.decodeSampledStream(input, 200, 200);
		} catch (IOException e) {
			Log.w("BookmarkDetailsFragment", "Could not get thumbnail bitmap");
		}

		return thumbnail;
	}

	/**
	 * True when the field's live text differs from the cached text, or when any setter has marked
	 * the state dirty since the last setDirty(false).
	 */
	public boolean hasChanges() {
		if (textField != null) {
			if (!Objects.equals(textField.getText().toString(), text)) {
				return true;
			}
		}
		return dirty;
	}

	/**
	 * Removes the current bookmark from the memo's list, then dismisses the dialog or, in
	 * full-view mode, finishes the hosting activity.
	 */
	public void close() {
		if (memo != null) {
			BookmarkList bookmarks = memo.getBookmarks(getActivity());
			bookmarks.removeBookmark(bookmark);
		}

		if (getShowsDialog()) {
			dismiss();
		} else {
			Activity activity = getActivity();
			if (activity != null) {
				activity.finish();
			}
		}
	}

	/**
	 * Reads the keys written by onSaveInstanceState (or the launching intent's extras); the memo
	 * is looked up in store, which onAttach sets, and the bookmark is only looked up if that memo
	 * is found.
	 */
	protected void restoreState(Bundle contents) {
		if (contents != null) {
			String id = contents.getString("memo_id");
			Memo memo = store.findByKey(id);
			if (memo != null) {
				setMemo(memo);
				String bookmarkId = contents.getString("bookmark_id");
				BookmarkList bookmarks = memo.getBookmarks(getActivity());
				Bookmark bookmark = bookmarks.findByUid(bookmarkId);
				setBookmark(bookmark);
			}
			String text = contents.getString("text");
			if (text != null)
				setText(text);
			// containsKey is needed because a missing float would otherwise read back as 0 and
			// move the bookmark.
			if (contents.containsKey("position"))
				setPosition(contents.getFloat("position"));
			byte[] imageData = contents.getByteArray("image_data");
			if (imageData != null) {
				setImageData(imageData);
			}
		}
	}

	/**
	 * The old bookmark is removed before the new one is added, so editing replaces it instead of
	 * adding a second entry.
	 */
	public void applyChanges() {
		if (hasChanges() && memo != null) {
			BookmarkList bookmarks = memo.getBookmarks(getActivity());
			bookmarks.removeBookmark(bookmark);
			bookmark = buildBookmark();
			bookmarks.add(bookmark);
		}
	}

	public void setBookmark(Bookmark bookmark) {
		this.bookmark = bookmark;
		loadBookmark(bookmark);
	}

	/**
	 * Clearing the flag also re-caches the field text, making the current contents the new
	 * baseline for hasChanges.
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
		if (!dirty && textField != null) {
			this.text = textField.getText().toString();
		}
	}

	public void setMaxPosition(float maxPosition) {
		if (seekBar != null) {
			seekBar.setScaledMax(maxPosition);
		}
		this.maxPosition = maxPosition;
	}

	/**
	 * Null shows the add-image button and hides the picture; non-null shows the decoded thumbnail
	 * instead.
	 */
	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
		if (imageButton != null && imageTextButton != null) {
			if (imageData == null) {
				// Add button
				imageButton.setVisibility(View.GONE);
				imageTextButton.setVisibility(View.VISIBLE);
			} else {
				// Picture button
				imageButton.setVisibility(View.VISIBLE);
				imageTextButton.setVisibility(View.GONE);
				final Bitmap thumbnail = getThumbnail();
				imageButton.setImageBitmap(thumbnail);
			}
		}
		setDirty(true);
	}

	public void setMemo(@NonNull Memo memo) {
		this.memo = memo;
		// The memo duration becomes the seek bar's scaled maximum.
		setMaxPosition((float) memo.getDuration());
	}

	public void setPosition(float position) {
		this.position = position;
		if (seekBar != null)
			seekBar.setPosition(position);
		setDirty(true);
	}

	public void setText(String text) {
		this.text = text;
		if (textField != null) {
			textField.setText(text);
			if (this.text != null)
				textField.setSelection(this.text.length());
		}
		setDirty(true);
	}

	/**
	 * Each setter marks the state dirty, so the final setDirty(false) is what makes a freshly
	 * loaded bookmark count as unchanged.
	 */
	public void loadBookmark(Bookmark bookmark) {
		if (bookmark != null) {
			setText(bookmark.getDescription());
			setPosition(bookmark.getPosition());
			setImageData(bookmark.getImageData());
		}
		setDirty(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		Activity activity = getActivity();
		// On first creation the activity's intent extras stand in for saved state, so a launching
		// intent can supply memo_id, bookmark_id and the other keys.
		if (savedInstanceState == null && activity != null) {
			savedInstanceState = activity.getIntent().getExtras();
		}

		if (savedInstanceState != null)
			restoreState(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean remove = false;
		if (data != null && data.getExtras() != null) {
			Bundle bundle = data.getExtras();
			remove = bundle.getBoolean("remove", false);
		}

		// A picked path wins over the remove flag: the image is replaced only when encoding yields
		// at least one byte, and it is cleared only when no path came back and remove was set.
		String path = PhotoAcquirer.getInstance().getPickedPath(getActivity(), requestCode, resultCode, data);
		if (path != null) {
			byte[] image = Bookmark.encodeImage(new File(path));
			if (image != null && image.length > 0) {
				setImageData(image);
			}
		} else if (remove) {
			setImageData(null);
		}
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		store = DatabaseMemoList.getInstance(getActivity());
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// OK applies the edits before closing; Cancel only closes.
		if (which == DialogInterface.BUTTON_POSITIVE)
			applyChanges();
		dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = requireActivity().getLayoutInflater();
		View v = buildView(inflater, null, savedInstanceState);

		return new AlertDialog.Builder(getActivity())
				.setPositiveButton(R.string.generic_ok, this)
				.setNegativeButton(R.string.generic_verb_cancel, this)
				.setView(v)
				.setTitle(R.string.bookmark_details_activity_title)
				.create();
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		if (!getShowsDialog()) {
			inflater.inflate(R.menu.bookmark_details, menu);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// In dialog mode the content comes from onCreateDialog, so the base implementation is
		// returned here.
		if (getShowsDialog()) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		return buildView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Dropping the view references makes the setters skip view updates until a new view is
		// built.
		textField = null;
		imageButton = null;
		imageTextButton = null;
		seekBar = null;
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		int id = item.getItemId();
		// Validate and Up both keep the edits; Cancel closes without applying them.
		if (id == R.id.validate || id == android.R.id.home) {
			applyChanges();
			if (getShowsDialog()) {
				dismiss();
			} else {
				Activity activity = getActivity();
				if (activity != null) {
					activity.finish();
				}
			}
			return true;
		} else if (id == R.id.cancel) {
			if (getShowsDialog()) {
				dismiss();
			} else {
				Activity activity = getActivity();
				if (activity != null) {
					activity.finish();
				}
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);

		if (memo != null) {
			outState.putString("memo_id", memo.getUid());
		}

		if (bookmark != null) {
			outState.putString("bookmark_id", bookmark.getUid());
		}

		// getText reads the live field, so unsaved typing survives recreation.
		String text = getText();
		if (text != null)
			outState.putString("text", text);
		outState.putFloat("position", getPosition());
		byte[] imageData = getImageData();
		if (imageData != null) {
			outState.putByteArray("image_data", imageData);
		}
	}
}
