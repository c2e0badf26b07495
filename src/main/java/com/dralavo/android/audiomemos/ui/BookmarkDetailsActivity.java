/*
 * Screen that hosts BookmarkDetailsFragment for a memo's bookmark; the same fragment can also be
 * shown as a dialog. openDetails either passes the memo and bookmark straight to a dialog fragment
 * or passes their uids as intent extras to this activity. The fragment is added once under a tag
 * and reused after recreation. Pressing back applies its changes, and a new intent is handed to
 * its restoreState.
 */
package com.dralavo.android.audiomemos.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dralavo.android.audiomemos.util.ActionBarActivity;
import com.dralavo.android.audiomemosfree.R;

import app.memo.Bookmark;
import app.memo.Memo;

public class BookmarkDetailsActivity extends ActionBarActivity {
    private BookmarkDetailsFragment detailsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar gab = getSupportActionBar();
        if (gab != null) {
            gab.setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.bookmark_details_activity);
        setTitle(R.string.bookmark_details_activity_title);

        // Looks up the tagged fragment first, so a recreated activity reuses the one the fragment
        // manager restored instead of adding a second.
        detailsFragment = (BookmarkDetailsFragment) getSupportFragmentManager().findFragmentByTag("BookmarkDetailsFragment");
        if (detailsFragment == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            detailsFragment = new BookmarkDetailsFragment();
            ft.add(R.id.container, detailsFragment, "BookmarkDetailsFragment");
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Changes are applied before the default back handling closes the screen.
        detailsFragment.applyChanges();
        super.onBackPressed();
    }

    /**
     * Dialog mode hands the objects straight to the fragment; activity mode passes memo_id and
     * bookmark_id extras and leaves out any that is null.
     */
    public static void openDetails(FragmentActivity context, Memo memo, Bookmark bookmark, boolean isDialog) {
        if (isDialog) {
            BookmarkDetailsFragment fragment = new BookmarkDetailsFragment();
            fragment.setMemo(memo);
            fragment.setBookmark(bookmark);
            fragment.show(context.getSupportFragmentManager(), "bookmark_details_dialog");
        } else {
            Intent i = new Intent().setClass(context, BookmarkDetailsActivity.class);
            if (memo != null) {
                i.putExtra("memo_id", memo.getUid());
            }
            if (bookmark != null) {
                i.putExtra("bookmark_id", bookmark.getUid());
            }
            context.startActivity(i);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the fragment reference once the activity is destroyed.
        detailsFragment = null;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Reloads the fragment from the new intent's extras when this activity instance is reused.
        if (detailsFragment != null) {
            detailsFragment.restoreState(intent.getExtras());
        }
    }
}
