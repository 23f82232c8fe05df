/*
 * A single Robolectric test used as a runner: it starts the local translation server, opens the
 * main screen through the full activity lifecycle and prints the input field, the button
 * descriptions and every history row. The optional text run then polls the list until a row is
 * added. printRows and text read rows through fresh adapter views.
 */
package com.telmevio.sindhivoiceandcameratranslator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import translate.TranslationServer;

/**
 * Starts the app under Robolectric, the host here, beside the translation stand-in, and prints
 * what the main screen shows. With -Dtext=... it types the text, taps translate and prints the new
 * top row. Run by the README's start command; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		HttpServer server = TranslationServer.start();
		// When translate.url is given, translateUrl is left as it was and the local server only
		// runs alongside.
		if (System.getProperty("translate.url") == null) TranslatorApp.translateUrl = TranslationServer.url(server);
		HCVT_MainActivity activity = Robolectric.buildActivity(HCVT_MainActivity.class).setup().get();
		TextView input = activity.findViewById(R.id.hint_keyboard);
		System.out.println("Input field: \"" + input.getText() + "\" (hint: " + input.getHint() + ")");
		for (int id : new int[] {R.id.speak_btn, R.id.camera_btn, R.id.camera_btn1, R.id.btn_source_speak}) {
			ImageView button = activity.findViewById(id);
			System.out.println("Button: " + button.getContentDescription());
		}
		ListView list = activity.findViewById(R.id.lstlistview);
		printRows(list, "History row", list.getAdapter().getCount());

		String text = System.getProperty("text");
		if (text != null) {
			input.setText(text);
			// The row count before sending is what the wait loop compares against.
			int before = list.getAdapter().getCount();
			activity.findViewById(R.id.btn_source_speak).performClick();
			// Here the AsyncTask executor is not replaced, so the loop sleeps and idles at most
			// 200 times, about 10 seconds at 50 ms each, and stops as soon as a row appears.
			for (int i = 0; i < 200 && list.getAdapter().getCount() == before; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// On timeout it prints "No new row." and still prints the current top row.
			System.out.println(list.getAdapter().getCount() > before ? "Translated:" : "No new row.");
			printRows(list, "Top row", 1);
		}
		server.stop(0);
	}

	private static void printRows(ListView list, String label, int rows) {
		// The limit is capped at the adapter count, so an empty list prints nothing.
		for (int i = 0; i < Math.min(rows, list.getAdapter().getCount()); i++) {
			ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
			System.out.println(label + ": " + text(row, R.id.txt_list_lagin) + ": " + text(row, R.id.txt_list_textin)
					+ " -> " + text(row, R.id.txt_list_lagout) + ": " + text(row, R.id.txt_list_textout));
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
