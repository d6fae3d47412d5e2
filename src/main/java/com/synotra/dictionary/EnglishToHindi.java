/*
 * Shows the English to Hindi word list in a fragment with a search box. Each change of the query
 * text cancels any running DoSearch and starts a new one, which queries the database off the main
 * thread and swaps the resulting cursor into the list adapter on completion, falling back to the
 * full list from Globals when the text is empty. Tapping a row marks it selected and records the
 * word in history once. Ad banners and an interstitial appear only when Globals reports purchases
 * checked and nothing bought.
 */
package com.synotra.dictionary;

import android.app.Fragment;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EnglishToHindi extends Fragment{
	
	
	private String search_word;
	public static ListView list_all_meanings;
	public static ProgressBar progressBar;
	private SearchView search_english_words;	
	/**
	 * The task for the latest query text; searchIsRunning tells the listener whether it must be
	 * cancelled before a new one starts.
	 */
	private DoSearch current_task;
	private boolean searchIsRunning;
	
	private DictionaryDatabase db;
	private Cursor cursor;
	private Globals globals;
	
	private NativeExpressAdView adView;
	private LinearLayout lin_adds;
	private DictionaryCursorAdaptor adaptor;
	/**
	 * Counts row taps between interstitial ads; reset to 0 each time an ad is shown.
	 */
	private int counter = 0;
	private InterstitialAd mInterstitialAd;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_english_to_hindi,container,false);
		
		initializeViews(v);
		
		db = new DictionaryDatabase(getActivity(), true);
		
		globals = Globals.getInstance(getActivity());
				
		// Both conditions must hold to show the banner; while purchases are not yet checked the ad
		// area is hidden too.
		if(globals.isPurchasesChecked() && !globals.isItemsPurchased()){
            loadingAdds();
        } else {
            lin_adds.setVisibility(View.GONE);
        }
		
		mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.INTERSTITIAL_AD_ID));
        requestNewInterstitial();
		
		// The adapter starts with the full word list that Globals supplies, before any search has
		// run.
		cursor = globals.loadListViewData();
		
		adaptor = new DictionaryCursorAdaptor(getActivity(), cursor, 0, false, true);
		list_all_meanings.setAdapter(adaptor);
		
		search_english_words.setIconified(false);
		search_english_words.setQueryHint(getString(R.string.search_english));
		
		search_english_words.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
            
            @Override
            public boolean onQueryTextChange(String query) {
                // Fires on every keystroke, so only the newest query's task is left to finish; the
                // previous one is cancelled first.
                search_word = query;
                if(searchIsRunning) 
                    current_task.cancel();
                current_task = new DoSearch();
                current_task.execute(search_word);
                return false;
            }
        });
		
		list_all_meanings.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
				if (globals.isPurchasesChecked() && !globals.isItemsPurchased()) {
                    counter++;
					// The counter reaches 6 on the sixth tap, which shows the interstitial, loads
					// the next one and starts counting again from 0.
					if (counter > 5) {
						mInterstitialAd.show();
						requestNewInterstitial();
                        counter = 0;	
					}
                }
				
				list_all_meanings.setItemChecked(position, true);
				adaptor.selectedIndex(position);
				
				// The row's word id is read from a hidden text view in the row layout, so that
				// view must hold a plain integer or parseInt throws.
				TextView txt_hidden_id = (TextView) view.findViewById(R.id.hidden_id);
				int item_id = Integer.parseInt(txt_hidden_id.getText().toString());
				
				// Adds a history row only when the word has none yet, so repeated taps on the same
				// word add no duplicates.
				int count = db.getHistoryCount(item_id);
				
				if (count == 0) {
					db.addHistory(item_id,getDateTime());
				}
			}
		});

		return v;
	}

	private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
	
	private void initializeViews(View v){
		list_all_meanings = (ListView) v.findViewById(R.id.list);
		search_english_words = (SearchView) v.findViewById(R.id.searchenglish);
		lin_adds = (LinearLayout) v.findViewById(R.id.linAdds);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
	}
	
	private void loadingAdds() {
        adView = new NativeExpressAdView(getActivity());
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH,AdSize.AUTO_HEIGHT));
        adView.setAdUnitId(getString(R.string.NATIVE_BANNER_AD));
        lin_adds.addView(adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        adView.loadAd(adRequest);
    }
	
	/**
	 * This zero-padded, year-first format sorts as text in time order, which the history query's
	 * ORDER BY on the timestamp relies on.
	 */
	private String getDateTime() {
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	    Date date = new Date();
	    return dateFormat.format(date);
	}
	
	@Override
	public void onDestroy() {
		adaptor.destroy();
		super.onDestroy();
	}
	
	/**
	 * Runs one search off the main thread, stores the result in the fragment's cursor field and
	 * hands it to the adapter in onPostExecute.
	 */
	class DoSearch extends AsyncTask<String, String, String> {
		
		private final int sdkVersion = Build.VERSION.SDK_INT;
		// Only available from API 16 on
		private CancellationSignal cancellationSignal;
		@Override
		protected void onPreExecute() {
			// CancellationSignal exists only from API 16, so older devices never create one and
			// use the query path without it.
			if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				cancellationSignal = new CancellationSignal();
			}
			
			searchIsRunning = true;
			progressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... query) {
				
			// Works on the fragment's current search_word rather than the task argument, trimming
			// it in place, so only whitespace counts as an empty query.
			search_word=search_word.trim();
			if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
				if(search_word.length()>0){
					cursor = db.searchForLowerVersion(search_word,true,false,false);
				} else {
					cursor = globals.loadListViewData();
				}
			} else {
				if(search_word.length()>0){
				    cursor = db.search(search_word, true, false, false, cancellationSignal);
				} else {
					cursor = globals.loadListViewData();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {	
			// Runs on the main thread, so the adapter and list can be changed safely here;
			// setSelectionAfterHeaderView scrolls back to the top of the new results.
			adaptor.favouriteFlagChanged();
			adaptor.changeCursor(cursor);
			adaptor.selectedIndex(-1);
			list_all_meanings.setSelectionAfterHeaderView();
			searchIsRunning = false;
			progressBar.setVisibility(View.GONE);
		}
		
		/**
		 * Signals the database query to stop on API 16 and above, then cancels the task itself so
		 * onPostExecute does not run for it.
		 */
		public void cancel() {
		    if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
		        cancellationSignal.cancel();
		    }
		    cancel(true);
		}
	}
}
