/*
 * Data holder for one saved translation: the row id, the source and target language names, the
 * input and output text, and the two doc fields that the adapter passes to new Locale as language
 * codes. It is either built empty and filled through setters when read from the database, or built
 * in one step through the full constructor.
 */
package com.telmevio.sindhivoiceandcameratranslator;

public class Translation {
	
	/**
	 * Row id from the Translate table; TranslationDao.delete matches on it, and the adapter puts
	 * it in audio file names. The empty constructor leaves it 0.
	 */
	private int id;
	private String languageIn;
	private String languageOut;
	private String textIn;
	private String textOut;
	/**
	 * Used as a Locale language code for speech, while languageIn is the shown name that is
	 * checked against the noSpeaker list.
	 */
	private String docIn;
	private String docOut;
	
	public Translation(){}

	public Translation(int id, String languageIn, String languageOut, String textIn, String textOut, String docIn, String docOut) {
		this.id = id;
		this.languageIn = languageIn;
		this.languageOut = languageOut;
		this.textIn = textIn;
		this.textOut = textOut;
		this.docIn = docIn;
		this.docOut = docOut;
	}

	public String getDocIn() {
		return docIn;
	}

	public String getDocOut() {
		return docOut;
	}

	public int getId() {
		return id;
	}

	public String getLanguageIn() {
		return languageIn;
	}

	public String getLanguageOut() {
		return languageOut;
	}

	public String getTextIn() {
		return textIn;
	}

	public String getTextOut() {
		return textOut;
	}

	public void setDocIn(String docIn) {
		this.docIn = docIn;
	}

	public void setDocOut(String docOut) {
		this.docOut = docOut;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLanguageIn(String languageIn) {
		this.languageIn = languageIn;
	}

	public void setLanguageOut(String languageOut) {
		this.languageOut = languageOut;
	}

	public void setTextIn(String textIn) {
		this.textIn = textIn;
	}

	public void setTextOut(String textOut) {
		this.textOut = textOut;
	}
	
}
