/*
 * Drives ReadBookActivity as a user would: opening 云中书 from the list, turning chapters, using the
 * chapter list, changing settings, and reopening at the saved position. controller keeps the last
 * reader started, so a test can pause, stop and destroy it, which runs onPause and saves the mark.
 * Settings and marks are checked through fresh MySql reads of the config database.
 */
package com.fensatra.hezj;

import static com.fensatra.hezj.MainActivityTest.find;
import static com.fensatra.hezj.MainActivityTest.idle;
import static com.fensatra.hezj.MainActivityTest.latestPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirevo.cc.AssetsDatabaseManager;
import com.mirevo.cc.Config;
import com.mirevo.cc.FinalString;
import com.mirevo.cc.Mark;
import com.mirevo.cc.MySql;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadBookActivityTest {

	private ActivityController<ReadBookActivity> controller;

	@After
	public void closeDatabases() {
		AssetsDatabaseManager.closeAllDatabase();
	}

	/**
	 * Opens 云中书 (book 1) from the list, through its summary when it has no mark yet; once
	 * opened it is listed first.
	 */
	private ReadBookActivity openFromList(int row) {
		MainActivity list = MainActivityTest.startList();
		list.findViewById(row).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		// No started activity means the summary popup appeared; its read button then starts the
		// reader.
		if (intent == null) {
			find(latestPopup().getContentView(), "阅读").performClick();
			intent = shadowOf(list).getNextStartedActivity();
		}
		return start(intent);
	}

	/**
	 * Keeps the controller so tests can drive the rest of the reader's lifecycle.
	 */
	private ReadBookActivity start(Intent intent) {
		controller = Robolectric.buildActivity(ReadBookActivity.class, intent).setup();
		idle();
		return controller.get();
	}

	private static View screen(ReadBookActivity reader) {
		return reader.getWindow().getDecorView();
	}

	/**
	 * Presses the menu key, then a popup button found by text, idling after each so the popup and
	 * any reload are finished.
	 */
	private static void menu(ReadBookActivity reader, String button) {
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		idle();
		find(latestPopup().getContentView(), button).performClick();
		idle();
	}

	/**
	 * A fresh read from the database, so asserts see what saveConfig stored and not the reader's
	 * own object.
	 */
	private static Config config() {
		return new MySql(RuntimeEnvironment.getApplication(), FinalString.configDB).getConfigMap();
	}

	@Test
	public void opensFirstChapterCleanedInConfigLook() {
		ReadBookActivity reader = openFromList(2);
		find(screen(reader), "云中书");
		find(screen(reader), "第1章 初入书院");
		TextView text = (TextView) find(screen(reader), "（第1章，第1段）");
		// The cleaned text starts with two ideographic spaces and has no markup or show_ad markers
		// left.
		assertTrue(text.getText().toString().startsWith("\u3000\u3000"));
		assertFalse(text.getText().toString().contains("<"));
		assertFalse(text.getText().toString().contains("show_ad"));
		// The shipped config's defaults: font 18, day colours, and brightness 200 of 255.
		assertEquals(18f, text.getTextSize(), 0.01f);
		assertEquals(0xFF575757, text.getCurrentTextColor());
		// The text sits in the ScrollView, whose parent LinearLayout carries the background.
		assertEquals(0xFFF6F5EC, ((ColorDrawable) ((View) text.getParent().getParent()).getBackground()).getColor());
		assertEquals(200 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		// Loading a chapter saves the mark, so chapter 1 is already stored.
		assertEquals(1, new MySql(reader, FinalString.configDB).getMark(1).getChapterId());
	}

	@Test
	public void turnsChaptersAndStaysAtBothEnds() {
		ReadBookActivity reader = openFromList(2);
		menu(reader, "上一章");
		// At chapter 1 the previous button only shows a toast.
		assertEquals("已经是第一章了", ShadowToast.getTextOfLatestToast());
		find(screen(reader), "第1章 初入书院");
		menu(reader, "下一章");
		menu(reader, "下一章");
		// Chapters 1 → 2 → 3 → 2.
		menu(reader, "上一章");
		find(screen(reader), "第2章 夜读藏书阁");
		menu(reader, "下一章");
		menu(reader, "下一章");
		menu(reader, "下一章");
		// Chapters 2 → 3 → 4; the third press is past the end of the 4-chapter book.
		assertEquals("已经是最后一章了", ShadowToast.getTextOfLatestToast());
		find(screen(reader), "第4章 归乡");
	}

	@Test
	public void chapterListOpensTappedChapter() {
		ReadBookActivity reader = openFromList(2);
		menu(reader, "目录");
		// The reader finishes itself, and a chapter tapped in the list opens a new reader.
		assertTrue(reader.isFinishing());
		Intent intent = shadowOf(reader).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("bookId", 0));
		ChapterListActivity chapters = Robolectric.buildActivity(ChapterListActivity.class, intent).setup().get();
		find(chapters.getWindow().getDecorView(), "第1章 初入书院");
		find(chapters.getWindow().getDecorView(), "第4章 归乡");
		// Row id 3 opens chapter 3.
		chapters.findViewById(3).performClick();
		find(screen(start(shadowOf(chapters).getNextStartedActivity())), "第3章 山门风雪");
	}

	@Test
	public void settingsAreStoredAndShown() {
		ReadBookActivity reader = openFromList(2);
		menu(reader, "大字");
		// 18 + 2 gives 20, then two smaller presses give 16.
		assertEquals(20f, config().getFontSize(), 0.01f);
		menu(reader, "小字");
		menu(reader, "小字");
		assertEquals(16f, config().getFontSize(), 0.01f);
		menu(reader, "夜间");
		menu(reader, "繁体");
		// Moving the bar in the popup applies the brightness at once.
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		((SeekBar) latestPopup().getContentView().findViewById(R.id.light_seekbar)).setProgress(100);
		assertEquals(100 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		controller.pause().stop().destroy();

		// Book 1 now has a mark and is listed first, so row 0 opens the reader directly.
		reader = openFromList(0);
		TextView text = (TextView) find(screen(reader), "（第1章，第1段）");
		// The title is shown in traditional characters, as saved.
		find(screen(reader), "第1章 初入書院");
		assertEquals(16f, text.getTextSize(), 0.01f);
		assertEquals(ReadBookActivity.NIGHT_FONT, text.getCurrentTextColor());
		assertEquals(ReadBookActivity.NIGHT_BG, ((ColorDrawable) ((View) text.getParent().getParent()).getBackground()).getColor());
		assertEquals(100 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		menu(reader, "白天");
		menu(reader, "简体");
		assertEquals(ReadBookActivity.DAY_BG, config().getContentBg());
		assertFalse(config().isTraditional());
		find(screen(reader), "第1章 初入书院");
	}

	@Test
	public void reopensWhereReadingStopped() {
		ReadBookActivity reader = openFromList(2);
		menu(reader, "下一章");
		TextView text = (TextView) find(screen(reader), "（第2章，第1段）");
		ScrollView scroll = (ScrollView) text.getParent();
		// Scrolling and then pausing must store a non-zero character offset and percent.
		scroll.scrollTo(0, 500);
		controller.pause().stop().destroy();
		Mark mark = new MySql(reader, FinalString.configDB).getMark(1);
		assertEquals(2, mark.getChapterId());
		assertTrue(mark.getCharAt() > 0);
		assertTrue(mark.getPercent() > 0);

		reader = openFromList(0);
		text = (TextView) find(screen(reader), "（第2章，第1段）");
		// Reopening scrolls to the top of the line holding the saved character, plus the top
		// padding, matching loadChapter's posted scroll.
		int line = text.getLayout().getLineForOffset(mark.getCharAt());
		assertEquals(text.getLayout().getLineTop(line) + text.getTotalPaddingTop(), ((ScrollView) text.getParent()).getScrollY());
	}
}
