package com.telmevio.sindhivoiceandcameratranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void opensWithSavedRowsNewestFirstAndBanner() {
		TranslationDao dao = new TranslationDao(RuntimeEnvironment.getApplication());
		dao.insert(new Translation(0, "English", "Sindhi", "water", "پاڻي", "en", "sd"));
		dao.insert(new Translation(0, "English", "Sindhi", "river", "درياهه", "en", "sd"));

		HCVT_MainActivity activity = Robolectric.buildActivity(HCVT_MainActivity.class).setup().get();

		ListView list = activity.findViewById(R.id.lstlistview);
		assertEquals(2, list.getAdapter().getCount());
		TextView top = list.getAdapter().getView(0, null, list).findViewById(R.id.txt_list_textin);
		assertEquals("river", top.getText().toString());
		LinearLayout banner = activity.findViewById(R.id.banner_container);
		assertTrue(banner.getChildAt(0) instanceof AdView);
	}
}
