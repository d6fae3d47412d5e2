/*
 * Calls DictionaryDatabase directly on the dictionary copied by startup. The fallback search for
 * old API levels orders and escapes as the main search does. Searches give null instead of an
 * empty cursor when no row matches, and the row lookups give null instead of throwing once the
 * database is closed.
 */
package com.synotra.dictionary;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.os.CancellationSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictionaryDatabaseTest {

    @Test
    public void searchBelowApi16OrdersAndEscapesAsTheSearchDoes() {
        MainActivity activity = Screens.start();
        DictionaryDatabase english = new DictionaryDatabase(activity, true);
        DictionaryDatabase hindi = new DictionaryDatabase(activity, false);

        // The three flags pick the column searched, english, hindi or roman_hindi, matching the
        // column read back; "cat" and "catch" start with the text, so they come before "bobcat",
        // which only contains it.
        assertEquals(asList("cat", "catch", "bobcat"), column(english.searchForLowerVersion("cat", true, false, false), "english"));
        // The apostrophe is matched as a literal letter and the single entry comes back.
        assertEquals(asList("o'clock"), column(english.searchForLowerVersion("o'clock", true, false, false), "english"));
        assertEquals(asList("जल", "जलप्रपात", "जल्दी", "गंगाजल"), column(hindi.searchForLowerVersion("जल", false, true, false), "hindi"));
        assertEquals(asList("pani", "panipuri"), column(hindi.searchForLowerVersion("pani", false, false, true), "roman_hindi"));
    }

    @Test
    public void searchesGiveNullForNoRows() {
        MainActivity activity = Screens.start();
        DictionaryDatabase english = new DictionaryDatabase(activity, true);

        assertNull(english.search("zzz", true, false, false, new CancellationSignal()));
        assertNull(english.searchForLowerVersion("zzz", true, false, false));
        assertNull(english.searchHistory());
        assertNull(english.searchFavourite());
    }

    @Test
    public void rowLookupsGiveNullWhenTheQueryFails() {
        MainActivity activity = Screens.start();
        DictionaryDatabase english = new DictionaryDatabase(activity, true);
        // Closing the database makes the queries fail, and the lookups answer that with null.
        english.close();

        assertNull(english.searchFavouriteFlagById(1));
        assertNull(english.searchHindiToSpeak(1));
    }

    /**
     * The do-while reads the current row before moving, so the cursor must already stand on its
     * first row; a null cursor would throw here.
     */
    private static List<String> column(Cursor cursor, String column) {
        List<String> values = new ArrayList<>();
        do {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
        } while (cursor.moveToNext());
        return values;
    }
}
