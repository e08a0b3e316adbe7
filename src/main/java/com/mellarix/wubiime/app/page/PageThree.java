/*
 * A page view that inflates its own layout, sets the title bar text to 第三页 and fills itself with
 * that layout. It also keeps shown and pending flags and a toast field that dismissToast cancels
 * and clears.
 */
package com.mellarix.wubiime.app.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mellarix.framework.widget.TitleBar;
import com.mellarix.wubiime.R;

public class PageThree extends LinearLayout{
	
	/* 视图 */
	private TitleBar titleBar;
	
	/* 状态 */
	private Context context;
	
	private boolean shown;
	private boolean pending;
	
	private Toast toast = null;
	
	public PageThree(Context context){
		super(context);
		init(context);
	}
	
	private void init(Context context){
		initState(context);
		initView();
	}
	
	private void initState(Context context){
		this.context = context;
		shown = false;
		pending = false;
	}
	
	private void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.look_page_three, null);
		titleBar = view.findViewById(R.id.look_page_three_title_bar);
		titleBar.setTitleText("第三页");
		addView(view , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	public void show(){
		if(!shown){
			shown = true;
		}
	}
	
	public void dismissToast(){
		if(toast != null){
			toast.cancel();
			toast = null;
		}
	}
	
	/**
	 * Acts only when pending is already true, and then only sets it again; nothing in this class
	 * clears it.
	 */
	public void refreshIfPending(){
		if(pending){
			markPending();
		}
	}
	
	/**
	 * Sets pending only when titleBar exists, which is after initView has run.
	 */
	public void markPending(){
		if(titleBar == null){
			return;
		}
		pending = true;
	}
}
