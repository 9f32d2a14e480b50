/*
 * Shows one book's chapters as a scrolling column of tappable rows. On a tap, it saves that
 * chapter as the book's mark and then opens ReadBookActivity. The book id and name arrive as
 * intent extras, and the id selects the per-book database through FinalString.toDBName.
 */
package com.fensatra.hezj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirevo.cc.FinalString;
import com.mirevo.cc.Mark;
import com.mirevo.cc.MySql;

import java.util.List;

public class ChapterListActivity extends Activity{
	private int bookId;
	private String bookName;
	private MySql mySql;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		ScrollView sv = new ScrollView(this);
		LinearLayout rl = new LinearLayout(this);
		rl.setOrientation(LinearLayout.VERTICAL);
		
		// The caller must supply "bookId" as an Integer extra, or the cast and unboxing fail.
		bookId = (Integer)getIntent().getSerializableExtra("bookId");
		bookName = (String)getIntent().getSerializableExtra("bookName");
		
		mySql = new MySql(ChapterListActivity.this,FinalString.toDBName(bookId));
		List<List<String>> chapters = mySql.getChapterList();
		boolean isPaint = true;
		for(List<String> one : chapters){
			TextView tv = new TextView(this);
			// The row's view id carries the chapter id from column 0, which the click handler
			// reads back with v.getId(); that column must parse as an int.
			tv.setId(Integer.parseInt(one.get(0)));
			tv.setText(one.get(1));
			tv.setPadding(10, 10, 10, 10);
			tv.setTextSize(18);
			// Rows 1, 3, 5 and so on get the tinted background; rows 2, 4 and so on keep the
			// default.
			if(isPaint) {
				tv.setBackgroundColor(-1314823);
				isPaint = false;
			}
			else {
				isPaint = true;
			}
			tv.setOnClickListener(new View.OnClickListener() {           //添加点击阅读监听事件
	            public void onClick(View v) {
	            	Mark mark = new Mark();
	            	mark.setBookId(bookId);
	            	mark.setChapterId(v.getId());
	            	// The mark is written before the reader starts; the reader receives only the
	            	// book id and name.
	            	mySql.insertOrUpdateMark(mark);
	            	Intent intent = new Intent(ChapterListActivity.this,ReadBookActivity.class);
	            	intent.putExtra("bookId", bookId);	
	            	intent.putExtra("bookName",	bookName);
	            	startActivity(intent);		
				}
	        });
	        rl.addView(tv);
		}
        sv.addView(rl);
        setContentView(sv);
	}
}
