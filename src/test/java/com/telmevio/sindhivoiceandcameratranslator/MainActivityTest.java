package com.telmevio.sindhivoiceandcameratranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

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
}
