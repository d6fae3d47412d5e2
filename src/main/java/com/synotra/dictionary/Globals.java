package com.synotra.dictionary;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.preference.PreferenceManager;

/**
 * State shared by the screens, one instance per process: screen size, text size from the
 * preferences, the full English-to-Hindi list and the purchase state.
 */
public class Globals {

    /**
     * This field is package-visible so that tests can drop the instance and start as a new
     * process.
     */
    static Globals instance;

    public boolean isSmallScreen;

    private Context context;
    private float textSize;
    private boolean purchasesChecked;
    private boolean itemsPurchased;

    private Globals(Context context) {
        // The application context outlives every activity, so the singleton holds no screen in
        // memory.
        this.context = context.getApplicationContext();
        // The mask keeps only the size bits of screenLayout.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        isSmallScreen = size == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    /**
     * It is synchronized so that two threads cannot each create an instance.
     */
    public static synchronized Globals getInstance(Context context) {
        if (instance == null) {
            instance = new Globals(context);
        }
        return instance;
    }

    // Text size in sp; 18 when the preference is unset
    public void LoadFromPref() {
        textSize = PreferenceManager.getDefaultSharedPreferences(context).getFloat("text_size", 18f);
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Each call opens its own database. The caller owns the returned cursor.
     */
    public Cursor loadListViewData() {
        return new DictionaryDatabase(context, true).searchAllEngToHindiWords();
    }

    // Called once the store has answered whether the items were bought
    public void setItemsPurchased(boolean itemsPurchased) {
        this.itemsPurchased = itemsPurchased;
        purchasesChecked = true;
    }

    public boolean isPurchasesChecked() {
        return purchasesChecked;
    }

    public boolean isItemsPurchased() {
        return itemsPurchased;
    }
}
