/*
 * Shows a searchable list of Hindi-to-English dictionary entries from DictionaryDatabase and
 * records tapped entries in history. Every change to the search text cancels any running DoSearch
 * task and starts a new one. That task picks a query based on whether the text contains a Latin
 * letter, and onPostExecute swaps the resulting cursor into the shared DictionaryCursorAdaptor.
 * The cursor, search_word and searchIsRunning fields are shared between the UI callbacks and
 * DoSearch. Ads appear only while the purchase check has run and found nothing bought, and
 * onDestroy releases the adaptor.
 */
package com.synotra.dictionary;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HindiToEnglish extends Fragment {

    /**
     * Current result set; DoSearch reassigns it on its worker thread, and onPostExecute hands it
     * to the adaptor.
     */
    private Cursor cursor;
    /**
     * Latest query text; doInBackground trims and normalizes this field, not its args parameter,
     * so the task works on whatever the field holds when it runs.
     */
    private String search_word;
    private Button btn_help;
    private SearchView search_hindi_words;
    private DictionaryDatabase db;
    private LinearLayout lin_adds;
    private DictionaryCursorAdaptor adaptor;
    private DoSearch current_task;
    /**
     * Set true in onPreExecute and false in onPostExecute; onQueryTextChange checks it to decide
     * whether to cancel the previous task.
     */
    private boolean searchIsRunning;
    private Globals globals;
    public static ListView list_all_meanings;
    private InterstitialAd mInterstitialAd;
    /**
     * Counts row taps between interstitial displays; it is reset to 0 after each show.
     */
    private int counter = 0;
    public static ProgressBar progressBar;
    private NativeExpressAdView adView;

    public HindiToEnglish() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hindi_to_english, container, false);
        initializeViews(v);

        db = new DictionaryDatabase(getActivity(), false);

        globals = Globals.getInstance(getActivity());

        // Ads load only when the purchase state has been checked and nothing was bought; in every
        // other case, including before the check, the ad container is hidden.
        if (globals.isPurchasesChecked() && !globals.isItemsPurchased()) {
            loadingAdds();
        } else {
            lin_adds.setVisibility(View.GONE);
        }



        // The interstitial is created and loaded up front so it can be shown on a later tap, and
        // it is reloaded after each show.
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.INTERSTITIAL_AD_ID));
        requestNewInterstitial();



        // The initial list uses the same all-words query that doInBackground runs for empty or
        // blank search text.
        cursor = db.searchAllHindiToEngWords();
        adaptor = new DictionaryCursorAdaptor(getActivity(), cursor, 0, false, false);
        list_all_meanings.setAdapter(adaptor);

        btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle(getString(R.string.app_name));
                alertDialogBuilder
                        .setMessage(getString(R.string.dialoge_content))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.change_language), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                // Opens the system language settings screen through an explicit
                                // settings class name.
                                intent.setClassName("com.android.settings", "com.android.settings.LanguageSettings");
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });



        search_hindi_words.setIconified(false);
        search_hindi_words.setQueryHint(getString(R.string.search_hindi));
        search_hindi_words.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Submit adds nothing, because a search already runs on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                search_word = query;

                // Cancelling stops the older task, so its onPostExecute does not run and its
                // cursor never replaces the newer query's results.
                if (searchIsRunning) {
                    current_task.cancel();
                }

                current_task = new DoSearch();
                current_task.execute(search_word);

                return false;
            }
        });

        list_all_meanings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (globals.isPurchasesChecked() && !globals.isItemsPurchased()) {
                    counter++;
                    // Trace: taps one to five only increment the counter; on the sixth tap the
                    // counter is 6, which is greater than 5, so the ad shows and the counter
                    // returns to 0.
                    if (counter > 5){
                        mInterstitialAd.show();
                        requestNewInterstitial();
                        counter = 0;
                    }
                }

                list_all_meanings.setItemChecked(position, true);
                adaptor.selectedIndex(position);

                // The entry id is read from a hidden TextView in the row layout; parseInt throws
                // if that text is not a number.
                TextView txt_hidden_id = (TextView) view.findViewById(R.id.hidden_id);
                int item_id = Integer.parseInt(txt_hidden_id.getText().toString());

                // A history row is added only when the item has none yet, so repeated taps never
                // add duplicates.
                int count = db.getHistoryCount(item_id);

                if (count == 0) {
                    db.addHistory(item_id, getDateTime());
                }
            }
        });

        return v;
    }

    /**
     * Runs one search off the UI thread, storing its cursor in the fragment's cursor field;
     * cancel() stops both the database query and the task.
     */
    class DoSearch extends AsyncTask<String, String, String> {

        private CancellationSignal cancellationSignal;
        private final int sdkVersion = Build.VERSION.SDK_INT;



        @Override
        protected void onPreExecute() {
            // CancellationSignal exists only from API 16; on older devices it stays null, and
            // cancel() skips it.
            if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                cancellationSignal = new CancellationSignal();
            }
            searchIsRunning = true;
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            search_word = search_word.trim();

            // Below API 16, searchForLowerVersion is used without a cancellation signal; otherwise
            // the branching is the same.
            if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
                if (search_word.length() > 0) {
                    // Text with any Latin letter is normalized and searched with the flags false,
                    // false, true; other non-empty text is searched with false, true, false.
                    if (isProbablyEnglish(search_word)) {
                        normalizeRomanWords();
                        cursor = db.searchForLowerVersion(search_word, false, false, true);
                    } else {
                        cursor = db.searchForLowerVersion(search_word, false, true, false);
                    }
                } else {
                    cursor = db.searchAllHindiToEngWords();
                }
            } else {
                if (search_word.length() > 0) {
                    if (isProbablyEnglish(search_word)) {
                        normalizeRomanWords();
                        cursor = db.search(search_word, false, false, true, cancellationSignal);
                    } else {
                        cursor = db.search(search_word, false, true, false, cancellationSignal);
                    }
                } else {
                    cursor = db.searchAllHindiToEngWords();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            // The steps run in this order: signal the favourite-flag change, swap in the new
            // cursor, clear the selected index with -1, then scroll back to the top.
            adaptor.favouriteFlagChanged();
            adaptor.changeCursor(cursor);
            adaptor.selectedIndex(-1);
            list_all_meanings.setSelectionAfterHeaderView();
            searchIsRunning = false;
            progressBar.setVisibility(View.GONE);
        }

        /**
         * The signal is cancelled first so that a database query in progress can stop, then
         * cancel(true) interrupts the task.
         */
        public void cancel() {
            if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                cancellationSignal.cancel();
            }

            cancel(true);
        }
    }


    /**
     * NFD decomposition splits accented letters into a base letter plus combining marks, and
     * removing every non-ASCII character drops those marks. For example, "naïve" becomes "naive",
     * and mixed text such as "कa" becomes "a". Caret characters are then stripped, so "a^b"
     * becomes "ab".
     */
    private void normalizeRomanWords() {
        search_word = Normalizer.normalize(search_word, Normalizer.Form.NFD);
        search_word = search_word.replaceAll("[^\\p{ASCII}]", "");

        if (search_word.contains("^")) {
            search_word = search_word.replace("^", "");
        }
    }

    private static boolean isProbablyEnglish(String str) {
        for (int index = 0; index < str.length();) {
            int cp = str.codePointAt(index);
            index += Character.charCount(cp);

            // Any letter up to 0x3DF (Basic Latin through Greek and Coptic) counts as Latin
            // input; spaces and digits do not. One such letter anywhere is enough, so mixed text
            // like "कa" is treated as English.
            if (cp >= 0 && cp <= 0x3DF && Character.isLetter(cp)) {
                return true;
            }
        }
        return false;
    }


    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds a timestamp for the history row in the default locale, as year-month-day followed by
     * a 24-hour hour:minute:second.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    private void initializeViews(View v) {
        list_all_meanings = (ListView) v.findViewById(R.id.list);
        search_hindi_words = (SearchView) v.findViewById(R.id.searchhindi);
        btn_help = (Button) v.findViewById(R.id.btnhelp);
        lin_adds = (LinearLayout) v.findViewById(R.id.linAdds);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
    }

    /**
     * Adds a full-width, auto-height native ad to lin_adds; the request registers the emulator as
     * a test device.
     */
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
}
