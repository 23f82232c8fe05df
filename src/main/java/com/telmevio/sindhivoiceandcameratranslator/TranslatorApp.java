package com.telmevio.sindhivoiceandcameratranslator;

import android.app.Application;

/**
 * Process-wide mutable state. The default pair is English→Sindhi, and rateCounter drives the
 * rating prompt cycle. translateUrl is the translation service, set by the system property
 * translate.url when given.
 */
public class TranslatorApp extends Application {
	public static String inputLanguageCode =	"en";
	public static String outputLanguageCode =  "sd";
	public static String inputLanguageName =	"English";
	public static String outputLanguageName =  "Sindhi";
	public static String selectedLanguage = "";
	public static int rateCounter = 1;
	public static String translateUrl = System.getProperty("translate.url", "https://translate.googleapis.com/translate_a/single");
}
