/*
 * Tests the Favourites tab. Words are starred on the English → Hindi screen and then listed on the
 * tab with the filled star showing. Clearing a star drops the row and resets its flag. The shared
 * menu item clears favourites only on this tab, and on History clears only the history.
 */
package com.synotra.dictionary;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /** Stars the given English words on the English → Hindi screen, then opens Favourites. */
    private static ListView favourites(MainActivity activity, String... words) {
        for (String word : words) {
            // findEnglish puts the searched word in row 0, so this clicks that word's empty star.
            Screens.click(Screens.row(Screens.findEnglish(activity, word), 0).findViewById(R.id.rltfavrite));
        }
        Screens.openTab(activity, 3);
        return activity.findViewById(R.id.listfavourites);
    }

    @Test
    public void listsTheStarredWordsWithTheirStars() {
        MainActivity activity = Screens.start();
        ListView list = favourites(activity, "water", "apple");

        // Starred as water then apple but listed apple first, so the list does not follow the
        // order of starring.
        assertEquals(asList("apple", "water"), Screens.words(list, "english"));
        assertEquals(View.VISIBLE, Screens.row(list, 0).findViewById(R.id.rltfavriteselected).getVisibility());
        assertEquals(View.GONE, Screens.row(list, 0).findViewById(R.id.rltfavrite).getVisibility());
    }

    @Test
    public void unstarringAWordRemovesItFromTheList() {
        MainActivity activity = Screens.start();
        ListView list = favourites(activity, "water", "apple");

        Screens.click(Screens.row(list, 0).findViewById(R.id.rltfavriteselected));
        assertEquals(asList("water"), Screens.words(list, "english"));
        // Row 0 was apple, the word with id 1 in the full list, so its flag has gone back to 0.
        assertEquals(0, new DictionaryDatabase(activity, true).searchFavouriteFlagById(1).getInt(0));
    }

    @Test
    public void theMenuItemClearsTheFavouritesHereAndOnlyTheHistoryOnHistory() {
        MainActivity activity = Screens.start();
        ListView list = favourites(activity, "water", "apple");
        Screens.openTab(activity, 0);
        // A tap opens a word, putting a row into the history so that both tables hold rows before
        // the menu is used.
        Screens.tap((ListView) activity.findViewById(R.id.list), 0);
        DictionaryDatabase db = new DictionaryDatabase(activity, true);

        Screens.openTab(activity, 2);
        // On History the same menu item empties the history while both favourites stay.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertNull(db.searchHistory());
        assertEquals(2, db.searchFavourite().getCount());

        Screens.openTab(activity, 3);
        list = activity.findViewById(R.id.listfavourites);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // Lets the posted reload run before the list count is read.
        Screens.idle();
        assertEquals(0, list.getCount());
        assertNull(db.searchFavourite());
    }
}
