/*
 * Shows one chapter of a book at a time and resumes at the position stored in a Mark. onCreate
 * reads the config and the mark from the config database and the chapter count from the book's own
 * database, then loadChapter fetches the chapter and show applies the Config look to it. The menu
 * key opens a popup: its buttons turn chapters, open the chapter list, or change font size, day or
 * night colours, script and brightness. Each setting change is saved through saveConfig and shown
 * at once. onPause writes the current scroll position into the mark.
 */
package com.fensatra.hezj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mirevo.cc.Config;
import com.mirevo.cc.FinalString;
import com.mirevo.cc.Mark;
import com.mirevo.cc.MySql;

import java.io.IOException;
import java.util.Map;

import taobe.tec.jcc.JChineseConvertor;

public class ReadBookActivity extends Activity {
	// 白天和夜间的背景色与字体颜色
	static final int DAY_BG = 0xFFF6F5EC;
	static final int DAY_FONT = 0xFF575757;
	static final int NIGHT_BG = 0xFF1E1E1E;
	static final int NIGHT_FONT = 0xFF8C8C8C;
	// Ids of the menu buttons that R.java names none for.
	private static final int PREV = 1;
	/**
	 * These small ids share menuClick's switch with R.id.up_font and R.id.down_font, so they must
	 * differ from those values.
	 */
	private static final int NEXT = 2;
	private static final int CHAPTERS = 3;
	private static final int DAY_NIGHT = 4;
	private static final int SIMPLE_TRADITIONAL = 5;

	private int bookId;
	private String bookName;
	private Config config;
	private Mark mark;
	/**
	 * Number of chapters in the book; turn keeps chapter ids within 1..chapterSize.
	 */
	private long chapterSize;
	/**
	 * The current chapter row, read by show under the keys "title" and "content".
	 */
	private Map<String, String> chapter;
	private LinearLayout rl;
	private TextView chapterTitle;
	private ScrollView sv;
	private TextView content;
	/**
	 * Built anew on each menu key press; menuClick dismisses it before acting.
	 */
	private PopupWindow menuPop;

	/**
	 * Navigation buttons return early, because turn reloads the chapter and openChapterList leaves
	 * the screen. Setting buttons fall through to saveConfig, which stores the config and redraws.
	 * Font size steps by 2: 18 becomes 20, and two smaller presses from there give 16.
	 */
	private View.OnClickListener menuClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			menuPop.dismiss();
			switch (v.getId()) {
			case PREV:
				turn(-1);
				return;
			case NEXT:
				turn(1);
				return;
			case CHAPTERS:
				openChapterList();
				return;
			case R.id.up_font:
				config.setFontSize(config.getFontSize() + 2);
				break;
			case R.id.down_font:
				config.setFontSize(config.getFontSize() - 2);
				break;
			case DAY_NIGHT:
				// Any background other than NIGHT_BG counts as day, so the press switches to
				// night. Background and font colour always change together as a matching pair.
				boolean night = config.getContentBg() != NIGHT_BG;
				config.setContentBg(night ? NIGHT_BG : DAY_BG);
				config.setFontColor(night ? NIGHT_FONT : DAY_FONT);
				break;
			case SIMPLE_TRADITIONAL:
				// Traditional is stored as 1 or 0, and this flips it.
				config.setTraditional(config.isTraditional() ? 0 : 1);
				break;
			}
			saveConfig();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The opening intent supplies the book id and name; a missing bookId reads as 0.
		bookId = getIntent().getIntExtra("bookId", 0);
		bookName = getIntent().getStringExtra("bookName");
		config = new MySql(this, FinalString.configDB).getConfigMap();
		// 没有书签时从第一章开始
		mark = new MySql(this, FinalString.configDB).getMark(bookId);
		if (mark == null) {
			mark = new Mark();
			mark.setBookId(bookId);
			mark.setChapterId(1);
		}
		// The chapter count comes from the book's own database, whose name is derived from its id,
		// not from the config database.
		chapterSize = new MySql(this, FinalString.toDBName(bookId)).getChapterSize(bookId);

