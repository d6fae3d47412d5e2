/*
 * Lists saved history entries from a DictionaryDatabase opened with the flag true. A plain tap
 * selects a single row, while a long press switches the list into a multi-select action mode whose
 * trash action deletes the chosen rows. As rows are checked, ModeCallback collects their ids by
 * reading column 0 of the fragment's cursor at the toggled position. After a delete, a fresh
 * searchHistory cursor is swapped into the adaptor. An options item clears all history, and an ad
 * banner follows the same purchase condition as the search screen.
 */
package com.synotra.dictionary;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

public class HistoryEngToHindi extends Fragment {
    /**
     * ModeCallback maps list positions to row ids through this cursor, so it must match the rows
     * the adaptor shows.
     */
    private Cursor cursor;
    public static ListView list_history;
    private DictionaryDatabase db;
    private DictionaryCursorAdaptor adaptor;
    private Globals globals;
    private LinearLayout lin_adds;
    private NativeExpressAdView adView;
    public HistoryEngToHindi() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        initializeViews(view);

        // Without this call, onOptionsItemSelected would not receive the activity's menu items.
        setHasOptionsMenu(true);
        globals = Globals.getInstance(getActivity());
        db = new DictionaryDatabase(getActivity(), true);


        if (globals.isPurchasesChecked() && !globals.isItemsPurchased()) {
            loadingAdds();
        } else {
            lin_adds.setVisibility(View.GONE);
        }

        cursor = db.searchHistory();
        adaptor = new DictionaryCursorAdaptor(getActivity(), cursor, 0, false, true);
        list_history.setAdapter(adaptor);

        // The listener takes effect only in CHOICE_MODE_MULTIPLE_MODAL, which the long-press
        // handler switches to.
        list_history.setMultiChoiceModeListener(new ModeCallback());

        list_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A tap returns the list to single choice, checking the tapped row only when the
                // mode actually changes.
                if (list_history.getChoiceMode() != AbsListView.CHOICE_MODE_SINGLE) {
                    list_history.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                    list_history.setItemChecked(position, true);
                }

                adaptor.selectedIndex(position);
            }
        });


        list_history.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Switching to multiple-modal mode and checking the row starts the action mode;
                // returning true consumes the long press, so no click follows it.
                if (list_history.getChoiceMode() != AbsListView.CHOICE_MODE_MULTIPLE_MODAL) {
                    list_history.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
                    list_history.setItemChecked(position, true);
                }

                return true;
            }
        });

        return view;
    }

    private void initializeViews(View view) {
        list_history = (ListView) view.findViewById(R.id.listhistory);
        lin_adds = (LinearLayout) view.findViewById(R.id.linAdds);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // Hides any soft keyboard still open once this fragment's view is attached.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();

        switch (id) {
            // This menu item deletes every history row and then requeries, so the list refreshes
            // to the now-empty result.
            case R.id.action_settings:
                db.deleteAllHistory();
                Cursor cursor = db.searchHistory();
                adaptor.changeCursor(cursor);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void loadingAdds(){
        adView = new NativeExpressAdView(getActivity());
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT));
        adView.setAdUnitId(getString(R.string.NATIVE_BANNER_AD));
        lin_adds.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        adaptor.destroy();
        super.onDestroy();
    }
    public class ModeCallback implements AbsListView.MultiChoiceModeListener {
        /**
         * Holds the string ids from column 0 of the checked rows and is cleared when the action
         * mode ends. ArrayList.remove drops only the first match.
         */
        ArrayList<String> ids = new ArrayList<>();

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.delete_history, menu);
            mode.setTitle(getResources().getString(R.string.select_listview_items));
            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                case R.id.action_trash:
                    // After the delete, the checked positions are cleared so that stale checks do
                    // not apply to rows in the new cursor.
                    SparseBooleanArray checked = list_history.getCheckedItemPositions();
                    db.deleteHistory(ids);
                    cursor = db.searchHistory();
                    adaptor.changeCursor(cursor);
                    checked.clear();
                    // Finishing the mode triggers onDestroyActionMode, which empties ids for the
                    // next selection.
                    mode.finish();
                    break;

            }

            return true;
        }

        public void onDestroyActionMode(ActionMode mode) {
            ids.clear();
        }

        /**
         * The subtitle reads as the single-item text for one row, or as the count followed by the
         * plural text (for example "3 " plus that text). Cases 1 and default use the same id
         * bookkeeping.
         */
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            final int checkedCount = list_history.getCheckedItemCount();
            String temp_id;
            switch (checkedCount) {
                case 0:
                    mode.setSubtitle(null);
                    break;
                case 1:
                    mode.setSubtitle(getResources().getString(R.string.one_list_item_selected));
                    // read the id of the row that was actually toggled
                    cursor.moveToPosition(position);
                    temp_id = cursor.getString(0);
                    if (checked) {
                        ids.add(temp_id);
                    } else {
                        ids.remove(temp_id);
                    }

                    break;
                default:
                    mode.setSubtitle(checkedCount + " " + getResources().getString(R.string.total_list_item_selected));
                    cursor.moveToPosition(position);
                    temp_id = cursor.getString(0);
                    if (checked) {
                        ids.add(temp_id);
                    } else {
                        ids.remove(temp_id);
                    }

                    break;
            }
        }
    }
}
