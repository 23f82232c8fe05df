/*
 * Drives HCVT_MainActivity end to end under Robolectric, against a local translation server that
 * is started and stopped around every test. startService points TranslatorApp.translateUrl at that
 * server before any screen opens. Helpers open the screen, type and send text, and read list rows
 * built fresh from the adapter. The tests cover the saved history, the locale taken from
 * preferences, the launch dialogs, input checks, speech results and picture reading.
 */
package com.telmevio.sindhivoiceandcameratranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.facebook.ads.AdView;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import javax.imageio.ImageIO;

import translate.TranslationServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private HttpServer server;
	/**
	 * Replaced by every open(), so tests that open the screen several times always check the
	 * newest instance.
	 */
	private HCVT_MainActivity activity;
	private ListView list;

	@Before
	public void startService() throws Exception {
		server = TranslationServer.start();
		// Set before open(), so every request the activity sends goes to this test's server.
		TranslatorApp.translateUrl = TranslationServer.url(server);
		// The request then runs when it is sent, and its result on the next idle of the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Each test has its own storage folders; the host's provider would otherwise keep the last one.
		ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
	}

	@After
	public void stopService() {
		// A delay of 0 stops the server at once, without waiting for exchanges in progress.
		server.stop(0);
	}

	private void open() {
		// setup() runs create, start and resume, so the launch dialogs, ads and history list exist
		// before this returns.
		activity = Robolectric.buildActivity(HCVT_MainActivity.class).setup().get();
		list = activity.findViewById(R.id.lstlistview);
	}

	private void typeAndTranslate(String text) {
		((EditText) activity.findViewById(R.id.hint_keyboard)).setText(text);
		// Sends the typed text. Because the AsyncTask executor runs inline, one idle of the main
		// looper is enough to deliver the result.
		activity.findViewById(R.id.btn_source_speak).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String rowText(int position, int id) {
		// A null convertView makes the adapter build a new row, so the text reflects current data
		// and not a recycled view.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void opensWithSavedRowsNewestFirstAndAds() {
		TranslationDao dao = new TranslationDao(RuntimeEnvironment.getApplication());
		dao.insert(new Translation(0, "English", "Sindhi", "water", "پاڻي", "en", "sd"));
		dao.insert(new Translation(0, "English", "Sindhi", "river", "درياهه", "en", "sd"));
		// water is saved before river, so river at position 0 shows that the history is listed
		// newest first.
		open();

		assertEquals(2, list.getAdapter().getCount());
		assertEquals("river", rowText(0, R.id.txt_list_textin));
		LinearLayout banner = activity.findViewById(R.id.banner_container);
		assertTrue(banner.getChildAt(0) instanceof AdView);
		// The most recent dialog after opening is the interstitial ad, whose content view holds a
		// single text "Ad".
		Dialog interstitial = ShadowDialog.getLatestDialog();
		assertTrue(interstitial.isShowing());
		assertEquals("Ad", ((TextView) ((ViewGroup) interstitial.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
		// Any close-guard error that mentions a Cursor means a query cursor was collected without
		// being closed.
		for (Throwable open : ShadowCloseGuard.getErrors()) {
			assertFalse("history cursor left open", open.getMessage().contains("Cursor"));
		}
	}

	private void openWithLanguage(String value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(RuntimeEnvironment.getApplication().getString(R.string.sp_key_selectlanguage), value).commit();
		open();
	}

	private static Locale appLocale() {
		// Reads the application configuration, which the activity changes when it applies the
		// saved language.
		return RuntimeEnvironment.getApplication().getResources().getConfiguration().locale;
	}

	@Test
	public void savedLanguageBecomesTheLocale() {
		// The language code inside the parentheses, sd, becomes the locale.
		openWithLanguage("Sindhi (sd)");
		assertEquals("sd", appLocale().getLanguage());
	}

	@Test
	public void malformedLanguageStillOpensTheScreen() {
		// Without a parenthesised code the locale stays en, and the list is still set up.
		openWithLanguage("Sindhi");
		assertEquals("en", appLocale().getLanguage());
		assertTrue(list.getAdapter() instanceof TranslationAdapter);
	}

	private static String latestAlert() {
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The install offer has an empty title, so it reads ": message".
		return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}

	/**
	 * The launch count is kept across activity instances. Launches 1 to 4 show the install offer,
	 * the fifth shows the rating prompt, and the sixth goes back to the install offer, so the
	 * prompt is not repeated on the next launch.
	 */
	@Test
	public void fifthLaunchAsksForARatingThatOpensTheStore() {
		String install = ": Install Google Voice For Voice Translator";
		for (int launch = 1; launch <= 4; launch++) {
			open();
			assertEquals(install, latestAlert());
		}
		open();
		assertEquals("Rate this app: If you enjoy this app, would you take a moment to rate it?", latestAlert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// This prompt sends users to the https store page, unlike the market: link in
		// DialogHelper.
		assertEquals("https://play.google.com/store/apps/details?id=com.telmevio.sindhivoiceandcameratranslator",
				shadowOf(activity).getNextStartedActivity().getDataString());
		open();
		assertEquals(install, latestAlert());
	}

	@Test
	public void missingRecognizerOffersItsStorePage() {
		// Without a resolvable recognizer service, every launch offers the recognizer's store
		// page.
		open();
		assertEquals(": Install Google Voice For Voice Translator", latestAlert());
		// Cancelled, the offer comes back when the microphone is tapped.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// With audio allowed, tapping the microphone shows the offer again because no recognizer
		// is available.
		activity.findViewById(R.id.speak_btn).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting the offer finishes the activity as well as starting the store link.
		assertTrue(activity.isFinishing());
		assertEquals("market://details?id=com.google.android.googlequicksearchbox", shadowOf(activity).getNextStartedActivity().getDataString());

		// With no store app to take the market: link, the web page opens.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// Uses http, matching the exact URI the activity falls back to, so the resolve entry
		// matches it.
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Browser";
		// After checkActivities(true), only intents with a resolve entry can start; the market:
		// link has none, so the activity falls back to this web page.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
		open();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void typedTextIsTranslatedSavedAndShownOnTop() {
		open();
		typeAndTranslate("Hello");
		// The second request is the newer row, so it is at position 0.
		typeAndTranslate("Good morning. Where is the river?");

		assertEquals("سٺو صبح. ڪٿي آهي درياهه?", rowText(0, R.id.txt_list_textout));
		assertEquals("Good morning. Where is the river?", rowText(0, R.id.txt_list_textin));
		assertEquals("Sindhi", rowText(0, R.id.txt_list_lagout));
		// getAll returns the newest first: index 0 is the second translation and index 1 is the
		// one for Hello.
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
		// Builds 2000 'a' characters by replacing the NUL chars of a new array; that length hits
		// the length check before any request.
		typeAndTranslate(new String(new char[2000]).replace('\0', 'a'));
		assertEquals(activity.getString(R.string.text_limkt_over), ShadowToast.getTextOfLatestToast());
		// With no active network the check stops the request before it is sent, so nothing is
		// saved.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		typeAndTranslate("Hello");
		assertEquals("Plz Check Internet Connection", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void failedRequestsSaveNothing() {
		open();
		// Whitespace passes the local empty check, reaches the server and fails with the generic
		// message.
		typeAndTranslate("   ");
		assertEquals("Something went wrong, try again later", ShadowToast.getTextOfLatestToast());
		server.stop(0);
		// With the server stopped the connection fails and a different message is shown; neither
		// failure adds a row.
		typeAndTranslate("Hello");
		assertEquals(activity.getString(R.string.connectionfail), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, new TranslationDao(activity).getAll().size());
	}

	/** Makes the recognizer that onCreate binds resolvable, opens the screen and taps the microphone. */
	private ShadowSpeechRecognizer openAndTapMicrophone() {
		// The Google recognition service component; registering it with the RecognitionService
		// interface filter lets the activity's SpeechRecognizer bind.
		ComponentName service = ComponentName.unflattenFromString("com.google.android.googlequicksearchbox/com.google.android.voicesearch.serviceapi.GoogleRecognitionService");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addServiceIfNotPresent(service);
		packages.addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
		open();
		activity.findViewById(R.id.speak_btn).performClick();
		// The latest recognizer is the one the activity created, so triggers here reach its
		// listener.
		return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
	}

	private static Bundle results(String... candidates) {
		Bundle bundle = new Bundle();
		// Puts the candidates under RESULTS_RECOGNITION, as a recognizer delivers them.
		bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(candidates)));
		return bundle;
	}

	@Test
	public void spokenTextIsTranslatedDirectlyOrAfterChoosing() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ShadowSpeechRecognizer recognizer = openAndTapMicrophone();
		recognizer.triggerOnReadyForSpeech(new Bundle());
		assertEquals("Say Something!", ShadowToast.getTextOfLatestToast());
		// Dismissing the first choice dialog translates nothing.
		recognizer.triggerOnResults(results("my house", "my mouse"));
		ShadowDialog.getLatestDialog().cancel();
		// Advances the clock 100 ms so any delayed work runs, which shows that cancelling the
		// choice translates nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, list.getAdapter().getCount());
		// A single candidate skips the choice dialog and is translated at once.
		recognizer.triggerOnResults(results("good night"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("سٺو رات", rowText(0, R.id.txt_list_textout));

		recognizer.triggerOnResults(results("my house", "my mouse"));
		Dialog choices = ShadowDialog.getLatestDialog();
		ListView candidates = choices.findViewById(R.id.lv_result_speech);
		assertEquals(2, candidates.getAdapter().getCount());
		// Choosing the first candidate translates "my house", adding a second row on top.
		candidates.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("منهنجو گهر", rowText(0, R.id.txt_list_textout));
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void microphoneAsksForPermissionThenListens() {
		ShadowSpeechRecognizer recognizer = openAndTapMicrophone();
		// Without RECORD_AUDIO, the tap asks for it with request code 12 and does not start
		// listening.
		assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(null, recognizer.getLastRecognizerIntent());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Granting with code 12 starts listening in English with up to 5 candidates.
		activity.onRequestPermissionsResult(12, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
		Intent listening = recognizer.getLastRecognizerIntent();
		assertEquals("en", listening.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		assertEquals(5, listening.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
	}

	@Test
	public void recognizerErrorsAreReported() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ShadowSpeechRecognizer recognizer = openAndTapMicrophone();
		// Paired by index with messages: codes[i] must produce messages[i].
		int[] codes = {SpeechRecognizer.ERROR_CLIENT, SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS, SpeechRecognizer.ERROR_NETWORK,
				SpeechRecognizer.ERROR_NETWORK_TIMEOUT, SpeechRecognizer.ERROR_NO_MATCH, SpeechRecognizer.ERROR_RECOGNIZER_BUSY,
				SpeechRecognizer.ERROR_SERVER, SpeechRecognizer.ERROR_SPEECH_TIMEOUT, SpeechRecognizer.ERROR_TOO_MANY_REQUESTS};
		String[] messages = {"Are you there?", "Access denied!", "Error, check internet connection!", "Timeout, check internet connectivity!",
				"Can't recognize your language", "Voice listener is busy, try again after sometime", "Can't connect to the network",
				"Are you there", "Can't understand language, try again"};
		for (int i = 0; i < codes.length; i++) {
			// Each error is preceded by ready-for-speech because an error reported before that
			// only restarts listening and shows no toast.
			recognizer.triggerOnReadyForSpeech(new Bundle());
			recognizer.triggerOnError(codes[i]);
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
		}

		// Before the recognizer is ready an error only restarts listening.
		ShadowToast.reset();
		recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		recognizer.triggerOnReadyForSpeech(new Bundle());
		// ERROR_AUDIO shows a dialog instead of a toast; its positive button opens the app-details
		// settings of the recognizer's package.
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
		// Without a network, the microphone tap reports this at once instead of listening.
		assertEquals("Internet is required for translate voice", ShadowToast.getTextOfLatestToast());
	}

	/** Writes a PNG of black lines of text on white, as a photo or a picked picture would hold. */
	private static File textImage(File file, String... lines) throws IOException {
		// Width is 900 and height is 80 + 100 per line; two lines give 280 px, and zero lines give
		// a blank 900 × 80 image.
		BufferedImage image = new BufferedImage(900, 80 + 100 * lines.length, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(java.awt.Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 56));
		for (int i = 0; i < lines.length; i++) {
			// Baselines fall 100 px apart starting at y = 100, which leaves room for the 56-point
			// font.
			g.drawString(lines[i], 40, 100 + 100 * i);
		}
		// Always writes PNG data, whatever the file name ends in.
		ImageIO.write(image, "png", file);
		return file;
	}

	/** Runs the crop screen that the activity started and hands its result back, as the host would. */
	private void cropAndReturn() {
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		// 203 is the request code the crop screen is started with.
		assertEquals(203, crop.requestCode);
		CropImageActivity screen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		// Sends the crop screen's own result code and data back to the main activity, which then
		// reads the cropped picture.
		shadowOf(activity).receiveResult(crop.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private String inputText() {
		return ((EditText) activity.findViewById(R.id.hint_keyboard)).getText().toString();
	}

	@Test
	public void pickedPictureIsCroppedAndReadIntoTheInput() throws IOException {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		open();
		activity.findViewById(R.id.camera_btn).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		// The gallery button starts a chooser with code 11 that wraps a GET_CONTENT request for
		// any image type.
		assertEquals(11, chooser.requestCode);
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		File picture = textImage(new File(activity.getCacheDir(), "picked.png"), "Good morning", "Where is the river");
		shadowOf(activity).receiveResult(chooser.intent, HCVT_MainActivity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		cropAndReturn();
		// contains rather than equals, since the recognized text can hold other characters around
		// each line.
		assertTrue(inputText(), inputText().contains("Good morning"));
		assertTrue(inputText(), inputText().contains("Where is the river"));
	}

	@Test
	public void photoIsCroppedAndReadIntoTheInput() throws IOException {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		open();
		activity.findViewById(R.id.camera_btn1).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(10, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes to a FileProvider URI for picture.jpg under external storage, so the
		// result itself carries no data.
		assertEquals("content://com.telmevio.sindhivoiceandcameratranslator.provider/external_files/picture.jpg", output.toString());

		// Placed where the provider URI points, standing for the photo the camera would save.
		textImage(new File(Environment.getExternalStorageDirectory(), "picture.jpg"), "Hello friend");
		shadowOf(activity).receiveResult(camera.intent, HCVT_MainActivity.RESULT_OK, null);
		cropAndReturn();
		assertTrue(inputText(), inputText().contains("Hello friend"));
	}

	@Test
	public void pictureButtonsAskForStorageThenGoOn() {
		open();
		activity.findViewById(R.id.camera_btn).performClick();
		// Without storage permission, the gallery button asks with code 20 and the camera button
		// with code 21.
		assertEquals(20, shadowOf(activity).getLastRequestedPermission().requestCode);
		activity.findViewById(R.id.camera_btn1).performClick();
		assertEquals(21, shadowOf(activity).getLastRequestedPermission().requestCode);
		// Drops anything already queued, so the next checks see only what the permission results
		// start.
		shadowOf(activity).clearNextStartedActivities();

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int[] granted = {PackageManager.PERMISSION_GRANTED};
		String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// Grant 20 goes on to the picker (11) and grant 21 to the camera (10).
		activity.onRequestPermissionsResult(20, storage, granted);
		assertEquals(11, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		activity.onRequestPermissionsResult(21, storage, granted);
		assertEquals(10, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void unreadablePicturesAreReported() throws IOException {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		open();
		activity.findViewById(R.id.camera_btn).performClick();
		// The chooser intent is reused for all three results below.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// A result with null data cannot be cropped, so it is reported before the crop screen
		// starts.
		shadowOf(activity).receiveResult(chooser, HCVT_MainActivity.RESULT_OK, null);
		assertEquals("Image cannot be loaded", ShadowToast.getTextOfLatestToast());

		// No lines gives a plain white image, so the crop succeeds but no text is found.
		File blank = textImage(new File(activity.getCacheDir(), "blank.png"));
		shadowOf(activity).receiveResult(chooser, HCVT_MainActivity.RESULT_OK, new Intent().setData(Uri.fromFile(blank)));
		cropAndReturn();
		assertEquals("Found nothing in image to scan text", ShadowToast.getTextOfLatestToast());

		// Never written, so loading fails after cropping and the input stays empty.
		File missing = new File(activity.getCacheDir(), "deleted.png");
		shadowOf(activity).receiveResult(chooser, HCVT_MainActivity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
		cropAndReturn();
		assertEquals("Image loading failed!", ShadowToast.getTextOfLatestToast());
		assertEquals("", inputText());
	}
}