		// The views are built in code: the title bar, the chapter title, then the chapter text
		// inside a ScrollView. loadChapter and onPause use the ScrollView to restore and save the
		// position.
		rl = new LinearLayout(this);
		rl.setOrientation(LinearLayout.VERTICAL);
		TextView title = MainActivity.getAppTitle(this);
		title.setText(bookName);
		rl.addView(title);
		chapterTitle = new TextView(this);
		chapterTitle.setTextSize(18);
		chapterTitle.setTypeface(Typeface.DEFAULT_BOLD);
		chapterTitle.setGravity(Gravity.CENTER);
		chapterTitle.setPadding(10, 10, 10, 5);
		rl.addView(chapterTitle);
		sv = new ScrollView(this);
		content = new TextView(this);
		content.setPadding(10, 5, 10, 10);
		sv.addView(content);
		rl.addView(sv);
		setContentView(rl);
		// Runs only after setContentView, because show writes into the views built above.
		loadChapter();
	}

	/**
	 * getChapter saves the mark and leaves its MySql on the config database, so each chapter
	 * takes a fresh one.
	 */
	private void loadChapter() {
		chapter = new MySql(this, FinalString.toDBName(bookId)).getChapter(mark);
		show();
		// Runs after the new text is laid out.
		sv.post(new Runnable() {
			@Override
			public void run() {
				Layout layout = content.getLayout();
				if (layout != null) {
					// Scrolls so that the line holding the mark's saved character sits at the top,
					// plus the text's top padding. After a turn charAt is 0, so the view goes to
					// the first line. With no layout yet the scroll is left as it is.
					sv.scrollTo(0, layout.getLineTop(layout.getLineForOffset(mark.getCharAt()))
							+ content.getTotalPaddingTop());
				}
			}
		});
	}

	/**
	 * Draws the current chapter in the Config look. The text is cleaned by FinalString.reSet and
	 * converted to traditional characters when the config asks for it; then size, colours,
	 * background and brightness are applied. Runs after every setting change as well as on each
	 * load.
	 */
	private void show() {
		String title = chapter.get("title");
		String text = FinalString.reSet(chapter.get("content"));
		// If conversion throws partway, a converted title can be shown above unconverted text,
		// since each string is replaced only after its own call returns.
		if (config.isTraditional()) {
			try {
				title = JChineseConvertor.getInstance().s2t(title);
				text = JChineseConvertor.getInstance().s2t(text);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		chapterTitle.setText(title);
		chapterTitle.setTextColor(config.getFontColor());
		content.setText(text);
		content.setTextSize(config.getFontSize());
		content.setTextColor(config.getFontColor());
		rl.setBackgroundColor(config.getContentBg());
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Brightness is stored as 0..255, the seek bar's range, and the window takes a fraction of
		// 1: for example, 200 gives about 0.78.
		lp.screenBrightness = config.getLight() / 255f;
		getWindow().setAttributes(lp);
	}

	/**
	 * Moves by step chapters. A target outside 1..chapterSize shows a toast and leaves the mark
	 * unchanged; in a 4-chapter book at chapter 4, step 1 gives 5 > 4 and the last-chapter toast.
	 * A valid move resets charAt and percent before loading, so the new chapter opens at its top.
	 */
	private void turn(int step) {
		int id = mark.getChapterId() + step;
		if (id < 1 || id > chapterSize) {
			Toast.makeText(this, (id < 1) ? "已经是第一章了" : "已经是最后一章了", Toast.LENGTH_SHORT).show();
			return;
		}
		mark.setChapterId(id);
		mark.setCharAt(0);
		mark.setPercent(0);
		loadChapter();
	}

	private void openChapterList() {
		Intent intent = new Intent(ReadBookActivity.this, ChapterListActivity.class);
		intent.putExtra("bookId", bookId);
		intent.putExtra("bookName", bookName);
		startActivity(intent);
		// The chapter list opens a new reader at the chapter tapped.
		finish();
	}

	/**
	 * Writes the whole config to the config database, then redraws, so a change shows at once and
	 * also applies to later readers.
	 */
	private void saveConfig() {
		new MySql(this, FinalString.configDB).updateConfig(config);
		show();
	}

	/**
	 * Keeps the first visible character and the share scrolled in the mark.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Layout layout = content.getLayout();
		if (layout != null) {
			int y = sv.getScrollY();
			// getLineForVertical takes y in the text's own coordinates, so the top padding is
			// taken off the scroll offset; the first character of that line becomes charAt.
			mark.setCharAt(layout.getLineStart(layout.getLineForVertical(y - content.getTotalPaddingTop())));
			// range is how far the text can scroll: text 3000 px tall in a 1000 px view gives
			// 2000, and a scroll of 500 stores 25. Text no taller than the view stores 0, so there
			// is no division by zero.
			int range = content.getHeight() - sv.getHeight();
			mark.setPercent((range > 0) ? y * 100 / range : 0);
		}
		// The mark is saved even when there is no layout, which still keeps the chapter id.
		new MySql(this, FinalString.configDB).insertOrUpdateMark(mark);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed here to open the popup; every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenuPop();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The popup is rebuilt on each call, so the day/night and script buttons are labelled with the
	 * choice they switch to: on NIGHT_BG the button reads 白天.
	 */
	private void showMenuPop() {
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(10, 10, 10, 10);
		LinearLayout row = new LinearLayout(this);
		addMenuButton(row, PREV, "上一章");
		addMenuButton(row, NEXT, "下一章");
		addMenuButton(row, CHAPTERS, "目录");
		ll.addView(row);
		row = new LinearLayout(this);
		row.setPadding(0, 10, 0, 0);
		addMenuButton(row, R.id.up_font, "大字");
		addMenuButton(row, R.id.down_font, "小字");
		ll.addView(row);
		row = new LinearLayout(this);
		row.setPadding(0, 10, 0, 10);
		addMenuButton(row, DAY_NIGHT, (config.getContentBg() == NIGHT_BG) ? "白天" : "夜间");
		addMenuButton(row, SIMPLE_TRADITIONAL, config.isTraditional() ? "简体" : "繁体");
		ll.addView(row);

		SeekBar light = new SeekBar(this);
		// Has a resource id so it can be found inside the popup by id.
		light.setId(R.id.light_seekbar);
		light.setMax(255);
		light.setProgress(config.getLight());
		// The listener is attached after setProgress, so showing the popup does not save the
		// config.
		light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every step of the bar saves the config and redraws at once.
				config.setLight(progress);
				saveConfig();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		ll.addView(light);

		// The last argument makes the popup focusable, so it receives key events while it is
		// shown.
		menuPop = new PopupWindow(ll, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		menuPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
		menuPop.showAtLocation(sv, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Gives the button the id that menuClick switches on.
	 */
	private void addMenuButton(LinearLayout row, int id, String text) {
		TextView tv = MainActivity.getButtonTextView(this, text);
		tv.setId(id);
		tv.setOnClickListener(menuClick);
		row.addView(tv);
	}
}
