package com.synotra.dictionary;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Builds rows of text views with optional speaker icons inside a caller's LinearLayout and owns a
 * TextToSpeech engine, which shutDownTTS must release.
 */
public class AddSpannedText
{
	/**
	 * The four lists are scratch buffers. They are filled and cleared within one call, so calls on
	 * the same instance must not overlap.
	 */
	private ArrayList<Spanned> english_formatted_text;
	private ArrayList<Spanned> hindi_formatted_text;
	private ArrayList<Spanned> roman_hindi_formatted;
	private ArrayList<Spanned> word_gender_formatted;

	private Context context;
	private Globals globals;
	
	private TextToSpeech tts;
	/**
	 * Starts at 0. onInit changes it to ERROR when the engine fails, or to LANG_MISSING_DATA or
	 * LANG_NOT_SUPPORTED without a Hindi voice, all negative. Before init finishes it stays 0, so
	 * clicks still try to speak.
	 */
	private int tts_status;
	private TTSErrorDialog ttsErrorDialog;
	
	public AddSpannedText(Context context)
	{
		this.context = context;

		//Initialize the Arraylist
		english_formatted_text = new ArrayList<Spanned>();
		hindi_formatted_text = new ArrayList<Spanned>();
		roman_hindi_formatted = new ArrayList<Spanned>();
		word_gender_formatted = new ArrayList<Spanned>();

		//Get the Global Variables
		globals = Globals.getInstance(context);
		
		//Initialize the error dialog
		ttsErrorDialog = new TTSErrorDialog(context);
		
		//Initiailize the TTS
		tts = new TextToSpeech(context, new OnInitListener() 
		{
			@Override
			public void onInit(int status) 
			{
				// The engine starts asynchronously. The language is set here because setLanguage
				// is only meaningful once init has reported a status.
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

	/**
	 * Appends one row per non-empty line of str_text to linearLayout. The layout is not cleared
	 * here, so callers must remove old children first.
	 */
	public void setFormattedEnglishText(final LinearLayout linearLayout, String str_text, float text_size, boolean isSpeakerVisible)
	{
		//Check if the string (Text) contains any newlines
		if(str_text.contains("\n"))
		{
			//Create a string array by splitting at new lines
			String[] inner_string_array = str_text.split("\n");

			//Scan the entire array
			for(int inner_count=0;inner_count<inner_string_array.length;inner_count++)
			{
				//Convert each value into a string
				String values = inner_string_array[inner_count];

				//Check the index of new line character
				int index_val = values.indexOf("\n");

				//Check for malformed words
				if(values.length() > index_val+1)
				{
					//Add to the main Arraylist
					english_formatted_text.add(Html.fromHtml(values.substring(index_val+1)));
				}
			}
		}
		//If No newlines were found
		else
		{
			//Add to the main Arraylist
			english_formatted_text.add(Html.fromHtml(str_text));
		}

		//Set the hindi/english (string) to the Linear Layout (within TextView & Icon) (dynamically)
		for(int count=0;count<english_formatted_text.size();count++)
		{
			//Make sure arraylist has some data
			if(english_formatted_text.size() > count)
			{
				//Make sure that the words are not empty
				if(english_formatted_text.get(count).toString().isEmpty() == false)
				{
					//Create new Layout Parameters
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					// The 20px right margin separates the text from the speaker icon. The 9px
					// bottom margin spaces stacked rows.
					params.setMargins(0,0,20,9);
					// Weight 1 lets the text take the width the fixed 28x28 icon leaves.
					params.weight = 1;

					//Create a New Linear Layout
					final LinearLayout sub_lin_layout = new LinearLayout(context);
					sub_lin_layout.setOrientation(LinearLayout.HORIZONTAL);
					ViewGroup.LayoutParams lin_layoutParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					sub_lin_layout.setLayoutParams(lin_layoutParams);

					//Create a new TextView (for English)
					final TextView sub_text = new TextView(context);
					// text_size is in scaled pixels, so it follows the user's font-size setting.
					sub_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
					sub_text.setLayoutParams(params);
					// The Spanned is flattened and reparsed as HTML. Markup already turned into
					// spans is lost, and only plain text is reinterpreted.
					sub_text.setText(Html.fromHtml(english_formatted_text.get(count).toString()));

					//Add the TextView to Sub LinearLayout
					sub_lin_layout.addView(sub_text);

					//Check if we need to add the speaker Icon
					if(isSpeakerVisible == true)
					{
						//Create a new Layout Parameters
						LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

						//Create new Relative Layout
						RelativeLayout img_relativeLayout = new RelativeLayout(context);
						// Size is in raw pixels, not dp, so the icon's apparent size varies with
						// screen density.
						LinearLayout.LayoutParams rlt_layoutParams = new LinearLayout.LayoutParams(28,28);
						//Check if we need a smaller Layout (for low res devices)
						if(globals.isSmallScreen == true)
						{
							// The smaller top offset keeps the icon aligned with the text on small
							// screens.
							rlt_layoutParams.setMargins(0, 6, 0, 0);
						}
						else
						{
							rlt_layoutParams.setMargins(0, 9, 0, 0);
						}
						img_relativeLayout.setLayoutParams(rlt_layoutParams);

						//Create a new Image Icon
						ImageView img_speaker = new ImageView(context);
						img_speaker.setBackgroundResource(R.drawable.ic_context_speaker);
						img_speaker.setLayoutParams(layoutParams);

						//Add Click Listener Listener
						img_relativeLayout.setOnClickListener(new OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								//Make sure there is no error
								if(tts_status != TextToSpeech.ERROR)
								{
									// Reads the text from the view at click time, so it includes
									// everything after a bracket.
									String speak_text = sub_text.getText().toString();

									//Only speak the text before a bracket
									if(speak_text.contains("("))
									{
										// For "run (verb)" the index is 4, so "run " is spoken and
										// the bracketed note is skipped.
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
									//Show error dialog
									ttsErrorDialog.createDialog();
								}
							}
						});

						//Add the Image to the Relative Layout
						img_relativeLayout.addView(img_speaker);

						//Add the Relative Layout to Sub LinearLayout
						sub_lin_layout.addView(img_relativeLayout);
					}

					//Add the Sub Layout to Main Layout
					linearLayout.addView(sub_lin_layout);
				}
			}
		}
		//Clear all the values from the Array
		english_formatted_text.clear();
	}

	/**
	 * Builds Hindi rows. Line i of the Hindi text is paired by position with line i of the roman
	 * and gender texts. Missing partner lines are simply left out.
	 */
	public void setFormattedHindiText(LinearLayout linearLayout, final String str_text_hindi, final String str_text_roman, final String word_gender, float text_size, boolean isSpeakerVisible)
	{
		//Check if the string (Text) contains any newlines
		if(str_text_hindi.contains("\n"))
		{
			//Create a string array by splitting at new lines
			String[] inner_string_array = str_text_hindi.split("\n");

			//Scan the entire array
			for(int inner_count=0;inner_count<inner_string_array.length;inner_count++)
			{
				//Convert each value into a string
				String values = inner_string_array[inner_count];

				//Check the index of new line character
				int index_val = values.indexOf("\n");

				//Check for malformed words
				if(values.length() > index_val+1)
				{
					//Add to the main Arraylist
					hindi_formatted_text.add(Html.fromHtml(values.substring(index_val+1)));
				}
			}
		}
		//If No newlines were found
		else
		{
			//Add to the main Arraylist
			hindi_formatted_text.add(Html.fromHtml(str_text_hindi));
		}
		
		// The same split rule applies here. Line positions must match the Hindi lines for the
		// pairing below to hold.
		if(str_text_roman.contains("\n"))
		{
			//Create a string array by splitting at new lines
			String[] inner_string_array = str_text_roman.split("\n");

			//Scan the entire array
			for(int inner_count=0;inner_count<inner_string_array.length;inner_count++)
			{
				//Convert each value into a string
				String values = inner_string_array[inner_count];

				//Check the index of new line character
				int index_val = values.indexOf("\n");

				//Check for malformed words
				if(values.length() > index_val+1)
				{
					//Add to the main Arraylist
					roman_hindi_formatted.add(Html.fromHtml(values.substring(index_val+1)));
				}
			}
		}
		//If No newlines were found
		else
		{
			//Add to the main Arraylist
			roman_hindi_formatted.add(Html.fromHtml(str_text_roman));
		}
		
		//Check if we need to check for newlines
		if(word_gender.contains("\n"))
		{
			//Create a string array by splitting at new lines
			String[] inner_string_array = word_gender.split("\n");

			//Scan the entire array
			for(int inner_count=0;inner_count<inner_string_array.length;inner_count++)
			{
				//Convert each value into a string
				String values = inner_string_array[inner_count];

				//Check the index of new line character
				int index_val = values.indexOf("\n");

				//Check for malformed words
				if(values.length() > index_val+1)
				{
					//Add to the main Arraylist
					word_gender_formatted.add(Html.fromHtml(values.substring(index_val+1)));
				}
			}
		}
		else
		{
			//Add to the main Arraylist
			word_gender_formatted.add(Html.fromHtml(word_gender));
		}

		//Set the hindi/english (string) to the Linear Layout (within TextView & Icon) (dynamically)
		for(int count=0;count<hindi_formatted_text.size();count++)
		{
			//Make sure arraylist has some data
			if(hindi_formatted_text.size() > count)
			{
				//Make sure that the words are not empty
				if(hindi_formatted_text.get(count).toString().isEmpty() == false)
				{
					//Create new Layout Parameters
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					// Same spacing as the English rows, so both directions look alike.
					params.setMargins(0,0,20,9);
					params.weight = 1;
					
					//Create a new Linear Layout
					final LinearLayout sub_linear_layout = new LinearLayout(context);
					sub_linear_layout.setOrientation(LinearLayout.HORIZONTAL);
					ViewGroup.LayoutParams sub_param = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					sub_linear_layout.setLayoutParams(sub_param);
					
					//Create a new TextView (for Hindi)
					final TextView sub_text = new TextView(context);
					sub_text.setLayoutParams(params);
					sub_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
					// After a split a piece holds no newline, so indexOf gave -1 and the whole
					// piece was kept. Only empty pieces were dropped. An empty piece still shifts
					// the pairing by position.
					String string = hindi_formatted_text.get(count).toString();
					
					//Append the roman transliteration if available
					if(count <= roman_hindi_formatted.size() - 1)
					{
						// For count 0 with roman lines ["kitaab"], this gives "<hindi> kitaab".
						string = string + " " + roman_hindi_formatted.get(count);
					}
					
					//Make sure there are no array index out of bounds
					if(count <= word_gender_formatted.size() - 1)
					{
						//Check for any malformed string values
						if(word_gender_formatted.get(count).toString().isEmpty() == false)
						{
							//Combine word with the gender characteristic
							String word_hindi_gender = "<i>"+ word_gender_formatted.get(count)+"</i>";

							//Format the final string
							string = string + " ("+word_hindi_gender+")";
						}
					}
					//Format the string
					sub_text.setText(Html.fromHtml(string));
					
					//Add the TextView to Sub LinearLayout
					sub_linear_layout.addView(sub_text);
					
					//Check if we need to add the speaker Icon
					if(isSpeakerVisible == true)
					{
						//Create a new Layout Parameters
						LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

						//Create new Relative Layout
						RelativeLayout img_relativeLayout = new RelativeLayout(context);
						// Raw pixels, as in the English rows.
						LinearLayout.LayoutParams rlt_layoutParams = new LinearLayout.LayoutParams(28,28);
						//Check if we need a smaller Layout (for low res devices)
						if(globals.isSmallScreen == true)
						{
							rlt_layoutParams.setMargins(0, 6, 0, 0);
						}
						else
						{
							rlt_layoutParams.setMargins(0, 9, 0, 0);
						}
						img_relativeLayout.setLayoutParams(rlt_layoutParams);

						//Create a new Image Icon
						ImageView img_speaker = new ImageView(context);
						img_speaker.setBackgroundResource(R.drawable.ic_context_speaker);
						img_speaker.setLayoutParams(layoutParams);

						//Hindi text to be spoken
						final String speak_text = hindi_formatted_text.get(count).toString();

						//Add Click Listener Listener
						img_relativeLayout.setOnClickListener(new OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								//Ensure TTS doesn't have errors
								if(tts_status >= 0)
								{
									speakText(speak_text);
								}
								else
								{
									//Create the TTS Error Dialog
									ttsErrorDialog.createDialog();
								}
							}
						});

						//Add the Image to the Relative Layout
						img_relativeLayout.addView(img_speaker);

						//Add the Relative Layout to Sub LinearLayout
						sub_linear_layout.addView(img_relativeLayout);
					}
					
					//Add the Sub Layout to Main Layout
					linearLayout.addView(sub_linear_layout);
				}
			}
		}
		//Clear all the values from the Array
		hindi_formatted_text.clear();
		// All three buffers must be emptied, or the next call would pair against stale lines.
		roman_hindi_formatted.clear();
		word_gender_formatted.clear();
	}
	
	//Methods for speaking the Text
	public void speakText(final String text)
	{
		// QUEUE_FLUSH drops anything still speaking, so a new tap interrupts the previous word.
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
	}
	
	public void shutDownTTS()
	{
		tts.shutdown();
	}
}
