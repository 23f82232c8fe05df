// Stand-in for the image cropper's com.theartofdev.edmodo.cropper.CropImageView, which no registry
// here serves: only the types the app names.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {
	public enum Guidelines { ON }

	public static class CropResult {
		private final Uri uri;

		CropResult(Uri uri) {
			this.uri = uri;
		}

		public Uri getUri() {
			return uri;
		}
	}
}
