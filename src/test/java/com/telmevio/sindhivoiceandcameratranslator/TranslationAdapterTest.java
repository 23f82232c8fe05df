/*
 * Tests the history row actions of TranslationAdapter inside a freshly set-up HCVT_MainActivity.
 * Each test saves two rows (water ends up on top), sets the music volume to 7, then taps row views
 * from fresh adapter views and checks the clipboard, text-to-speech, share intents, dialogs and
 * cached voice files. Voice files are kept in voiceFolder under names built from the language and
 * the row id.
 */
package com.telmevio.sindhivoiceandcameratranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TranslationAdapterTest {
	private HCVT_MainActivity activity;
	private ListView list;
	private TranslationAdapter adapter;
	private AudioManager audio;
	/**
	 * Cached voice files go here; share and delete use translate_<language>_<id>.wav.
	 */
	private final File voiceFolder = new File(Environment.getExternalStorageDirectory(), "VoiceTranslator");

	@Before
	public void openWithRows() {
		// Fixed before the screen opens, so every test starts from the same rating count.
		TranslatorApp.rateCounter = 1;
		TranslationDao dao = new TranslationDao(RuntimeEnvironment.getApplication());
		dao.insert(new Translation(0, "English", "Sindhi", "good night", "سٺو رات", "en", "sd"));
		dao.insert(new Translation(0, "English", "Sindhi", "water", "پاڻي", "en", "sd"));
		activity = Robolectric.buildActivity(HCVT_MainActivity.class).setup().get();
		list = activity.findViewById(R.id.lstlistview);
		adapter = (TranslationAdapter) list.getAdapter();
		audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Volume 7 is not muted, and it is the value voice sharing must restore after synthesis.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
	}

	/** Taps a view of a row, as a user would. */
	private View tap(int position, int id) {
		View view = adapter.getView(position, null, list).findViewById(id);
		view.performClick();
		// Idling runs anything the click posted, such as dialogs or started activities.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	private AlertDialog shareDialogOfTopInput() {
		tap(0, R.id.img_listview_share_in);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Do You Want to Share with Text & Voice?", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent sharedIntent() {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private ShadowTextToSpeech speech() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	@Test
	public void deleteSlidesTheRowOutThenRemovesItEverywhere() throws IOException {
		Translation top = adapter.getItem(0);
		voiceFolder.mkdirs();
		File cached = new File(voiceFolder, "translate_English_" + top.getId() + ".wav");
		assertTrue(cached.createNewFile());

		View delete = adapter.getView(0, null, list);
		delete.findViewById(R.id.img_deleteItem).performClick();
		assertEquals("Item deleted successfully", ShadowToast.getTextOfLatestToast());
		// The toast shows at once, but the row stays until the slide animation ends.
		assertEquals(2, adapter.getCount());
		Animation slide = delete.findViewById(R.id.layout_item).getAnimation();
		slide.getTransformation(0, new Transformation());
		// Asking for the transformation at 0 and then at the full duration starts and ends the
		// animation, which fires its end callback.
		slide.getTransformation(slide.getDuration(), new Transformation());

		assertEquals(1, adapter.getCount());
		assertEquals("good night", adapter.getItem(0).getTextIn());
		assertEquals(1, new TranslationDao(activity).getAll().size());
		// Removal reaches the adapter, the database and the row's cached voice file together.
		assertFalse(cached.exists());
	}

	@Test
	public void copyPutsTheTextOnTheClipboard() {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		tap(0, R.id.img_listview_copy_in);
		assertEquals("water", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		tap(1, R.id.img_listview_copy_out);
		assertEquals("سٺو رات", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Text Copied!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void speakerSaysTheTextInItsLanguageUnlessMuted() {
		tap(1, R.id.img_listview_speaker_in);
		assertEquals("good night", speech().getLastSpokenText());
		// The input text is spoken in the locale of its language code, en.
		assertEquals(new Locale("en"), speech().getCurrentLanguage());

		speech().clearLastSpokenText();
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		tap(0, R.id.img_listview_speaker_in);
		// At volume 0 nothing is spoken, and the user is asked to raise the volume.
		assertNull(speech().getLastSpokenText());
		assertEquals("Please increase volume for better performance", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareAsText() {
		click(shareDialogOfTopInput(), DialogInterface.BUTTON_POSITIVE);
		Intent send = sharedIntent();
		assertEquals("text/plain", send.getType());
		assertEquals("water", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareAsVoiceSynthesizesMutedThenSharesTheFile() {
		// The negative button shares as voice.
		click(shareDialogOfTopInput(), DialogInterface.BUTTON_NEGATIVE);
		// Volume is muted while the file is synthesized, so nothing is heard.
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		File file = new File(voiceFolder, "translate_English_" + adapter.getItem(0).getId() + ".wav");
		assertEquals(file, speech().getLastSynthesizeToFile());
		assertEquals("water", speech().getLastSynthesizeToFileText());

		// Finishing the utterance restores volume 7, dismisses the progress dialog and shares the
		// file as audio.
		speech().getUtteranceProgressListener().onDone("water");
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertFalse(loading.isShowing());
		Intent send = sharedIntent();
		assertEquals("audio/*", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void cachedVoiceIsSharedWithoutSynthesis() throws IOException {
		voiceFolder.mkdirs();
		File cached = new File(voiceFolder, "translate_English_" + adapter.getItem(0).getId() + ".wav");
		assertTrue(cached.createNewFile());
		click(shareDialogOfTopInput(), DialogInterface.BUTTON_NEGATIVE);
		// An existing file for this row is shared as it is, with no synthesis.
		assertNull(speech().getLastSynthesizeToFile());
		assertEquals(Uri.fromFile(cached), sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void languageWithoutVoiceHasNoSpeakerNorVoiceSharing() {
		// Only the output side, Sindhi, hides its speaker, which marks it as having no voice.
		assertEquals(View.INVISIBLE, adapter.getView(0, null, list).findViewById(R.id.img_listview_speaker_out).getVisibility());
		assertEquals(View.VISIBLE, adapter.getView(0, null, list).findViewById(R.id.img_listview_speaker_in).getVisibility());
		tap(0, R.id.img_listview_share_out);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// For such a language, the share dialog hides its voice button.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void everyThirdCountedActionAsksForARating() {
		int before = ShadowDialog.getShownDialogs().size();
		for (int action = 1; action <= 6; action++) {
			tap(0, R.id.img_listview_copy_in);
			// Every third counted action shows a prompt that adds two shown dialogs, so the count
			// goes 0, 0, 2, 2, 2, 4 over six copies.
			int expected = action < 3 ? 0 : action < 6 ? 2 : 4;
			assertEquals("after action " + action, expected, ShadowDialog.getShownDialogs().size() - before);
		}
		androidx.appcompat.app.AlertDialog rating = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The latest dialog is the androidx one from DialogHelper, and its positive button opens
		// the market: link for this package.
		assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
	}

	@Test
	public void clearEmptiesTheVoiceFolderAndTheList() throws IOException {
		voiceFolder.mkdirs();
		File cached = new File(voiceFolder, "VoiceTranslator_Sindhi_1.wav");
		assertTrue(cached.createNewFile());
		// clear deletes every file in the voice folder, not only files named after rows, and it
		// empties the list.
		adapter.clear();
		assertEquals(0, adapter.getCount());
		assertFalse(cached.exists());

		// A failed text-to-speech init is reported to the user as an unsupported language.
		speech().getOnInitListener().onInit(TextToSpeech.ERROR);
		assertEquals("Language not supported, can't read file", ShadowToast.getTextOfLatestToast());
	}
}
