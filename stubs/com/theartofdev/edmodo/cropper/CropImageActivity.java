// Stand-in for the image cropper's crop screen, which no registry here serves. It crops nothing
// away: it writes the source image as a new PNG in the cache and returns that file's URI, or
// finishes with the error code 204 when the source can't be read as an image.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try (InputStream in = getContentResolver().openInputStream((Uri) getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE))) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) throw new IllegalArgumentException("not an image");
			File out = File.createTempFile("cropped", ".png", getCacheDir());
			try (FileOutputStream os = new FileOutputStream(out)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			}
			setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, Uri.fromFile(out)));
		} catch (Exception e) {
			setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
		}
		finish();
	}
}
