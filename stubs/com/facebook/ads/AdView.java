// Stand-in for Facebook Audience Network's banner com.facebook.ads.AdView (ads are not rebuilt
// here): an empty grey placeholder view of the banner's height.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View implements Ad {

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
		setMinimumHeight((int) (adSize.heightDp * context.getResources().getDisplayMetrics().density));
	}

	public void loadAd() {
		setBackgroundColor(Color.LTGRAY);
	}
}
