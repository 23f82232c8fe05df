package com.telmevio.sindhivoiceandcameratranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import translate.TranslationServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private HttpServer server;
	private HCVT_MainActivity activity;
	private ListView list;

	@Before
	public void startService() throws Exception {
		server = TranslationServer.start();
		TranslatorApp.translateUrl = TranslationServer.url(server);
		// The request then runs when it is sent, and its result on the next idle of the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopService() {
		server.stop(0);
	}

	private void open() {
		activity = Robolectric.buildActivity(HCVT_MainActivity.class).setup().get();
		list = activity.findViewById(R.id.lstlistview);
	}

	private void typeAndTranslate(String text) {
		((EditText) activity.findViewById(R.id.hint_keyboard)).setText(text);
		activity.findViewById(R.id.btn_source_speak).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String rowText(int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void opensWithSavedRowsNewestFirstAndBanner() {
		TranslationDao dao = new TranslationDao(RuntimeEnvironment.getApplication());
		dao.insert(new Translation(0, "English", "Sindhi", "water", "پاڻي", "en", "sd"));
		dao.insert(new Translation(0, "English", "Sindhi", "river", "درياهه", "en", "sd"));
		open();

		assertEquals(2, list.getAdapter().getCount());
		assertEquals("river", rowText(0, R.id.txt_list_textin));
		LinearLayout banner = activity.findViewById(R.id.banner_container);
		assertTrue(banner.getChildAt(0) instanceof AdView);
	}

	@Test
	public void typedTextIsTranslatedSavedAndShownOnTop() {
		open();
		typeAndTranslate("Hello");
		typeAndTranslate("Good morning. Where is the river?");

		assertEquals("سٺو صبح. ڪٿي آهي درياهه?", rowText(0, R.id.txt_list_textout));
		assertEquals("Good morning. Where is the river?", rowText(0, R.id.txt_list_textin));
		assertEquals("Sindhi", rowText(0, R.id.txt_list_lagout));
		ArrayList<Translation> saved = new TranslationDao(activity).getAll();
		assertEquals(2, saved.size());
		assertEquals("سٺو صبح. ڪٿي آهي درياهه?", saved.get(0).getTextOut());
		assertEquals("سلام", saved.get(1).getTextOut());
	}

	@Test
	public void textIsCheckedBeforeItIsSent() {
		open();
		typeAndTranslate("");
		assertEquals(activity.getString(R.string.enter_text), ShadowToast.getTextOfLatestToast());
		typeAndTranslate(new String(new char[2000]).replace('\0', 'a'));
		assertEquals(activity.getString(R.string.text_limkt_over), ShadowToast.getTextOfLatestToast());
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		typeAndTranslate("Hello");
		assertEquals("Plz Check Internet Connection", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void failedRequestsSaveNothing() {
		open();
		typeAndTranslate("   ");
		assertEquals("Something went wrong, try again later", ShadowToast.getTextOfLatestToast());
		server.stop(0);
		typeAndTranslate("Hello");
		assertEquals(activity.getString(R.string.connectionfail), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, new TranslationDao(activity).getAll().size());
	}

	/** Makes the recognizer that onCreate binds resolvable, opens the screen and taps the microphone. */
	private ShadowSpeechRecognizer openAndTapMicrophone() {
		ComponentName service = ComponentName.unflattenFromString("com.google.android.googlequicksearchbox/com.google.android.voicesearch.serviceapi.GoogleRecognitionService");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addServiceIfNotPresent(service);
		packages.addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
		open();
		activity.findViewById(R.id.speak_btn).performClick();
		return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
	}

	private static Bundle results(String... candidates) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(candidates)));
		return bundle;
	}

	@Test
	public void spokenTextIsTranslatedDirectlyOrAfterChoosing() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ShadowSpeechRecognizer recognizer = openAndTapMicrophone();
		recognizer.triggerOnReadyForSpeech(new Bundle());
		assertEquals("Say Something!", ShadowToast.getTextOfLatestToast());
		recognizer.triggerOnResults(results("good night"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("سٺو رات", rowText(0, R.id.txt_list_textout));

		recognizer.triggerOnResults(results("my house", "my mouse"));
		Dialog choices = ShadowDialog.getLatestDialog();
		ListView candidates = choices.findViewById(R.id.lv_result_speech);
		assertEquals(2, candidates.getAdapter().getCount());
		candidates.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("منهنجو گهر", rowText(0, R.id.txt_list_textout));
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void microphoneAsksForPermissionThenListens() {
		ShadowSpeechRecognizer recognizer = openAndTapMicrophone();
		assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(null, recognizer.getLastRecognizerIntent());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		activity.onRequestPermissionsResult(12, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
		Intent listening = recognizer.getLastRecognizerIntent();
		assertEquals("en", listening.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		assertEquals(5, listening.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
	}

	@Test
	public void recognizerErrorsAreReported() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ShadowSpeechRecognizer recognizer = openAndTapMicrophone();
		int[] codes = {SpeechRecognizer.ERROR_CLIENT, SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS, SpeechRecognizer.ERROR_NETWORK,
				SpeechRecognizer.ERROR_NETWORK_TIMEOUT, SpeechRecognizer.ERROR_NO_MATCH, SpeechRecognizer.ERROR_RECOGNIZER_BUSY,
				SpeechRecognizer.ERROR_SERVER, SpeechRecognizer.ERROR_SPEECH_TIMEOUT, SpeechRecognizer.ERROR_TOO_MANY_REQUESTS};
		String[] messages = {"Are you there?", "Access denied!", "Error, check internet connection!", "Timeout, check internet connectivity!",
				"Can't recognize your language", "Voice listener is busy, try again after sometime", "Can't connect to the network",
				"Are you there", "Can't understand language, try again"};
		for (int i = 0; i < codes.length; i++) {
			recognizer.triggerOnReadyForSpeech(new Bundle());
			recognizer.triggerOnError(codes[i]);
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
		}

		// Before the recognizer is ready an error only restarts listening.
		ShadowToast.reset();
		recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		recognizer.triggerOnReadyForSpeech(new Bundle());
		recognizer.triggerOnError(SpeechRecognizer.ERROR_AUDIO);
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Allow Microphone permission", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.google.android.googlequicksearchbox", settings.getDataString());
	}

	@Test
	public void voiceNeedsTheNetwork() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		openAndTapMicrophone();
		assertEquals("Internet is required for translate voice", ShadowToast.getTextOfLatestToast());
	}
}
