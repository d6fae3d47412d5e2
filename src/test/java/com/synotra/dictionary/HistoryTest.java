/*
 * Tests the History tab. Words opened on the English → Hindi screen are listed oldest first. A
 * long press starts a multi-select action mode that counts the checked rows in its title, and
 * Delete removes those rows. Unchecking the last row returns the list to single choice. The menu
 * item empties the history, and opening the tab hides the keyboard.
 */
package com.synotra.dictionary;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /** Opens the given English words on the English → Hindi screen, then the History tab. */
    private static ListView history(MainActivity activity, String... words) {
        for (String word : words) {
            // Tapping a search result opens the word, which records it in the history.
            Screens.tap(Screens.findEnglish(activity, word), 0);
        }
        Screens.openTab(activity, 2);
        return activity.findViewById(R.id.listhistory);
    }

    @Test
    public void listsTheOpenedWordsOldestFirst() throws InterruptedException {
        MainActivity activity = Screens.start();
        ListView empty = history(activity);
        assertEquals(0, empty.getCount());

        // history() ends on tab 2, so the search tab is reopened before the next word is looked
        // up.
        Screens.openTab(activity, 0);
        history(activity, "water");
        // The history is ordered by a timestamp in whole seconds
        Thread.sleep(1100);
        Screens.openTab(activity, 0);
        ListView list = history(activity, "apple");
        assertEquals(asList("water", "apple"), Screens.words(list, "english"));
        // A history row's main text is the word followed by its part of speech in parentheses.
        assertEquals("water (noun)", Screens.mainText(list, 0));
    }

    @Test
    public void tapSelectsTheRowAndLeavesMultiSelect() {
        MainActivity activity = Screens.start();
        ListView list = history(activity, "water", "apple");
        // The listener is called directly instead of through a gesture; idle lets the action mode
        // start.
        list.getOnItemLongClickListener().onItemLongClick(list, Screens.row(list, 0), 0, 0);
        Screens.idle();
        // Tapping the long-pressed row unchecks it, and with no row checked the action mode ends.
        Screens.tap(list, 0);

        Screens.tap(list, 1);
        assertEquals(AbsListView.CHOICE_MODE_SINGLE, list.getChoiceMode());
        assertTrue(list.isItemChecked(1));
        assertEquals(View.VISIBLE, Screens.row(list, 1).findViewById(R.id.rltspeaker).getVisibility());
    }

    @Test
    public void deletesTheCheckedWords() {
        MainActivity activity = Screens.start();
        ListView list = history(activity, "water", "apple", "milk");

        list.getOnItemLongClickListener().onItemLongClick(list, Screens.row(list, 0), 0, 0);
        Screens.idle();
        assertEquals(AbsListView.CHOICE_MODE_MULTIPLE_MODAL, list.getChoiceMode());
        // The prompt and the count are both on screen at once; the count starts at one for the
        // long-pressed row.
        shown(activity, activity.getString(R.string.select_listview_items));
        shown(activity, "One item selected");
        Screens.tap(list, 1);
        shown(activity, "2 items selected");
        // Rows 0, 1 and 2 are checked, then row 1 is unchecked again, so the count returns to 2.
        Screens.tap(list, 2);
        Screens.tap(list, 1);
        shown(activity, "2 items selected");

        // The word that will survive is read before deleting, since the list reloads afterwards.
        String unchecked = Screens.words(list, "english").get(1);
        shown(activity, "Delete").performClick();
        Screens.idle();
        assertEquals(asList(unchecked), Screens.words(list, "english"));
    }

    @Test
    public void theMenuItemClearsTheWholeHistory() {
        MainActivity activity = Screens.start();
        ListView list = history(activity, "water", "apple");

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
        Screens.idle();
        assertEquals(0, list.getCount());
        assertEquals(0, new DictionaryDatabase(activity, true).getHistoryCount(7));
    }

    @Test
    public void theKeyboardIsHiddenWhenTheScreenOpens() {
        MainActivity activity = Screens.start();
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is opened on the English search first so that its hiding can be observed.
        keyboard.showSoftInput(activity.findViewById(R.id.searchenglish), 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        Screens.openTab(activity, 2);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    /** The view that shows the given text on the screen, action bar included. */
    private static View shown(MainActivity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // Searching the whole decor view also reaches the action mode's title and its Delete item;
        // the assertion message names the missing text.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("shown: " + text, views.isEmpty());
        return views.get(0);
    }
}
