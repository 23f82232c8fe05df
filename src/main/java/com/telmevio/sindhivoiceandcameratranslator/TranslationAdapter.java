/*
 * Binds a list of saved translations to list rows, and each row can delete, copy, speak or share
 * both the input and the output text. One TextToSpeech engine, created in the constructor and
 * released by shutdown, serves every row. insert speaks a new output aloud, and shareAudio writes
 * speech into a wav file in the VoiceTranslator folder on external storage when that file does not
 * exist yet. Removing or clearing items also deletes these audio files. Deleting a row removes it
 * from the database through TranslationDao once its exit animation ends, and most button actions
 * advance the shared rating counter.
 */
package com.telmevio.sindhivoiceandcameratranslator;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import app.rating.dialog.DialogHelper;

public class TranslationAdapter extends ArrayAdapter<Translation> implements TextToSpeech.OnInitListener{
	//	Main variables
	private final Context context;
	/**
	 * The same list object passed to super, so getView reads positions that add, insert and remove
	 * have already changed.
	 */
	private ArrayList<Translation> translations;
    private TextToSpeech textToSpeech;
    /**
     * Language display names that have no speech output; rows hide the matching speaker button and
     * offer only text sharing for them.
     */
    private String[] noSpeakerLanguages;
    private Vibrator vibrator;
    private Animation scaleAnimation;
    /**
     * Last toast made by showToast, kept so the next call can cancel it and the delete animation
     * can dismiss its message.
     */
    private Toast toast;
    /**
     * Overwritten on every getView call, so it holds only the most recently inflated row.
     */
    private View itemView;
	
	// Adapter Constructor
	public TranslationAdapter(Context context, ArrayList<Translation> translations) {
		super(context, R.layout.col_translator, translations);
		this.context = context;
		this.translations = translations;
		// The engine starts asynchronously and reports the result to onInit on this adapter.
		textToSpeech = new TextToSpeech(this.context, this, "com.google.android.tts");
		textToSpeech.setSpeechRate(0.7f);
		textToSpeech.setPitch(1.1f);
		vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
		noSpeakerLanguages = this.context.getResources().getStringArray(R.array.noSpeaker);
	}

	/**
	 * The counter cycles 1→2→3, shows both dialogs at 3 and moves to 4, then 4 resets to 2. From
	 * the start value 1 the prompt appears on the 3rd, 6th, 9th… call.
	 */
	private void countAndPromptRating() {

		if (TranslatorApp.rateCounter == 4) {
			TranslatorApp.rateCounter = 2;
		} else {
			if (TranslatorApp.rateCounter == 3){
				DialogHelper.showRatingDialog(context);
				DialogHelper.showStyledDialog(context, R.style.MyAlertDialogStyle2);
			}

			TranslatorApp.rateCounter++;
		}

	}

	/**
	 * Runs only when the folder already exists. Both paths may name files that were never written,
	 * and File.delete then just returns false.
	 */
	private void deleteAudioFiles(Translation t){
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceTranslator/");
		if (dir.isDirectory()){
			ArrayList<File> files = new ArrayList<>();
			files.add(getInputAudioFile(t));
			files.add(getOutputAudioFile(t));
			for (File f: files){
				if (f != null){
					f.delete();
				}
			}
		}
	}

	/**
	 * Builds translate_<languageIn>_<id>.wav, creating the folder world-writable if it is missing;
	 * for example English with id 7 gives translate_English_7.wav. Returns null only if the folder
	 * is still not a directory after mkdir, and the file itself may not exist.
	 */
	private File getInputAudioFile(Translation t){
		File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceTranslator/");
		 
		if (!folder.isDirectory()) {
			folder.mkdir();
			folder.setWritable(true, false);
		}
		if (folder.isDirectory()){
			return new File(folder.getAbsolutePath() + "/translate_" + t.getLanguageIn() + "_" + t.getId() + ".wav");
		}
		return null;
	}
	
