package com.quanetix.android.ubapl.text;

import java.text.Normalizer;

/**
 * Text without its accents, for matching typed words against index entries.
 */
public class TextNormalizer {
	private String text;

	public TextNormalizer(String s) {
		text = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	@Override
	public String toString() {
		return text;
	}
}
