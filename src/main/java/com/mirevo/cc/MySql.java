/*
 * Reads books, chapters and reader settings from SQLite databases handed out by
 * AssetsDatabaseManager, and keeps bookmarks. Each query method stores its cursor in the shared
 * cur field, walks every row, then calls close(), which closes only that cursor, never the
 * database. Chapter and summary blobs are gzip data turned into text by getBytesToString. Loading
 * a chapter records a bookmark, which repoints db to the config database, so later calls on the
 * same instance read that database instead of the one named in the constructor.
 */
package com.mirevo.cc;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySql {

	private SQLiteDatabase db;
	private Cursor cur;

	public MySql(Context context, String name) {
		// The manager is set up on first use and then shared.
		if (AssetsDatabaseManager.getManager() == null) {
			AssetsDatabaseManager.initManager(context);
		}
		db = AssetsDatabaseManager.getManager().getDatabase(name);
		// Only logs the journal mode for each row returned; the cursor is closed right after.
		cur = db.rawQuery("PRAGMA journal_mode", null);
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				Log.v("mode", name+cur.getString(0));
			} while (cur.moveToNext());
		}
		close();
	}

	public List<List> getBookList() {
		List<List> list = new ArrayList<List>();
		cur = db.rawQuery(FinalString.bookListSql, null);
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				List l = new ArrayList();
				// Each row is [id as Long, null, cleaned summary, name, author], and rows come
				// newest createtime first.
				l.add(cur.getLong(cur.getColumnIndex("id")));
				l.add(null);
				// The summary blob is gzip-decompressed, then tags, &nbsp; and non-newline
				// whitespace are removed.
				l.add(getBytesToString(cur.getBlob(cur.getColumnIndex("summary"))).replaceAll("&nbsp;|<[^>]+?>|[\\s&&[^\n]]+", ""));
				l.add(cur.getString(cur.getColumnIndex("name")));
				l.add(cur.getString(cur.getColumnIndex("author")));
				list.add(l);
			} while (cur.moveToNext());
		}
		close();
		return list;
	}

	public Map<String, String> getChapter(Mark mark) {
		Map<String, String> map = null;
		// The chapter id becomes the single selection argument; if several rows match, only the
		// last one is kept.
		cur = db.rawQuery(FinalString.chapter, getStrings(mark.getChapterId()));
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				map = new HashMap<String, String>();
				map.put("id", cur.getString(cur.getColumnIndex("id")));
				map.put("title", cur.getString(cur.getColumnIndex("title")));
				map.put("content", getBytesToString(cur.getBlob(cur.getColumnIndex("content"))));
			} while (cur.moveToNext());
		}
		close();
		// A bookmark is written only when the chapter was found, so a missing chapter returns null
		// and leaves marks unchanged.
		if(map != null){
			insertOrUpdateMark(mark);
		}
		return map;
	}

	public Long getChapterSize(int bookId) {
		cur = db.rawQuery(FinalString.chapterSize, null);
		Long size = 0L;
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				// The count query yields one row, so size is that count, or 0 if no row comes
				// back.
				size = cur.getLong(0);
			} while (cur.moveToNext());
		}
		close();
		return size;
	}

	public List<List<String>> getChapterList() {
		List<List<String>> list = new ArrayList<List<String>>();
		cur = db.rawQuery(FinalString.chapterList, null);
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				List<String> l = new ArrayList<String>();
				l.add(cur.getString(cur.getColumnIndex("id")));
				l.add(cur.getString(cur.getColumnIndex("title")));
				list.add(l);
			} while (cur.moveToNext());
		}
		close();
		return list;
	}

	public Config getConfigMap() {
		cur = db.rawQuery(FinalString.getConfigSql, null);
		Config config = new Config();
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				config.setFontSize(cur.getFloat(cur.getColumnIndex("font_size")));
				config.setLight(cur.getInt(cur.getColumnIndex("light")));
				config.setContentBg(cur.getInt(cur.getColumnIndex("content_bg")));
				config.setFontColor(cur.getInt(cur.getColumnIndex("font_color")));
				config.setTraditional(cur.getInt(cur.getColumnIndex("is_traditional")));
			} while (cur.moveToNext());
		}
		close();
		return config;
	}

	public void updateTime(int bookId) {
		// Stores the current time in milliseconds, which puts this book first in getBookList's
		// newest-first order.
		Object o[] = { System.currentTimeMillis(),bookId};
		db.execSQL(FinalString.updateTimeSql, o);
		close();
	}

	public Config updateConfig(Config config) {
		// Values follow the placeholder order of updateConfigSql; with no WHERE clause every
		// config row is overwritten, and the boolean is read back through setTraditional, where
		// any nonzero value is true.
		Object o[] = { config.getFontSize(), config.getLight(),
				config.getContentBg(), config.getFontColor(),
				config.isTraditional() };
		db.execSQL(FinalString.updateConfigSql, o);
		close();
		return config;
	}
	
	// Switches this instance to the config database, where bookmarks are stored.
	public void insertOrUpdateMark(Mark mark) {
		db = AssetsDatabaseManager.getManager().getDatabase(FinalString.configDB);
		// getMark decides between insert and update; the update rewrites every row whose book_id
		// matches.
		if(getMark(mark.getBookId())==null){
			Object o[] = {mark.getBookId(), mark.getChapterId(),mark.getCharAt(),mark.getPercent()};
			System.out.println(mark.getBookId()+"++++"+mark.getChapterId());
			db.execSQL(FinalString.insertMarkSql, o);
		}else {
			// The fifth value fills the WHERE book_id placeholder.
			Object o[] = {mark.getBookId(), mark.getChapterId(),mark.getCharAt(),mark.getPercent(),mark.getBookId()};
			System.out.println(mark.getBookId()+"---"+mark.getChapterId());
			db.execSQL(FinalString.updateMarkSql, o);
		}
		close();
	}
	
	public Mark getMark(String bookId) {
		return getMark(Integer.parseInt(bookId));
	}
	
	public Mark getMark(int bookId){
		Mark mark = null;
		// When several rows match, the last row read wins; null means the book has no mark.
		cur = db.rawQuery(FinalString.getMarkSql+bookId, null);
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				mark = new Mark();
				mark.setBookId(cur.getInt(cur.getColumnIndex("book_id")));
				mark.setChapterId(cur.getInt(cur.getColumnIndex("chapter_id")));
				mark.setCharAt(cur.getInt(cur.getColumnIndex("char_at")));
				mark.setPercent(cur.getInt(cur.getColumnIndex("percent")));
			} while (cur.moveToNext());
		}
		close();
		return mark;
	}

	public void close() {
		if (cur != null)
			cur.close();
	}

	private String[] getStrings(int id) {
		// A number's decimal text holds no comma, so split yields a one-element array, e.g. 7
		// gives {"7"}.
		return new StringBuilder().append(id).toString().split(",");
	}

	private byte[] getBytesToBytes(byte[] b) {
		byte[] bs = null;
		if (b != null && b.length != 0)
			try {
				bs = GZipUtils.decompress(b);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return bs;
	}

	// "" for empty input or when decompression fails, so callers always get text.
	private String getBytesToString(byte[] b) {
		String s = "";
		if (b != null && b.length != 0)
			try {
				b = GZipUtils.decompress(b);
	            // Decoded with the platform default charset.
	            s = new String(b);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return s;
	}

}
