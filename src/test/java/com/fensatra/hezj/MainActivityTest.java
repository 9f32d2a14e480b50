/*
 * Drives MainActivity, the book list, under Robolectric against the databases shipped in assets.
 * The tests cover row order and colours, the traditional setting, the summary popup, opening a
 * book with or without a mark, the more row, the exit dialog and drawable lookup. startList, idle,
 * find and latestPopup are shared with ReadBookActivityTest. closeAllDatabase after each test
 * drops the cached handles, so the next test's MySql opens its databases afresh.
 */
package com.fensatra.hezj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirevo.cc.AssetsDatabaseManager;
import com.mirevo.cc.Config;
import com.mirevo.cc.FinalString;
import com.mirevo.cc.Mark;
import com.mirevo.cc.MySql;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void closeDatabases() {
		AssetsDatabaseManager.closeAllDatabase();
	}

	static MainActivity startList() {
		// setup runs create, start, resume and visible; idling afterwards runs anything they
		// posted to the main looper.
		MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return list;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Matching is by containment, so a fragment of a longer text is enough. The assert fails, with
	 * the text as its message, if no view or more than one view matches.
	 */
	static View find(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(text, 1, found.size());
		return found.get(0);
	}

	/**
	 * The latest popup shown anywhere in the application, or null if none has been shown.
	 */
	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * List rows use their position as view id.
	 */
	private static String row(MainActivity list, int i) {
		return ((TextView) list.findViewById(i)).getText().toString();
	}

	@Test
	public void listsBooksNewestFirstUnderTitle() {
		MainActivity list = startList();
		assertNotNull(find(list.getWindow().getDecorView(), list.getString(R.string.app_name)));
		// Newest first: three books, then the more row.
		assertEquals("江湖夜雨--陈风", row(list, 0));
		assertEquals("长风万里--苏青", row(list, 1));
		assertEquals("云中书--林远", row(list, 2));
		assertEquals("更多...", row(list, 3));
		// Book rows take the day background, and the more row has a colour of its own; no exit
		// dialog is open on start.
		assertEquals(0xFFF6F5EC, ((ColorDrawable) list.findViewById(2).getBackground()).getColor());
		assertEquals(0xFFD3D7D4, ((ColorDrawable) list.findViewById(3).getBackground()).getColor());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void listsTraditionalWhenConfigSaysSo() {
		// The setting is saved before the list starts, so the list reads it on creation and
		// converts the names.
		MySql mySql = new MySql(RuntimeEnvironment.getApplication(), FinalString.configDB);
		Config config = mySql.getConfigMap();
		config.setTraditional(1);
		mySql.updateConfig(config);
		assertEquals("江湖夜雨--陳風", row(startList(), 0));
	}

	@Test
	public void summaryPopupClosesOnBackButtonAndMenuKey() {
		MainActivity list = startList();
		// A book without a mark opens its summary popup, not the reader.
		list.findViewById(2).performClick();
		PopupWindow pop = latestPopup();
		assertTrue(pop.isShowing());
		find(pop.getContentView(), "《云中书》内容简介");
		find(pop.getContentView(), "在云中书院读书习剑");
		find(pop.getContentView(), "返回").performClick();
		assertFalse(pop.isShowing());

		list.findViewById(2).performClick();
		pop = latestPopup();
		idle();
		// Sending the menu key to the popup's content closes it and starts nothing.
		pop.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(pop.isShowing());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void readButtonOpensReader() {
		MainActivity list = startList();
		list.findViewById(2).performClick();
		PopupWindow pop = latestPopup();
		find(pop.getContentView(), "阅读").performClick();
		assertFalse(pop.isShowing());
		// The toast appears as the reader is started; row 2 holds book id 1.
		assertEquals("正在加载...", ShadowToast.getTextOfLatestToast());
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(ReadBookActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("bookId", 0));
		assertEquals("云中书", intent.getStringExtra("bookName"));
	}

	@Test
	public void bookWithMarkOpensAtOnceAndIsListedFirstAfter() {
		Mark mark = new Mark();
		mark.setBookId(1);
		mark.setChapterId(2);
		// With a mark, book 1's row opens the reader with no popup, and a fresh list shows that
		// book first.
		new MySql(RuntimeEnvironment.getApplication(), FinalString.configDB).insertOrUpdateMark(mark);
		MainActivity list = startList();
		list.findViewById(2).performClick();
		assertNull(latestPopup());
		assertEquals(1, shadowOf(list).getNextStartedActivity().getIntExtra("bookId", 0));
		assertEquals("云中书--林远", row(startList(), 0));
	}

	@Test
	public void moreOpensMarketSearch() {
		MainActivity list = startList();
		list.findViewById(3).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://search?q=pub:示例工作室", intent.getDataString());
	}

	@Test
	public void backAndMenuKeysAskBeforeExit() {
		MainActivity list = startList();
		// Back is sent as down then up; the activity does not finish but asks first.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(list.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("提示", shadowOf(dialog).getTitle());
		assertEquals("您确定要退出程序吗?", shadowOf(dialog).getMessage());
		// The negative button cancels the exit.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());

		// What the menu key opens.
		list.openOptionsMenu();
		idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(list.isFinishing());
	}

	@Test
	public void getResDecodesDrawableByName() {
		// Non-null means the drawable named "bg" was found and decoded.
		assertNotNull(startList().getRes("bg"));
	}
}
