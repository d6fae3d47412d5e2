package com.synotra.dictionary;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as a user opens it, and works its screens as a user does. */
class Screens {

    /** A new process each time: the sandbox keeps statics from one test to the next. */
    static MainActivity start(boolean purchased) {
        // The singleton would otherwise keep the previous test's purchase state and mark it as
        // already checked.
        Globals.instance = null;
        // This must be set before the build, because onCreate asks the billing service.
        BillingService.setPurchasedForTest(purchased);
        // Background work runs at once on the calling thread, so a search finishes within the next
        // idle.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // setup runs create, start and resume. Adding the first tab there opens English → Hindi.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static MainActivity start() {
        return start(false);
    }

    static void openTab(MainActivity activity, int position) {
        ActionBar actionBar = activity.getActionBar();
        actionBar.selectTab(actionBar.getTabAt(position));
        // The tab swap is a fragment transaction that runs only when the looper idles.
        idle();
    }

    /** Searches the English → Hindi screen for the word, which then stands first in the list returned. */
    static ListView findEnglish(MainActivity activity, String word) {
        type((SearchView) activity.findViewById(R.id.searchenglish), word);
        return activity.findViewById(R.id.list);
    }

    static void type(SearchView searchView, String text) {
        // Passing false only changes the text, as typing does. It does not submit the query.
        searchView.setQuery(text, false);
        idle();
    }

    static void tap(ListView list, int position) {
        // performItemClick needs the row view, so the row must be on screen.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static View row(ListView list, int position) {
        // The list holds views only for visible rows, so the index is offset by the first visible
        // position. A row off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String mainText(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.main_text)).getText().toString();
    }

    /** The given column of every row that the list holds. */
    static List<String> words(ListView list, String column) {
        List<String> words = new ArrayList<>();
        for (int position = 0; position < list.getCount(); position++) {
            // Each item is the list's cursor, moved to that position.
            Cursor cursor = (Cursor) list.getItemAtPosition(position);
            words.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
        }
        return words;
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }
}
