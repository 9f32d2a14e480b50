/*
 * Runs MySql against the databases that AssetsDatabaseManager opens under Robolectric: the mark
 * table of the config database, bookList in the main database, and a per-book chapter database
 * named by FinalString.toDBName. Each test builds fresh MySql objects, but they share the one
 * manager, and some tests reach past MySql through it to run raw SQL. closeDatabases calls
 * closeAllDatabase after every test, whatever its outcome.
 */
package com.mirevo.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySqlTest {

	/**
	 * The Robolectric application, handed to every MySql this class builds.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void closeDatabases() {
		AssetsDatabaseManager.closeAllDatabase();
	}

	@Test
	public void markIsInsertedOnceThenUpdated() {
		MySql mySql = new MySql(context, FinalString.configDB);
		// Book 2 has no saved mark when the test starts, so getMark returns null rather than an
		// empty Mark.
		assertNull(mySql.getMark("2"));
		Mark mark = new Mark();
		mark.setBookId(2);
		mark.setChapterId(1);
		mySql.insertOrUpdateMark(mark);
		mark.setChapterId(3);
		mark.setCharAt(40);
		mark.setPercent(25);
		// The book id is the same, with a new chapter, position and percent, so this call must
		// update the existing row rather than add a second one.
		mySql.insertOrUpdateMark(mark);

		Mark stored = mySql.getMark("2");
		assertEquals(3, stored.getChapterId());
		assertEquals(40, stored.getCharAt());
		assertEquals(25, stored.getPercent());
		// Counts the rows directly in SQL, since getMark alone would not show a duplicate row for
		// book 2.
		SQLiteStatement rows = AssetsDatabaseManager.getManager().getDatabase(FinalString.configDB)
				.compileStatement("select count(*) from mark where book_id = ?");
		rows.bindLong(1, 2);
		assertEquals(1, rows.simpleQueryForLong());
	}

	@Test
	public void updatedBooksAreListedNewestFirst() throws InterruptedException {
		new MySql(context, FinalString.mainDB).updateTime(1);
		// The short pause keeps the two update times apart, so the order of books 3 and 1 is
		// decided.
		Thread.sleep(5);
		new MySql(context, FinalString.mainDB).updateTime(3);
		List<List> books = new MySql(context, FinalString.mainDB).getBookList();
		// Ids come back as Long in the first column: book 3, updated last, leads, then book 1,
		// then book 2, which was not updated here.
		assertEquals(3L, books.get(0).get(0));
		assertEquals(1L, books.get(1).get(0));
		assertEquals(2L, books.get(2).get(0));
	}

	@Test
	public void emptySummaryAndContentReadAsEmptyText() {
		MySql books = new MySql(context, FinalString.mainDB);
		MySql chapters = new MySql(context, FinalString.toDBName(1));
		Object[] empty = { new byte[0] };
		// Binding a zero-length byte array stores an empty blob as the summary of every book and
		// as the content of every chapter.
		AssetsDatabaseManager.getManager().getDatabase(FinalString.mainDB).execSQL("update bookList set summary = ?", empty);
		AssetsDatabaseManager.getManager().getDatabase(FinalString.toDBName(1)).execSQL("update chapter set content = ?", empty);
		// Column 2 of a bookList row holds the summary, and an empty blob must read back as an
		// empty string, not null.
		assertEquals("", books.getBookList().get(0).get(2));
		Mark mark = new Mark();
		mark.setBookId(1);
		mark.setChapterId(1);
		// getChapter looks up the chapter the mark names and returns a map, whose content is
		// likewise empty text.
		assertEquals("", chapters.getChapter(mark).get("content"));
	}
}
