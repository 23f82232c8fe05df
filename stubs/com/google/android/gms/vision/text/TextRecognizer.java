// Stand-in for Google Play services' com.google.android.gms.vision.text.TextRecognizer, whose
// recognizer runs inside Play services on a device. It hands the work to Debian's tesseract-ocr:
// the frame goes to a PNG, `tesseract <png> stdout` reads it, and each block of lines (blocks are
// separated by blank lines) becomes one TextBlock, in order.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class TextRecognizer {
	private final File cacheDir;

	private TextRecognizer(Context context) {
		cacheDir = context.getCacheDir();
	}

	/** True when the tesseract program can be run. */
	public boolean isOperational() {
		try {
			return new ProcessBuilder("tesseract", "--version").redirectErrorStream(true).start().waitFor() == 0;
		} catch (Exception e) {
			return false;
		}
	}

	public SparseArray<TextBlock> detect(Frame frame) {
		SparseArray<TextBlock> blocks = new SparseArray<>();
		File png = null;
		try {
			png = File.createTempFile("frame", ".png", cacheDir);
			try (FileOutputStream os = new FileOutputStream(png)) {
				frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, os);
			}
			Process process = new ProcessBuilder("tesseract", png.getPath(), "stdout")
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			String text = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			process.waitFor();
			for (String block : text.replace("\f", "").split("\\n\\s*\\n")) {
				if (!block.trim().isEmpty()) {
					blocks.append(blocks.size(), new TextBlock(block.trim()));
				}
			}
		} catch (Exception e) {
			// An unreadable frame yields no blocks.
		} finally {
			if (png != null) png.delete();
		}
		return blocks;
	}

	public static class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public TextRecognizer build() {
			return new TextRecognizer(context);
		}
	}
}
