package com.dralavo.android.audiomemos.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dralavo.android.audiomemosfree.R;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Preference fragment that can be shown in its own dialog window, managed
 * the same way as a DialogFragment.
 * Use {@link #show} to make it visible.
 */
public class PreferencesDialogFragment extends PreferencesActivity.PreferenceFragment
        implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener{

    int mStyle = 0;
    int mTheme = 0;
    boolean mCancelable = true;
    boolean mShowsDialog = true;
    int mBackStackId = -1;
    Dialog mDialog;
    boolean mViewDestroyed;
    boolean mDismissed;
    boolean mShownByMe;

    public PreferencesDialogFragment() {
    }

    /**
     * Removes the fragment and closes its dialog at most once, until show() or onAttach clears
     * mDismissed. mDismissed is set first, so if the onDismiss callback raised by
     * mDialog.dismiss() comes back here, it returns at once.
     */
    void dismissInternal(boolean allowStateLoss) {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        mShownByMe = false;
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mViewDestroyed = true;
        // A non-negative mBackStackId is only ever set from saved state in onCreate. In that case
        // the entry is popped inclusively; otherwise the fragment is removed in a new
        // transaction.
        if (mBackStackId >= 0) {
            getParentFragmentManager().popBackStack(mBackStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            mBackStackId = -1;
        } else {
            FragmentTransaction ft = getParentFragmentManager().beginTransaction();
            ft.remove(this);
            // allowStateLoss picks commitAllowingStateLoss() over commit(). onDismiss always passes true.
            if (allowStateLoss) {
                ft.commitAllowingStateLoss();
            } else {
                ft.commit();
            }
        }
    }

    /**
     * Print the Fragments's state into the given stream.
     *
     * @param prefix Text to print at the front of each line.
     * @param fd The raw file descriptor that the dump is being sent to.
     * @param writer The PrintWriter to which the state is dumped.
     * @param args additional arguments to the dump request.
     */
    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        writer.print(prefix); writer.println("DialogFragment:");
        writer.print(prefix); writer.print("  mStyle="); writer.print(mStyle);
        writer.print(" mTheme=0x"); writer.println(Integer.toHexString(mTheme));
        writer.print(prefix); writer.print("  mCancelable="); writer.print(mCancelable);
        writer.print(" mShowsDialog="); writer.print(mShowsDialog);
        writer.print(" mBackStackId="); writer.println(mBackStackId);
        writer.print(prefix); writer.print("  mDialog="); writer.println(mDialog);
        writer.print(prefix); writer.print("  mViewDestroyed="); writer.print(mViewDestroyed);
        writer.print(" mDismissed="); writer.print(mDismissed);
        writer.print(" mShownByMe="); writer.println(mShownByMe);
    }

    /**
     * Return the theme to use for the dialog.
     */
    public int getTheme() {
        return mTheme;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Nothing is wired when the fragment shows as a plain view or when onGetLayoutInflater
        // created no dialog.
        if (!mShowsDialog || mDialog == null) {
            return;
        }

        View view = getView();
        if (view != null) {
            // The fragment view becomes the dialog's content, so it must not already sit in a
            // parent container.
            if (view.getParent() != null) {
                throw new IllegalStateException(
                        "DialogFragment can not be attached to a container view");
            }
            mDialog.setContentView(view);
        }
        final Activity activity = requireActivity();
        mDialog.setOwnerActivity(activity);
        mDialog.setCancelable(mCancelable);
        // These listeners route dialog events back to onCancel and onDismiss, so dismissing the
        // dialog also removes the fragment.
        mDialog.setOnCancelListener(this);
        mDialog.setOnDismissListener(this);
        // Dialog state saved under "android:savedDialogState" is restored only after the content
        // view is set, so it applies to the views just attached.
        if (savedInstanceState != null) {
            Bundle dialogState = savedInstanceState.getBundle("android:savedDialogState");
            if (dialogState != null) {
                mDialog.onRestoreInstanceState(dialogState);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!mShownByMe) {
            // If not explicitly shown through show(), take this as an
            // indication that the dialog is no longer dismissed.
            mDismissed = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A freshly created fragment shows a dialog; a restored one uses its saved setting.
        mShowsDialog = savedInstanceState == null;
        if (savedInstanceState != null) {
            mStyle = savedInstanceState.getInt("android:style", 0);
            mTheme = savedInstanceState.getInt("android:theme", 0);
            mCancelable = savedInstanceState.getBoolean("android:cancelable", true);
            mShowsDialog = savedInstanceState.getBoolean("android:showsDialog", true);
            mBackStackId = savedInstanceState.getInt("android:backStackId", -1);
        }
    }

    /**
     * Creates the Dialog container for this fragment: a plain {@link Dialog}
     * using {@link #getTheme()} and titled with the preference title.
     *
     * @param savedInstanceState The last saved instance state of the Fragment,
     * or null if this is a freshly created Fragment.
     *
     * @return Return a new Dialog instance to be displayed by the Fragment.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // mTheme is 0 unless restored from state. A Dialog built with theme 0 uses the platform's
        // default dialog theme.
        Dialog d = new Dialog(requireActivity(), getTheme());

        d.setTitle(getResources().getText(R.string.preference_title));

        return d;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mViewDestroyed is set before dismiss(), so onDismiss does not remove the fragment while
        // its view is already being torn down.
        if (mDialog != null) {
            mViewDestroyed = true;
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (!mShownByMe && !mDismissed) {
            // Not shown through show(), so mark it as dismissed.
            mDismissed = true;
        }
    }

    /**
     * Called when the dialog is canceled. Does nothing by default.
     *
     * @param dialog The dialog that was canceled.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * Called when the dialog is dismissed. Unless the view was already destroyed,
     * the fragment is removed as well.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!mViewDestroyed) {
            // Remove the fragment, allowing state loss.
            dismissInternal(true);
        }
    }

    /**
     * Returns the LayoutInflater used to inflate Views of the fragment. If the dialog
     * is not shown, this is the activity's inflater; otherwise the dialog is created
     * here and the inflater of its context is returned.
     *
     * @param savedInstanceState If the dialog is being re-initialized after
     * previously being shut down, the Bundle that the dialog was frozen with.
     * @return The LayoutInflater used to inflate Views of this Fragment.
     */
    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        // This runs before onCreateView, so the dialog is created here and the view is inflated
        // with the dialog's themed context.
        if (!mShowsDialog) {
            return requireActivity().getLayoutInflater();
        }

        mDialog = onCreateDialog(savedInstanceState);
        // mStyle 1 and 2 drop the title. 3 also makes the window neither touchable nor focusable.
        // 0 and any other value keep the defaults. Window features must be requested before
        // onActivityCreated calls setContentView.
        switch (mStyle) {
            // no title, no frame
            case DialogFragment.STYLE_NO_TITLE:
            case DialogFragment.STYLE_NO_FRAME:
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                break;
            // no input
            case DialogFragment.STYLE_NO_INPUT:
                Window window = mDialog.getWindow();
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                break;
        }
        // Falls back to the activity's inflater when onCreateDialog returned null.
        if (mDialog != null) {
            return (LayoutInflater) mDialog.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return (LayoutInflater) requireActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only values that differ from the defaults are written. onCreate reads a missing style,
        // theme, cancelable or backStackId key as 0, 0, true and -1.
        if (mDialog != null) {
            outState.putBundle("android:savedDialogState", mDialog.onSaveInstanceState());
        }
        if (mStyle != 0) {
            outState.putInt("android:style", mStyle);
        }
        if (mTheme != 0) {
            outState.putInt("android:theme", mTheme);
        }
        if (!mCancelable) {
            outState.putBoolean("android:cancelable", mCancelable);
        }
        if (!mShowsDialog) {
            outState.putBoolean("android:showsDialog", mShowsDialog);
        }
        if (mBackStackId != -1) {
            outState.putInt("android:backStackId", mBackStackId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog is shown on start and hidden on stop, following the fragment's visibility.
        // Clearing mViewDestroyed means a later user dismissal removes the fragment again.
        if (mDialog != null) {
            mViewDestroyed = false;
            mDialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mDialog != null) {
            // hide() keeps the dialog object, so onStart can show the same instance again.
            mDialog.hide();
        }
    }

    /**
     * Controls whether the fragment is shown in a dialog or in its container view.
     */
    public void setShowsDialog(boolean showsDialog) {
        mShowsDialog = showsDialog;
    }

    /**
     * Display the dialog, adding the fragment to the given FragmentManager
     * with the given tag and committing the transaction.
     * @param manager The FragmentManager this fragment will be added to.
     * @param tag The tag for this fragment.
     */
    public void show(FragmentManager manager, String tag) {
        // mShownByMe makes onAttach and onDetach leave mDismissed alone. The transaction is
        // committed with commit(), not commitAllowingStateLoss().
        setShowsDialog(true);
        mDismissed = false;
        mShownByMe = true;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commit();
    }
}
