/*
 * Tests the two search screens end to end. Covered are background search with its progress bar and
 * the closing of the cursor it replaces, prefix-first ordering, and Hindi input in Devanagari or
 * in Latin letters carrying marks. Tapping a row expands it with its meanings and adds the word to
 * the history once. The speakers read the word and each meaning, with an error dialog when no
 * Hindi voice is available. The tests also cover the favourite star and the help dialog. The word
 * engine is the last TextToSpeech created, and the meaning engine is read reflectively from the
 * adapter.
 */
package com.synotra.dictionary;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

    @Test
    public void englishSearchPutsWordsStartingWithTheTextFirst() {
        MainActivity activity = Screens.start();
        // Screens.start runs tasks inline; a paused executor holds the search back so the progress
        // bar can be seen while it is pending.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        SearchView search = activity.findViewById(R.id.searchenglish);
        ProgressBar progress = activity.findViewById(R.id.progressBar);
        ListView list = activity.findViewById(R.id.list);

        // The starting cursor is kept so the test can check that it is closed once a search result
        // replaces it.
        Cursor fullList = ((DictionaryCursorAdaptor) list.getAdapter()).getCursor();
        Screens.type(search, "cat");
        assertEquals(View.VISIBLE, progress.getVisibility());
        // runAll runs the query off the main thread, and idle then delivers its result, which
        // hides the bar and swaps the cursor.
        background.runAll();
        Screens.idle();
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(asList("cat", "catch", "bobcat"), Screens.words(list, "english"));
        assertTrue(fullList.isClosed());

        Screens.type(search, "o'clock");
        background.runAll();
        Screens.idle();
        assertEquals(asList("o'clock"), Screens.words(list, "english"));

        // An empty query brings back all 31 words.
        Screens.type(search, "");
        background.runAll();
        Screens.idle();
        assertEquals(31, list.getCount());
    }

    @Test
    public void hindiSearchReadsDevanagariOrLatinLettersWithoutAccents() {
        MainActivity activity = Screens.start();
        // This test keeps the inline executor from Screens.start, so each typed text is searched
        // at once.
        Screens.openTab(activity, 1);
        SearchView search = activity.findViewById(R.id.searchhindi);
        ListView list = activity.findViewById(R.id.list);

        Cursor fullList = ((DictionaryCursorAdaptor) list.getAdapter()).getCursor();
        // The marks over the vowels are ignored, so "pānī" matches "pani", and "panipuri", which
        // starts with it, follows.
        Screens.type(search, "pānī");
        assertEquals(asList("pani", "panipuri"), Screens.words(list, "roman_hindi"));
        assertTrue(fullList.isClosed());

        // The caret is ignored along with the mark, and only "kitab" matches.
        Screens.type(search, "kitā^b");
        assertEquals(asList("kitab"), Screens.words(list, "roman_hindi"));

        Screens.type(search, "जल");
        // Devanagari input searches the hindi column: the three words starting with the text come
        // before गंगाजल, which only contains it.
        assertEquals(asList("जल", "जलप्रपात", "जल्दी", "गंगाजल"), Screens.words(list, "hindi"));

        // The space inside the text is kept, so only the two-word entry matches.
        Screens.type(search, "शुभ रात्रि");
        assertEquals(asList("shubh ratri"), Screens.words(list, "roman_hindi"));

        Screens.type(search, "zzz");
        assertEquals(0, list.getCount());

        // A lone space yields 32 rows, against the single row matched by the two-word search
        // above.
        Screens.type(search, " ");
        assertEquals(32, list.getCount());
    }

    @Test
    public void tappingAWordExpandsItAndAddsItToHistoryOnce() {
        MainActivity activity = Screens.start();
        ListView list = activity.findViewById(R.id.list);
        Screens.type((SearchView) activity.findViewById(R.id.searchenglish), "book");

        // The first tap expands the row: each meaning shows its Hindi, then the roman form, then
        // the gender in parentheses.
        Screens.tap(list, 0);
        assertEquals("book (noun)", Screens.mainText(list, 0));
        assertEquals(asList("किताब kitab (f)", "पुस्तक pustak (f)"), meanings(list, 0));
        assertEquals(View.VISIBLE, Screens.row(list, 0).findViewById(R.id.rltspeaker).getVisibility());
        Screens.tap(list, 0);
        // The second tap on the same row leaves the history count at 1, so opening a word twice
        // records it once.
        assertEquals(1, new DictionaryDatabase(activity, true).getHistoryCount(2));

        // Tapping another row moves the expansion, so only one row shows its speaker at a time.
        Screens.tap(list, 1);
        assertEquals(View.GONE, Screens.row(list, 0).findViewById(R.id.rltspeaker).getVisibility());
        assertEquals(View.VISIBLE, Screens.row(list, 1).findViewById(R.id.rltspeaker).getVisibility());

        Screens.openTab(activity, 1);
        ListView hindiList = activity.findViewById(R.id.list);
        Screens.type((SearchView) activity.findViewById(R.id.searchhindi), "ghar");
        Screens.tap(hindiList, 0);
        // On the Hindi screen the main text is the Devanagari word, its roman form and its gender,
        // and the meanings are English.
        assertEquals("घर ghar (m)", Screens.mainText(hindiList, 0));
        assertEquals(asList("house", "home"), meanings(hindiList, 0));
    }

    @Test
    public void speakersSpeakTheWordAndEachMeaning() {
        MainActivity activity = Screens.start();
        ListView list = activity.findViewById(R.id.list);
        Screens.tap(list, 0);
        // Both engines must report a successful init before they speak; hi-IN is installed so
        // Hindi can be spoken.
        ready(list, new Locale("hi", "IN"));

        Screens.click(Screens.row(list, 0).findViewById(R.id.rltspeaker));
        // The spoken English text ends in a space.
        assertEquals("apple ", shadowOf(wordVoice()).getLastSpokenText());
        Screens.click(meaningSpeaker(list, 0, 0));
        assertEquals("सेब", shadowOf(meaningVoice(list)).getLastSpokenText());

        Screens.openTab(activity, 1);
        ListView hindiList = activity.findViewById(R.id.list);
        Screens.type((SearchView) activity.findViewById(R.id.searchhindi), "pani");
        Screens.tap(hindiList, 0);
        ready(hindiList, new Locale("hi", "IN"));
        Screens.click(Screens.row(hindiList, 0).findViewById(R.id.rltspeaker));
        // On the Hindi screen the roles swap: the word engine speaks Hindi and the meaning engine
        // speaks English.
        assertEquals("पानी", shadowOf(wordVoice()).getLastSpokenText());
        Screens.click(meaningSpeaker(hindiList, 0, 0));
        assertEquals("water", shadowOf(meaningVoice(hindiList)).getLastSpokenText());
    }

    @Test
    public void hindiSpeakersShowTheErrorDialogWithoutAHindiVoice() {
        MainActivity activity = Screens.start();
        ListView list = activity.findViewById(R.id.list);
        Screens.tap(list, 0);
        // Only English is installed, so a request for Hindi speech cannot be met.
        ready(list, Locale.ENGLISH);

        Screens.click(meaningSpeaker(list, 0, 0));
        // Nothing is spoken; the TTS error dialog appears in its place.
        assertNull(shadowOf(meaningVoice(list)).getLastSpokenText());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.tts_error), shadowOf(dialog).getMessage().toString());
        // Clears the latest dialog so that the later check sees only the new one.
        ShadowAlertDialog.reset();

        Screens.openTab(activity, 1);
        ListView hindiList = activity.findViewById(R.id.list);
        Screens.tap(hindiList, 0);
        ready(hindiList, Locale.ENGLISH);
        // On the Hindi screen it is the word speaker that needs Hindi, so the dialog appears
        // there.
        Screens.click(Screens.row(hindiList, 0).findViewById(R.id.rltspeaker));
        assertNull(shadowOf(wordVoice()).getLastSpokenText());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void theStarMarksAndClearsAFavouriteThatLaterRowsShow() {
        MainActivity activity = Screens.start();
        SearchView search = activity.findViewById(R.id.searchenglish);
        ListView list = activity.findViewById(R.id.list);
        DictionaryDatabase db = new DictionaryDatabase(activity, true);

        // Row 0 of the full list is apple, whose id is 1, so its flag becomes 1.
        Screens.click(Screens.row(list, 0).findViewById(R.id.rltfavrite));
        assertTrue(starred(list, 0));
        assertEquals(1, db.searchFavouriteFlagById(1).getInt(0));

        // The search rebuilds the rows from the database, and the star still shows for apple.
        Screens.type(search, "apple");
        assertTrue(starred(list, 0));

        Screens.click(Screens.row(list, 0).findViewById(R.id.rltfavriteselected));
        assertFalse(starred(list, 0));
        assertEquals(0, db.searchFavouriteFlagById(1).getInt(0));
        // The restored full list also shows apple without its star.
        Screens.type(search, "");
        assertFalse(starred(list, 0));
    }

    @Test
    public void helpOffersTheLanguageSettings() {
        MainActivity activity = Screens.start();
        Screens.openTab(activity, 1);

        Screens.click(activity.findViewById(R.id.btnhelp));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialoge_content), shadowOf(dialog).getMessage().toString());
        // The positive button starts the system language settings screen.
        Screens.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.settings.LanguageSettings", intent.getComponent().getClassName());

        Screens.click(activity.findViewById(R.id.btnhelp));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        Screens.click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
    }

    /** The list's two engines report that they are ready, with only the given language installed. */
    private static void ready(ListView list, Locale installed) {
        // Registers the locale as available in the shadow engine.
        ShadowTextToSpeech.addLanguageAvailability(installed);
        shadowOf(wordVoice()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(meaningVoice(list)).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    private static TextToSpeech wordVoice() {
        return ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    private static TextToSpeech meaningVoice(ListView list) {
        // Both field names must match the adapter's internals; renaming either field makes this
        // lookup throw.
        Object spanned = ReflectionHelpers.getField(list.getAdapter(), "spanned_values");
        return ReflectionHelpers.getField(spanned, "tts");
    }

    private static View meaningSpeaker(ListView list, int position, int meaning) {
        ViewGroup meanings = Screens.row(list, position).findViewById(R.id.lin_bottom_items);
        // In each meaning row, child 0 is the text and child 1 is its speaker.
        return ((ViewGroup) meanings.getChildAt(meaning)).getChildAt(1);
    }

    private static List<String> meanings(ListView list, int position) {
        ViewGroup meanings = Screens.row(list, position).findViewById(R.id.lin_bottom_items);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < meanings.getChildCount(); i++) {
            texts.add(((TextView) ((ViewGroup) meanings.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return texts;
    }

    private static boolean starred(ListView list, int position) {
        View row = Screens.row(list, position);
        // Both stars are checked, so a row showing the filled and the empty star together does not
        // count as starred.
        return row.findViewById(R.id.rltfavriteselected).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.rltfavrite).getVisibility() == View.GONE;
    }
}
