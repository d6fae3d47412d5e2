package com.synotra.dictionary;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Binds dictionary rows from a cursor. Columns used: 0 id, 1 to 3 text fields, 4 gender, 5
 * favourite flag, 6 word type. Only the row at selected_index gets speaker icons.
 */
public class DictionaryCursorAdaptor extends CursorAdapter 
{
	private AddSpannedText spanned_values;
	private DictionaryDatabase db;
	private Context ctx;
	private TextToSpeech tts;
	private TTSErrorDialog ttsErrorDialog;
	private Globals globals;
	private int tts_status;

	//The variable isFavourite is used for checking the refreshes
	private boolean isFavourite;

	//Check for current language
	//true to indicate that we search in English (To display values)
	private boolean isEngToHindi;

	//Variables for checking and testing favouites
	private boolean hasChangedFavouriteFlag;

	/**
	 * -1 means nothing has been selected yet.
	 */
	private int selected_index = -1;

	public DictionaryCursorAdaptor(Context context, Cursor c, int flags, boolean isFavourite, boolean isEngToHindi) 
	{
		super(context, c, flags);

		this.ctx = context;

		//Check if the call is for favourites
		this.isFavourite = isFavourite;

		//Store the search direction
		this.isEngToHindi = isEngToHindi;

		//Get the global variable
		globals = Globals.getInstance(ctx);

		//Initialize the TTS dialog
		ttsErrorDialog = new TTSErrorDialog(context);

		//Initiailize the Spanned text object
		spanned_values = new AddSpannedText(context);

		//Assign the database object
		if(isEngToHindi)
		{
			db = new DictionaryDatabase(context, true);
		}
		else
		{
			db = new DictionaryDatabase(context, false);
		}

		//Initiailize the TTS
		tts = new TextToSpeech(ctx, new OnInitListener() 
		{
			@Override
			public void onInit(int status) 
			{
				if(status != TextToSpeech.ERROR)
				{
					//Setting the language
					int result = tts.setLanguage(new Locale("hi", "IN"));

					if(result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
						tts_status = result;
				}
				else
					tts_status = status;
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
		return LayoutInflater.from(parent.getContext()).inflate(R.layout.dictionary_list_items, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) 
	{
		//Get the Value Holder
		final ViewHolder holder = new ViewHolder();

		//Map the View Items
		holder.txt_english = (TextView) view.findViewById(R.id.main_text);
		holder.rlt_speak_text = (RelativeLayout) view.findViewById(R.id.rltspeaker);
		holder.rlt_favourite = (RelativeLayout) view.findViewById(R.id.rltfavrite);
		holder.rlt_favourite_selected = (RelativeLayout) view.findViewById(R.id.rltfavriteselected);
		holder.hidden_id = (TextView) view.findViewById(R.id.hidden_id);
		holder.lin_sub_layout = (LinearLayout) view.findViewById(R.id.lin_bottom_items);

		//Remove the Views left over from a previous binding
		if(holder.lin_sub_layout.getChildCount() > 0)
		{
			// Recycled views keep the rows added by AddSpannedText. Without this, rows from other
			// entries would pile up.
			holder.lin_sub_layout.removeAllViews();
		}

		//Hide the speaker by default
		holder.rlt_speak_text.setVisibility(View.GONE);

		//Add hidden id to Text View (To get the values of hindi words / search values)
		holder.hidden_id.setText(cursor.getString(0));

		//Get word type
		String word_type = cursor.getString(6);
		String word_type_italic = "<i>"+word_type+"</i>";

		//Get the current Text Size
		globals.LoadFromPref();
		// Preferences are reloaded on each bind, so a size change shows on the next refresh.
		float newTextSize = globals.getTextSize();

		//Check if we are searching in English (To display the Hindi values)
		if(isEngToHindi)
		{
			//Check if it has empty word values
			if(word_type.isEmpty() == false)
			{
				//Add the Italic Word type
				holder.txt_english.setText(Html.fromHtml(cursor.getString(3) +" ("+word_type_italic+")"));
			}
			else
			{
				holder.txt_english.setText(cursor.getString(3));
			}
			holder.txt_english.setTextSize(TypedValue.COMPLEX_UNIT_SP, newTextSize);

			//Set the position (only if selection has been made)
			if(selected_index == cursor.getPosition())
			{
				//Set the formatting of the Text Spanning Class
				spanned_values.setFormattedHindiText(holder.lin_sub_layout, cursor.getString(1), cursor.getString(2), cursor.getString(4), newTextSize, true);
			}
			else
			{
				//Set the formatting of the Text Spanning Class
				spanned_values.setFormattedHindiText(holder.lin_sub_layout, cursor.getString(1), cursor.getString(2), cursor.getString(4), newTextSize, false);
			}
		}
		else
		{
			// Built before the emptiness check. It is only used when column 4 is non-empty.
			String word_hindi_gender = "<i>"+ cursor.getString(4) +"</i>";

			//Check for non empty word values
			if(cursor.getString(4).isEmpty() == false)
			{
				//Set the text in HTML format (As Italics)
				holder.txt_english.setText(Html.fromHtml(cursor.getString(1) +" "+cursor.getString(2) +" ("+word_hindi_gender+")"));
			}
			else if(word_type.isEmpty() == false && cursor.getString(4).isEmpty() == true)
			{
				//Set the text in HTML format (As Italics)
				holder.txt_english.setText(Html.fromHtml(cursor.getString(1) +" "+cursor.getString(2) +" ("+word_type_italic+")"));
			}
			else
			{
				//Set the text in HTML format
				holder.txt_english.setText(Html.fromHtml(cursor.getString(1) +" "+cursor.getString(2)));
			}
			holder.txt_english.setTextSize(TypedValue.COMPLEX_UNIT_SP, newTextSize);

			//Set the position (only if selection has been made)
			if(selected_index == cursor.getPosition())
			{
				//Format the spanned text
				spanned_values.setFormattedEnglishText(holder.lin_sub_layout, cursor.getString(3), newTextSize, true);
			}
			else
			{
				//Format the spanned text
				spanned_values.setFormattedEnglishText(holder.lin_sub_layout, cursor.getString(3), newTextSize, false);
			}
		}

		//Set the typeface of the Text
		Typeface type_face = Typeface.createFromAsset(ctx.getAssets(), "roboto_medium.ttf");

		//Check if we are searching in English
		if(isEngToHindi)
		{
			//Set the typeface
			holder.txt_english.setTypeface(type_face);
		}
		else
		{
			//Set the bold typeface
			holder.txt_english.setTypeface(Typeface.DEFAULT_BOLD);
		}

		//Enable the Speaker Icon
		holder.rlt_speak_text.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				//Check whether we need to speak the English text (or) the Hindi text
				if(isEngToHindi)
				{
					//Speaking the English Text
					String speak_text = holder.txt_english.getText().toString();

					//Only speak the text before a bracket
					if(speak_text.contains("("))
					{
						int index = speak_text.indexOf("(");
						//Speak the text before the bracket
						speak_text = speak_text.substring(0, index);
						speakText(speak_text);
					}
					else
					{
						speakText(speak_text);
					}
				}
				else
				{
					//Check if we need to create a TTS Error Dialog
					if(tts_status < 0)
					{
						//Create the TTS Error Dialog
						ttsErrorDialog.createDialog();
					}
					else
					{
						//Getting the value of id
						int id = Integer.parseInt(holder.hidden_id.getText().toString());

						//Search For hindi
						Cursor hindi_value = db.searchHindiToSpeak(id);

						//Speak Action
						String speak_hindi = hindi_value.getString(0);
						hindi_value.close();

						speakText(speak_hindi);
					}
				}
			}
		});

		//Set the Visibilities of the Layouts
		if(selected_index == cursor.getPosition())
		{
			holder.rlt_speak_text.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.rlt_speak_text.setVisibility(View.GONE);
		}
		
		holder.rlt_favourite.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				//Hide the View
				holder.rlt_favourite.setVisibility(View.GONE);
				//Make the other Layout Visible
				holder.rlt_favourite_selected.setVisibility(View.VISIBLE);

				//Extract the Hidden ID for modifying values
				int id = Integer.parseInt(holder.hidden_id.getText().toString());

				//Update the Flag Value
				db.updateFlagValue(id, 1);

				//Make sure we have changed the Favourite Flag
				hasChangedFavouriteFlag = true;
			}
		});
		
