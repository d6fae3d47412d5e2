/*
 * Lists the starred English-to-Hindi words. It does this with a cursor from the favourite query of
 * a DictionaryDatabase that is opened when the view is built. The adaptor takes that cursor and
 * receives each tapped position. The settings menu item empties the favourites and hands the
 * adaptor a fresh query result, and the adaptor is released when the fragment is destroyed.
 */
package com.synotra.dictionary;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

public class FavouritesEngToHindi extends Fragment {
    private ListView list_favourites;
    private DictionaryDatabase db;
    private DictionaryCursorAdaptor adaptor;

    public FavouritesEngToHindi() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourites, container, false);
        list_favourites = (ListView) view.findViewById(R.id.listfavourites);

        // Without this the fragment is not asked about menu selections, so onOptionsItemSelected
        // below would never see the clear-favourites item.
        setHasOptionsMenu(true);
        db = new DictionaryDatabase(getActivity(), true);

        // The favourites mode makes the adaptor reload this list when a star is cleared.
        Cursor cursor = db.searchFavourite();
        // With nothing starred the query gives null rather than an empty cursor, as
        // DictionaryDatabaseTest checks, and the adaptor is handed that value as it is.
        adaptor = new DictionaryCursorAdaptor(getActivity(), cursor, 0, true, true);
        list_favourites.setAdapter(adaptor);

        list_favourites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                adaptor.selectedIndex(position);
            }
        });

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The activity's menu item clears every favourite here, and the emptied list is reloaded.
        if (item.getItemId() == R.id.action_settings) {
            db.deleteFlagValues();
            // After the flags are cleared the query finds no row, so the adaptor is handed null
            // here and the list shows nothing.
            adaptor.changeCursor(db.searchFavourite());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // The adaptor is assigned only in onCreateView, so this relies on the view having been
        // created first.
        adaptor.destroy();
        super.onDestroy();
    }
}
