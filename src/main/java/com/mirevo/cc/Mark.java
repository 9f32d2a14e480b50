/*
 * Plain bean: ReadBookActivity sets chapterId, charAt (the first visible character) and percent
 * (0..100 scrolled), and MySql stores one per bookId.
 */
package com.mirevo.cc;

/**
 * A book's reading position, one row of the mark table in the config database.
 */
public class Mark {

	private int bookId;
	private int chapterId;
	private int charAt;
	private int percent;

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public int getCharAt() {
		return charAt;
	}

	public void setCharAt(int charAt) {
		this.charAt = charAt;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

}
