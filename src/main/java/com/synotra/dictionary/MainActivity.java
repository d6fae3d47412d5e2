/*
 * Startup copies and opens the dictionary database, and any failure to do so stops the activity
 * with an unchecked exception. It then records the store's purchase answer in the process-wide
 * Globals. Finally it builds four action-bar tabs. Selecting a tab swaps a fresh screen fragment
 * into the content area; the unselect and reselect callbacks do nothing.
 */
package com.synotra.dictionary;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;

import com.android.vending.billing.BillingService;

import java.io.IOException;
import java.sql.SQLException;

/**
 * The start: opens the dictionary once and hosts the screens as action-bar tabs.
 */
public class MainActivity extends Activity implements ActionBar.TabListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DictionaryDatabase db = new DictionaryDatabase(this, true);
        try {
            // The copy must come before the open, and MainActivityTest checks that dictionary.db
            // exists after start.
            db.createDataBase();
            db.openDataBase();
        } catch (IOException | SQLException e) {
            throw new RuntimeException("Could not open the dictionary", e);
        }

        // The store is asked once a process; the screens keep the ads hidden until it has answered
        Globals globals = Globals.getInstance(this);
        // Globals outlives the activity, so a recreated activity does not ask the store again once
        // it has answered.
        if (!globals.isPurchasesChecked()) {
            globals.setItemsPurchased(BillingService.isItemsPurchased());
        }

        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // The order of these calls fixes tab positions 0 to 3, which onTabSelected maps to
        // screens.
        actionBar.addTab(actionBar.newTab().setText(R.string.tab_english_to_hindi).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(R.string.tab_hindi_to_english).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(R.string.tab_history).setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText(R.string.tab_favourites).setTabListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Each selection builds a new fragment, so a screen keeps no state across tab switches;
        // any position above 2 opens Favourites.
        Fragment screen = switch (tab.getPosition()) {
            case 0 -> new EnglishToHindi();
            case 1 -> new HindiToEnglish();
            case 2 -> new HistoryEngToHindi();
            default -> new FavouritesEngToHindi();
        };
        // The action bar commits this transaction after the callback returns, so it is not
        // committed here.
        ft.replace(android.R.id.content, screen);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
