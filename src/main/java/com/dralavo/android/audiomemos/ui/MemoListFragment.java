/*
 * Shows a memo list in a list fragment and ties it to audio playback and to the hosting activity.
 * onAttach requires the host to implement ListHost. onActivityCreated then fetches the shared
 * player, builds a MemoListAdapter over the current memos, restores the highlighted memo and turns
 * on modal multi-selection. While resumed, the fragment listens to the player and keeps the
 * highlight on the player's current memo; while its view exists, it listens to the memo list so it
 * can refresh the empty text. Clicking a row selects that memo, tells the host and toggles
 * playback of it.
 */
package com.dralavo.android.audiomemos.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import app.crashreport.Analytics;
import app.memo.ChangeListener;
import app.memo.Memo;
import app.memo.MemoList;
import app.memo.ObservableList;
import app.memo.ProductCatalog;
import app.ui.ListCallbacks;
import app.ui.ListHost;
import app.ui.MemoListAdapter;
import app.ui.ProductListHelper;

import com.dralavo.android.audiomemos.audio.AudioEngine;
import com.dralavo.android.audiomemos.audio.AudioServiceHelper;
import com.dralavo.android.audiomemos.audio.StateListener;
import com.dralavo.android.audiomemos.util.PreferencesActivity;
import com.dralavo.android.audiomemosfree.R;

import java.util.Collection;
import java.util.Objects;

public class MemoListFragment extends ListFragment implements ListCallbacks, StateListener, ChangeListener {

    /**
     * The call-back interface used to communicate with the hosting activity.
     */
    ListHost listener;

    /**
     * Set in onActivityCreated and used afterwards by onResume, onPause, the menu, row clicks and
     * the details callback, so those calls rely on that lifecycle step having run.
     */
    AudioServiceHelper player;

    private MemoListAdapter adapter = null;
    /**
     * May be set through setMemos before the view exists; onActivityCreated then hands it to the
     * new adapter and registers the listener.
     */
    MemoList memos = null;
    /**
     * Kept on the fragment as well as in the adapter so the highlight survives the adapter being
     * dropped in onDestroyView and recreated later.
     */
    private Memo selectedMemo;

    public Memo getSelectedMemo() {
        return selectedMemo;
    }

    /**
     * A null memo clears the highlight; the adapter is updated only while it exists, and
     * onActivityCreated gives a new adapter its memos but not this selection.
     */
    public void setSelectedMemo(Memo selectedMemo) {
        this.selectedMemo = selectedMemo;
        if (adapter != null) adapter.setSelectedMemo(selectedMemo);
    }

    /**
     * Used from the runnable posted by onChanged, because the fragment may have detached before it
     * runs and getResources needs an attached fragment.
     */
    private void updateEmptyTextIfAttached() {
        //  getActivity() is null while the fragment is detached
        if (getActivity() != null) {
            updateEmptyText();
        }
    }