	/**
	 * Same as the input getter but with a VoiceTranslator_ prefix and languageOut, so input and
	 * output audio for the same language and id never share a file.
	 */
	private File getOutputAudioFile(Translation t){
		File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceTranslator/");
		 
		if (!folder.isDirectory()) {
			folder.mkdir();
			folder.setWritable(true, false);
		}
		if (folder.isDirectory()){
			return new File(folder.getAbsolutePath() + "/VoiceTranslator_" + t.getLanguageOut() + "_" + t.getId() + ".wav");
		}
		return null;
	}
	
	/**
	 * Returns the dialog unshown. The voice button is added only when speakerEnabled is true, so
	 * noSpeaker languages get just the text option.
	 */
	private AlertDialog showShareDialog(final Translation t, final String txt, boolean speakerEnabled, final boolean isInput){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setMessage("Do You Want to Share with Text & Voice?");
		dialogBuilder.setPositiveButton("Share To Text", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
				dialog.cancel();
				shareText(txt);
			}
        });
		if (speakerEnabled){
			dialogBuilder.setNegativeButton("Share To Voice", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id){
					dialog.cancel();
					shareAudio(t, isInput);
				}
			});
		}
		return dialogBuilder.create();
	}
	
    /**
     * Shares an existing wav straight away; otherwise mutes the music stream, synthesizes the text
     * into that file and shares it from the completion callback.
     */
    @SuppressWarnings("deprecation")
	private void shareAudio(Translation t, boolean isInput){
		final ProgressDialog progressDialog;
		String text;
		File audioFile;
		final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Saved before muting so the completion callback can restore it.
		int origVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
		if (isInput){
			text = t.getTextIn();
			audioFile = getInputAudioFile(t);
		} else {
			text = t.getTextOut();
			audioFile = getOutputAudioFile(t);
		}
		// Null only when the VoiceTranslator folder could not be created.
		if (audioFile == null){
			showToast("Not found audio in file");
		} else {
			if (audioFile.exists()){
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("audio/*");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Translate with " + getContext().getResources().getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audioFile));
                intent.putExtra(Intent.EXTRA_TEXT, text + "\n\n " + getContext().getResources().getString(R.string.app_name) + " \n https://play.google.com/store/apps/details?id=" + getContext().getPackageName());
				context.startActivity(Intent.createChooser(intent, "Share audio translation"));
			} else {
				// Stays up until onUtteranceCompleted dismisses it.
				progressDialog = ProgressDialog.show(context, "", "Loading...");
				// Muted while the audio file is synthesized; restored when the utterance completes
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				if (isInput){
					textToSpeech.setLanguage(new Locale(t.getDocIn()));
				} else {
					textToSpeech.setLanguage(new Locale(t.getDocOut()));
				}
				textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
				HashMap<String, String> params = new HashMap<String, String>();
				// The text doubles as the utterance id; the listener below does not check which id
				// finished.
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);
				textToSpeech.synthesizeToFile(text, params, audioFile.getPath());
				// Registered on the shared engine after synthesis has started, replacing any
				// listener set earlier.
				textToSpeech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
					@Override
					public void onUtteranceCompleted(String utteranceId) {
						// Stops the audible speak call that was started on the muted stream.
						if (textToSpeech.isSpeaking()){
							textToSpeech.stop();
						}
						progressDialog.dismiss();
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, origVolume, 0);
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
	                    shareIntent.setType("audio/*");
						shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audioFile));
						shareIntent.putExtra(Intent.EXTRA_TEXT, text + "\n\n " + getContext().getResources().getString(R.string.app_name) + " \n https://play.google.com/store/apps/details?id=" + getContext().getPackageName());
						context.startActivity(Intent.createChooser(shareIntent, "Share audio translation"));
					}
				});
			}
		}
    }
    
    private void shareText(String text){
		Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, "Share translated text"));
    }
    
    /**
     * Deletes each direct child; File.delete fails on a subfolder that still has contents.
     */
    void clearDirectory(File dir){
        if (dir.isDirectory()){
            File[] children = dir.listFiles();
            for (File child : children) {
                child.delete();
                
            }
        }
    }

   
	//	Override methods
    @Override
    public void clear(){
    	// Files go first, so every file in the folder is removed, including any not tied to a
    	// listed row.
    	clearDirectory(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceTranslator/"));
    	super.clear();
    }
	
	@Override
	public Context getContext() {
		return super.getContext();
	}

	/**
	 * Inflates a new row on every call without reusing convertView, and wires every listener to
	 * this position's Translation.
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    itemView = inflater.inflate(R.layout.col_translator, parent,
	        false);
	    
	    final Translation t = translations.get(position);

	    final TextView txtTextIn = itemView.findViewById(R.id.txt_list_textin);
	    final TextView txtTextOut = itemView.findViewById(R.id.txt_list_textout);
	    TextView txtLangIn = itemView.findViewById(R.id.txt_list_lagin);
	    TextView txtLangOut = itemView.findViewById(R.id.txt_list_lagout);

	    txtTextIn.setText(t.getTextIn());
	    txtTextOut.setText(t.getTextOut());
	    txtLangIn.setText(t.getLanguageIn());
	    txtLangOut.setText(t.getLanguageOut());
	    	    
	    // Language codes captured for the speaker buttons' Locale.
	    final String inputCode = t.getDocIn();
	    final String outputCode = t.getDocOut();
		
	    // Reloaded into a shared field, so buttons in every row use the last instance loaded.
	    scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_scale);

		final RelativeLayout layoutItem = itemView.findViewById(R.id.layout_item);
		
		//	Button click methods
		itemView.findViewById(R.id.img_deleteItem).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				vibrator.vibrate(40);
				Animation a = AnimationUtils.loadAnimation(context, R.anim.anim_translate);
				layoutItem.startAnimation(a);
				showToast("Item deleted successfully");

				final TranslationDao translationDao = new TranslationDao(context);
				a.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationEnd(Animation animation) {
						// remove also deletes the item's audio files. The database delete matches
						// on id, and toast.cancel dismisses whichever toast showToast made last.
						remove(t);
						translationDao.delete(t);
						toast.cancel();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
				});

				// Counted when the button is tapped, not after the animation ends.
				countAndPromptRating();

			}
	    	
	    });

		// Read back from the TextView just set, so it matches getTextOut except that null becomes
		// an empty string.
		final String textOut = txtTextOut.getText().toString();
		final ImageView copyOutButton = itemView.findViewById(R.id.img_listview_copy_out);
	    final ClipboardManager clipMan = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	    copyOutButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				copyOutButton.startAnimation(scaleAnimation);
	        	clipMan.setPrimaryClip(ClipData.newPlainText("copy_out", textOut));
	        	showToast("Text Copied!");
	        	vibrator.vibrate(40);

				countAndPromptRating();
	        }
	    });

		final String textIn = txtTextIn.getText().toString();
		final ImageView copyInButton = itemView.findViewById(R.id.img_listview_copy_in);
	    copyInButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				copyInButton.startAnimation(scaleAnimation);
	        	clipMan.setPrimaryClip(ClipData.newPlainText("copy_in", textIn));
	        	showToast("Text Copied!");
	        	vibrator.vibrate(40);

				countAndPromptRating();
	        }
	    });
	    final ImageView speakerOutButton = itemView.findViewById(R.id.img_listview_speaker_out);
	    speakerOutButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	speakerOutButton.startAnimation(scaleAnimation);
	        	vibrator.vibrate(40);
				// At volume 0 a hint is shown instead of speech, and only that branch counts
				// toward the rating prompt.
				if (getVolume() > 0) {
	        	  textToSpeech.setLanguage(new Locale(outputCode));
	        	  textToSpeech.speak(textOut, TextToSpeech.QUEUE_FLUSH, null);
				} else {
				  showToast("Please increase volume for better performance");

				  countAndPromptRating();
				}
	        }
	    });
	    
	    final ImageView speakerInButton = itemView.findViewById(R.id.img_listview_speaker_in);
	    speakerInButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	speakerInButton.startAnimation(scaleAnimation);
	        	vibrator.vibrate(40);
	        	if (getVolume() > 0){
		        	textToSpeech.setLanguage(new Locale(inputCode));
		        	textToSpeech.speak(textIn, TextToSpeech.QUEUE_FLUSH, null);
	        	} else {
	        		showToast("Please increase volume for better performance");

					countAndPromptRating();
				}
	        }
	    });
	    
	    boolean outputSpeakerEnabled = true;
	    if (Arrays.asList(noSpeakerLanguages).contains(t.getLanguageOut())){
	    	// INVISIBLE keeps the button's space in the row layout.
	    	speakerOutButton.setVisibility(View.INVISIBLE);
	    	outputSpeakerEnabled = false;
	    }

	    boolean inputSpeakerEnabled = true;
	    if (Arrays.asList(noSpeakerLanguages).contains(t.getLanguageIn())){
	    	speakerInButton.setVisibility(View.INVISIBLE);
	    	inputSpeakerEnabled = false;
	    }

	    final ImageView shareInButton = itemView.findViewById(R.id.img_listview_share_in);
	    // Copied into a final so the click listener can capture it.
	    final boolean showVoiceIn = inputSpeakerEnabled;
	    shareInButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	shareInButton.startAnimation(scaleAnimation);
	        	vibrator.vibrate(40);
				showShareDialog(t, textIn, showVoiceIn, true).show();

				countAndPromptRating();
	        }
	    });
	    
	    final ImageView shareOutButton = itemView.findViewById(R.id.img_listview_share_out);
	    final boolean showVoiceOut = outputSpeakerEnabled;
	    shareOutButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	shareOutButton.startAnimation(scaleAnimation);
	        	vibrator.vibrate(40);
				showShareDialog(t, textOut, showVoiceOut, false).show();

				countAndPromptRating();
	        }
	    });
		
		return itemView;
	}

	@Override
	public void add(Translation object) {
		super.add(object);
	}

	@Override
	public int getPosition(Translation item) {
		return super.getPosition(item);
	}
	
	/**
	 * Music stream volume; 0 stops the speaker buttons and insert from speaking.
	 */
	public int getVolume() {
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onInit(int status) {
		// SUCCESS does nothing; both failure codes fall through to the same toast.
		switch (status) {
		case TextToSpeech.SUCCESS:
	        break;
	    case TextToSpeech.LANG_NOT_SUPPORTED:
	    case TextToSpeech.ERROR:
	    	showToast("Language not supported, can't read file");
	    }
	}
	
	@Override
	public void insert(Translation object, int index) {
		// Speaks only for a speakable output language, nonzero volume and an output of at most 150
		// characters; a 151-character output is inserted silently. The item is inserted in every
		// case.
		vibrator.vibrate(40);
		if (!Arrays.asList(noSpeakerLanguages).contains(object.getLanguageOut())){
			if (getVolume() > 0){
				textToSpeech.setLanguage(new Locale(object.getDocOut()));
				if (object.getTextOut().length() <= 150){
					textToSpeech.speak(object.getTextOut(), TextToSpeech.QUEUE_FLUSH, null);
				}
			} else {
				showToast("Please increase volume for better performance");

			}
		}
		super.insert(object, index);
	}
	
	@Override
	public void remove(Translation object) {
		// Audio files are deleted before the list entry goes, while the id and language are still
		// at hand.
		deleteAudioFiles(object);
		super.remove(object);
	}

	/**
	 * Releases the speech engine. The screen calls it when it is destroyed.
	 */
	void shutdown() {
		textToSpeech.shutdown();
	}

	void showToast(String text) {
		// Cancelling the previous toast lets a new message replace it at once instead of waiting
		// in a queue.
		if (toast != null)
			toast.cancel();

		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
