/*
 * Declares two callbacks on an editor fragment: one passing an updated label, one on dismissal.
 */
package app.crashreport;

import com.dralavo.android.audiomemos.util.TextEditorFragment;

public interface TextEditorCallbacks {

    void onTextUpdated(TextEditorFragment fragment,  String label);

    void onEditorDismissed(TextEditorFragment fragment);

}