		holder.rlt_favourite_selected.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				//Hide the View
				holder.rlt_favourite_selected.setVisibility(View.GONE);
				//Make the other Layout Visible
				holder.rlt_favourite.setVisibility(View.VISIBLE);

				//Extract the Hidden ID for modifying values
				int id = Integer.parseInt(holder.hidden_id.getText().toString());

				//Update the Flag Value
				db.updateFlagValue(id, 0);

				//Make sure we have changed the Favourite Flag
				hasChangedFavouriteFlag = true;
				
				//Check if we are searching Favourites
				//Refresh the List when we have non-favourites
				if(isFavourite)
				{
					//Get the new Cursor
					Cursor new_cursor = db.searchFavourite();
					//Swap the Cursor to refresh values
					changeCursor(new_cursor);
					//The new cursor already holds the current flags
					hasChangedFavouriteFlag = false;
				}
			}
		});

		//Method for Checking the Favourites
		//The Database is only queried when a flag has been changed
		boolean isFavouriteSelected = false;

		// This does one query per bound row while the flag is set, until favouriteFlagChanged
		// resets it.
		if(hasChangedFavouriteFlag)
		{
			//Get the Position ID of the Value
			int position_id = Integer.parseInt(cursor.getString(0));
			//Search only specific Row 
			Cursor check_favourite = db.searchFavouriteFlagById(position_id);
			if(check_favourite.getInt(0) == 1)
			{
				isFavouriteSelected = true;
			}
			check_favourite.close();
		}
		else
		{
			if(cursor.getInt(5) == 1)
			{
				isFavouriteSelected = true;
			}
		}

		//Select which version of favourites to display
		if(isFavouriteSelected)
		{
			//Make the favourite returned as visible
			holder.rlt_favourite_selected.setVisibility(View.VISIBLE);
			holder.rlt_favourite.setVisibility(View.GONE);
		}
		else
		{
			//Make the non-favourite as visible
			holder.rlt_favourite.setVisibility(View.VISIBLE);
			holder.rlt_favourite_selected.setVisibility(View.GONE);
		}
	}

	//Call this method to reset the favourite flag
	public void favouriteFlagChanged()
	{
		// Call this after supplying a fresh cursor, so binds go back to reading column 5.
		hasChangedFavouriteFlag = false;
	}
	
	/**
	 * A different selection, the first one included, calls notifyDataSetChanged so the speaker
	 * rows move.
	 */
	public void selectedIndex(int current_selection)
	{
		//Refresh the list only when a different item gets selected
		//Set the selected index to current selection as well!
		if(selected_index != current_selection)
		{
			//Set the Index
			selected_index = current_selection;
			//Notify the changes in data
			notifyDataSetChanged();
		}
	}
	
	private class ViewHolder
	{
		private TextView txt_english;
		private RelativeLayout rlt_speak_text;
		private RelativeLayout rlt_favourite;
		private RelativeLayout rlt_favourite_selected;
		private TextView hidden_id;
		private LinearLayout lin_sub_layout;
	}
	
	public void speakText(String text)
	{
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
	}


	/**
	 * Both engines must be shut down, this one and the one inside spanned_values, or the speech
	 * services stay bound.
	 */
	public void destroy() 
	{
		//Shutdown Speech Engine after usage
		tts.shutdown();
		//Shutdown the Spanned Texts
		spanned_values.shutDownTTS();
	}
}
