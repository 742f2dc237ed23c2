/*
 * An EditText that, on construction, loads a drawable resource and sets its bounds to the
 * drawable's intrinsic width and height.
 */
package com.dalmedor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dalmedor.tdnew.R;

public class CustomEditText extends EditText{

	/**
	 * Field initializers run right after super(...) returns, so img exists before init() reads it.
	 */
	private Drawable img = getResources().getDrawable(R.drawable.plus_minus_vertical);
	
	public CustomEditText(Context context)
	{
		super(context);
		
		init();
	}
	
	public CustomEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init();
	}
	
	public CustomEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		init();
	}
	
	void init()
	{
		img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
	}
	
}
