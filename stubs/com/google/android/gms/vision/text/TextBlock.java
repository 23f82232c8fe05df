// Stand-in for Google Play services' com.google.android.gms.vision.text.TextBlock, which no
// registry here serves: the lines of one block of text.
package com.google.android.gms.vision.text;

public class TextBlock {
	private final String value;

	TextBlock(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
