/*
 * Starting the app copies dictionary.db into the app's database path and builds four tabs with the
 * expected labels in order. The first tab then lists all 31 English words, with apple first, shown
 * with its part of speech.
 */
package com.synotra.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startCopiesTheDictionaryAndShowsTheEnglishListInTheFirstTab() {
        MainActivity activity = Screens.start();

        assertTrue(activity.getDatabasePath("dictionary.db").exists());
        ActionBar tabs = activity.getActionBar();
        assertEquals(4, tabs.getTabCount());
        assertEquals("English → Hindi", tabs.getTabAt(0).getText().toString());
        assertEquals("Hindi → English", tabs.getTabAt(1).getText().toString());
        assertEquals("History", tabs.getTabAt(2).getText().toString());
        assertEquals("Favourites", tabs.getTabAt(3).getText().toString());
        ListView list = activity.findViewById(R.id.list);
        // 31 is the whole English list, since no search text is set on start.
        assertEquals(31, list.getCount());
        assertEquals("apple (noun)", Screens.mainText(list, 0));
    }
}
