/*
 * Builds the home screen: a title bar above a scrolling list of books read from the main database,
 * plus a final "more" row that opens a market search. Tapping a book stores its id and name in
 * fields. If the config database has no mark for that book, a summary popup appears first;
 * otherwise the book's time is updated and ReadBookActivity opens. Text is converted from
 * simplified to traditional characters when the config asks for it. The back key and the options
 * menu both open an exit confirmation.
 */
package com.fensatra.hezj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.adsmogo.adview.AdsMogoLayout;
import com.mirevo.cc.BitmapUtil;
import com.mirevo.cc.FinalString;
import com.mirevo.cc.Mark;
import com.mirevo.cc.MySql;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import taobe.tec.jcc.JChineseConvertor;

public class MainActivity extends Activity {
	/**
	 * Rows indexed by list position: column 0 is the id, 2 the summary, 3 the name, and 4 is shown
	 * after the name; the last row is the synthetic "more" entry.
	 */
	private List<List> books;
    private int bookId;
    private String bookName;
    /**
     * Replaced on every getSummaryPop call; the button and key handlers dismiss whichever instance
     * is current.
     */
    private PopupWindow summaryPop;
    private ScrollView sv;
    private Boolean isTraditional;
    private BitmapUtil bmpUtil;
    
    private View.OnClickListener bookClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The view id is the row's position in books, not the book id; the book id comes from
			// column 0 of that row, and 0 marks the "more" row.
			bookId = new Integer(books.get(v.getId()).get(0).toString());
			if(bookId == 0){
				   Intent i = new Intent(Intent.ACTION_VIEW);
		           i.setData(Uri.parse("market://search?q=pub:示例工作室"));
		           startActivity(i);
        	} else {
        		bookName = (String) books.get(v.getId()).get(3);
        		// getFirst reads the bookId just assigned above, so this order matters.
        		if(getFirst()){
        			getSummaryPop(v.getId());
        		} else {        		
        			goToRead();
        		}
        	}
		}
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
				
		// Read before getBookList because the list labels depend on it.
		isTraditional = new MySql(MainActivity.this,FinalString.configDB).getConfigMap().isTraditional();
		
		LinearLayout rl = new LinearLayout(this);
		rl.setOrientation(LinearLayout.VERTICAL);
		
		rl.addView(getAppTitle(this));	
		sv = new ScrollView(this);	  
        rl.setBackgroundResource(R.drawable.bg);
		rl.addView(sv);
		
		LinearLayout bookList = new LinearLayout(this);
		bookList.setOrientation(LinearLayout.VERTICAL);
		getBookList(bookList);
		
		sv.addView(bookList);
		setContentView(rl);
	}

	private void getBookList(LinearLayout tl){
		MySql mySql = new MySql(MainActivity.this,FinalString.mainDB);
		books = mySql.getBookList();
		// The extra row is [0, null, null, null, null]; its id of 0 selects the "更多..." label and
		// the market search, so no real book may use id 0.
		List more = new ArrayList();		
		for (int i = 0 ; i < 5 ; i++){
			more.add((i == 0)? 0 : null);
		}
		books.add(more);
		for(int i = 0 ; i< books.size(); i++){
			List l = books.get(i);
			TextView tv = new TextView(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(params);
			tv.setId(i);
			String s = (Integer.valueOf(l.get(0).toString()) == 0)?"更多...":l.get(3)+"--"+l.get(4);
			try {
				// If the converter throws, setText is skipped and the row shows no text.
				if (isTraditional)s = JChineseConvertor.getInstance().s2t(s);
				tv.setText(s);
			} catch (IOException e) {				
				e.printStackTrace();
			}
			tv.setPadding(20, 5, 5, 5);
			tv.setTextSize(18);
			tv.setTextColor(0xFF575757);
			// Row 0 is light, row 1 darker, row 2 light again, and so on.
			tv.setBackgroundColor((i&1)==0? 0xFFF6F5EC : 0xFFD3D7D4);
			tl.addView(tv);
			tv.setOnClickListener(bookClick);		
		}
	}
	
	
	/**
	 * True when getMark returns null for the current bookId, which decides whether the summary
	 * popup is shown.
	 */
	private boolean getFirst(){
        MySql mySql = new MySql(MainActivity.this,FinalString.configDB); //获取配置
        Mark mark = mySql.getMark(bookId);
        return mark==null;
	}
	
	/**
	 * Static, so it can build the title bar from any Context.
	 */
	static TextView getAppTitle(Context context){
		TextView tv = new TextView(context);
		tv.setText(R.string.app_name);
		tv.setBackgroundResource(R.drawable.title_bg);
		tv.setTextSize(14);
		tv.setGravity(Gravity.CENTER);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setTextColor(context.getResources().getColor(R.color.white));
		tv.setPadding(0, 5, 0, 5);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(params);
		return tv;
	}
		
	// 显示内容简介界面
	public void getSummaryPop(int id) {		         
        // 构建布局，放入PopupWindow中
        LinearLayout ll = new LinearLayout(MainActivity.this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(6, 10, 6, 15);
        
        TextView tv = new TextView(MainActivity.this);
        try {
        	tv.setText((isTraditional)?
        		JChineseConvertor.getInstance().s2t("《"+books.get(id).get(3)+"》内容简介")
        			:"《"+books.get(id).get(3)+"》内容简介");
        } catch (IOException e) {
			e.printStackTrace();
		}
        tv.setTextSize(16);
        ll.addView(tv);
        
		TextView summary = new TextView(MainActivity.this);
		summary.setTypeface(Typeface.DEFAULT_BOLD);
		try {
			summary.setText((isTraditional)?
					JChineseConvertor.getInstance().s2t("\u3000\u3000"+books.get(id).get(2))
						:"\u3000\u3000"+books.get(id).get(2));
		} catch (IOException e) {
			e.printStackTrace();
		}
		summary.setPadding(0, 5, 0, 10);
		// Leaves 150 px of the display height for the popup's title and buttons.
		summary.setMaxHeight(this.getWindowManager().getDefaultDisplay().getHeight()-150);
		ll.addView(summary);
		
		LinearLayout buttons = new LinearLayout(MainActivity.this);
		buttons.setGravity(Gravity.RIGHT);
		TextView readButton = getButtonTextView(this, "阅读");
		TextView backButton = getButtonTextView(this, "返回");
		readButton.setOnClickListener(new View.OnClickListener() {           //添加点击阅读监听事件
            public void onClick(View v) {
            	Toast.makeText(getApplicationContext(), "正在加载...",Toast.LENGTH_LONG).show();
            	summaryPop.dismiss();
    			goToRead();
			}
        });
		backButton.setOnClickListener(new View.OnClickListener() {           //添加点击返回监听事件
            public void onClick(View v) {
            	summaryPop.dismiss();
			}
        });	
		buttons.addView(readButton);
		buttons.addView(backButton);
		ll.addView(buttons);
		
        // Makes the layout focusable so it receives key events; the menu key then closes the open
        // popup.
        ll.setFocusableInTouchMode(true);
        ll.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_MENU&&summaryPop.isShowing()){
		    		summaryPop.dismiss();
		    		return true;
		    	}
			return false;
			}
        });
        // Width is sv's current width minus 40, so the list must already be laid out; passing true
        // makes the popup focusable so it takes key input.
        summaryPop = new PopupWindow(ll, sv.getWidth()-40, ViewGroup.LayoutParams.WRAP_CONTENT, true);       
        summaryPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.summary_pop));  
        summaryPop.showAtLocation(sv, Gravity.CENTER, 0, 0);       
	}
	
	private void updateTime(){
		MySql mySql = new MySql(MainActivity.this,FinalString.mainDB);
		mySql.updateTime(bookId);
	}
	
	private void goToRead(){
		// Runs on both paths to the reader: a direct tap on the list and the popup's read button.
		updateTime();
		Intent intent = new Intent(MainActivity.this,ReadBookActivity.class);
		intent.putExtra("bookId", bookId);	
		intent.putExtra("bookName",	bookName);	
		startActivity(intent);
	}
	
	static TextView getButtonTextView(Context context, String showText){
		TextView tv = new TextView(context);
		tv.setText(showText);
		tv.setTextSize(16);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.button_selector));
		tv.setPadding(15, 10, 15, 10);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 15, 0);
		tv.setLayoutParams(params);
		return tv;
	}
	
	/**
	 * Adds no items; it opens the exit dialog and returns true.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		exitApp();
		return true;
	}	
	//实现 android 退出程序提示
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, so only the dialog's button ends the program.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			exitApp();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Looks up a drawable by name in this app's package; when none matches, getIdentifier returns
	 * 0.
	 */
	public Bitmap getRes(String name) {
        int resID = getResources().getIdentifier(name, "drawable", getApplicationInfo().packageName);
        return BitmapFactory.decodeResource(getResources(), resID);
    } 
	
		
	public void exitApp() { 
	    AlertDialog.Builder builder = new AlertDialog.Builder(this); 
	    builder.setTitle("提示");
	    builder.setMessage("您确定要退出程序吗?");
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Ends the whole process, not just this activity.
				System.exit(0);
			}
        });
	    // A null listener means cancel simply closes the dialog.
	    builder.setNegativeButton("取消",null);
	    builder.show();
	}
	@Override
	protected void onDestroy() {
		// Calls the ad layout's static clear before the activity is torn down.
		AdsMogoLayout.clear();
		super.onDestroy();
	}
}