    /**
     * A non-null list that is not suspended shows the loading text; a null or suspended list shows
     * the empty-list text.
     */
    private void updateEmptyText() {
        setEmptyText(getMemos() != null && !getMemos().isSuspended()
                ? getResources().getText(R.string.generic_continuous_loading)
                : getResources().getText(R.string.memo_list_empty));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        player = AudioServiceHelper.getInstance(getActivity());

        setHasOptionsMenu(true);

        updateEmptyText();

        // Paired with removeListener in onDestroyView; setMemos skips registration while there is
        // no adapter, so a list set earlier is registered here.
        if (memos != null) memos.addListener(this);

        FragmentActivity activity = getActivity();
        // The adapter is set to null in onDestroyView, so a recreated view gets a fresh adapter
        // here.
        if (adapter == null && activity != null) {
            adapter = new MemoListAdapter(activity, memos, this);
        }
        setListAdapter(adapter);

        //  restore the highlighted memo
        if (savedInstanceState != null && savedInstanceState.containsKey("highlightedMemoID")) {
            // Looks up the uid that onSaveInstanceState stored under the same key in the current
            // list.
            setSelectedMemo(getMemos().findByKey(savedInstanceState.getString("highlightedMemoID")));
        }

        ListView list = getListView();
        list.setCacheColorHint(0);

        // The action mode callback receives this fragment so it can act on the rows that are
        // checked.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        list.setMultiChoiceModeListener(new MemoListActionModeCallback(this));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        //
        try {
            // The cast is the only check that the host implements ListHost; every later call on
            // listener relies on it.
            listener = (ListHost) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MemoListFragmentListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu with extensions is used only when the products are sold in a store.
        inflater.inflate(ProductCatalog.stores != null ? R.menu.main_with_ext : R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    //  detach the adapter and stop listening to the memo list

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is detached from the list before being dropped, and a null adapter also
        // makes setMemos skip listener changes until the view is rebuilt.
        adapter.setMemos(null);
        adapter = null;

        if (memos != null)
            memos.removeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item and unknown ids fall through to the superclass.
        if (id != android.R.id.home) {
            if (id == R.id.settings) {
                // Playback is stopped before the preferences screen opens.
                player.stop();
                PreferencesActivity.showPreferences(getActivity(), listener.showsDialogs());
                return true;
            }
            if (id == R.id.add) {
                listener.createMemo();
                return true;
            }
            if (id == R.id.extensions) {
                Analytics.logEventWithParam("Browsed extensions", "Source", "ActionBar");
                ProductListHelper.showProductList(getActivity(), listener.showsDialogs());
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: the adapter goes inactive and player state events stop arriving until
        // the fragment resumes.
        adapter.setActive(false);
        player.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.setActive(true);
        player.addListener(this);
        // Player state changes were not received while paused, so the highlight is resynced with
        // the player's current memo here.
        setSelectedMemo(player.getCurrentMemo());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Memo memo = getSelectedMemo();
        if (memo != null) {
            // Only the uid is saved; onActivityCreated looks the memo up again under the same key.
            outState.putString("highlightedMemoID", memo.getUid());
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The memo becomes the player's current memo before togglePlayPause is called, and
        // stopIfPaused runs right after the toggle.
        MemoListAdapter adapter = (MemoListAdapter) getListAdapter();
        Memo memo = adapter.getItem(position);

        setSelectedMemo(memo);
        listener.onMemoSelected(memo);

        player.setCurrentMemo(memo);
        player.togglePlayPause();
        player.stopIfPaused();
    }

    public MemoList getMemos() {
        return memos;
    }

    public void setMemos(MemoList memos) {
        // While the view exists the fragment listens to the list it shows, and only to that one.
        if (adapter != null && this.memos != null) this.memos.removeListener(this);
        this.memos = memos;
        if (adapter != null && memos != null) memos.addListener(this);
        if (adapter != null) adapter.setMemos(memos);
    }

    @Override
    public void onEngineState(AudioEngine engine, int state) {
        // Only engine state 100 resyncs the highlight, and setSelectedMemo is called only when the
        // player's current memo differs from the selection.
        if (state == 100) {
            Memo memo = player.getCurrentMemo();
            if (!Objects.equals(getSelectedMemo(), memo)) {
                setSelectedMemo(memo);
            }
        }
    }

    @Override
    public void onDetailsClicked(Memo item) {
        // Playback stops before the host receives the memo with event code 0.
        player.stop();
        listener.onItemEvent(item, 0);
    }

    @Override
    public void onStarClicked(Memo item) {
        // Each click raises the star value by one; this method sets no upper bound.
        item.setStar(item.getStar() + 1);
    }

    @Override
    public void onChanged(ObservableList list, Collection items, int change) {
        // Only change code 2 affects the empty text; getActivity is checked again inside the
        // runnable because the fragment may detach first.
        if (change == 2) {
            //  refresh the empty text on the UI thread
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> updateEmptyTextIfAttached());
            }
        }
    }
}
