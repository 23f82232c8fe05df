// Stand-in for the image cropper's com.theartofdev.edmodo.cropper.CropImage, which no registry
// here serves: starts the crop screen for result 203 and reads its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CropImage {
	public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
	public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
	static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
	static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

	public static ActivityBuilder activity(Uri uri) {
		return new ActivityBuilder(uri);
	}

	/** Null when the crop screen returned no data. */
	public static CropImageView.CropResult getActivityResult(Intent data) {
		return data != null ? new CropImageView.CropResult((Uri) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT)) : null;
	}

	public static class ActivityBuilder {
		private final Uri source;

		ActivityBuilder(Uri source) {
			this.source = source;
		}

		/** The stand-in's crop screen shows no guidelines, so the setting is not kept. */
		public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
			return this;
		}

		public void start(Activity activity) {
			activity.startActivityForResult(new Intent(activity, CropImageActivity.class)
					.putExtra(CROP_IMAGE_EXTRA_SOURCE, source), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}
}
