/*
 * A text view that draws its label inside a rounded-rectangle outline, both in the same color set
 * from fixed RGB values. The constructor measures the text once. onMeasure turns that width into
 * the view's size and stores it in width and height. onDraw reads those fields, so the outline
 * uses the size from the latest measure pass.
 */
package com.calbevel.benchtools.journal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.Log;
import android.widget.TextView;

public class ApplyButton extends TextView
{

	String label;
	int width, height;
	Paint fontPaint;
	int textWidth;
	
	int FONT_SIZE = 30;
	int TOP = 5;
    int LEFT = 10;
	/**
	 * Display density rounded up to a whole number, so a density of 1.5 gives 2; it scales the
	 * corner radius, the text's left offset and the height.
	 */
	int dip;
	
	public ApplyButton(Context context, String text) 
	{
		super(context);
		label = text;
		fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fontPaint.setColor(Color.rgb(0x57, 0xa3, 0xe0));
		fontPaint.setTextSize(FONT_SIZE);
		fontPaint.setStyle(Style.STROKE);
		// Measured once, from the constructor text at FONT_SIZE; onMeasure reuses this value.
		textWidth = (int) Math.ceil(fontPaint.measureText(text));		
		
        dip = (int) Math.ceil(context.getResources().getDisplayMetrics().density);
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) 
	{
	    Paint myPaint = new Paint();
        myPaint.setAntiAlias(true);

        myPaint.setColor(Color.rgb(0x57, 0xa3, 0xe0));
        myPaint.setStrokeWidth(1);
        myPaint.setStyle(Style.STROKE);

        // Create a new RectF for the button
        int rr = 4*dip;
        RectF rectf = new RectF();
        rectf.set(0, 0, width, height);
        canvas.drawRoundRect(rectf, rr, rr, myPaint);

    	// The baseline sits FONT_SIZE+10 pixels down without density scaling, while the left
    	// offset is LEFT*dip.
    	canvas.drawText(label, LEFT*dip, FONT_SIZE+10, fontPaint);

	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{		
		// Adds 15 pixels on each side without density scaling; a 100-pixel text gives a width of
		// 130.
		width = 15*2+textWidth;
		Log.d("apply", "width text= " +  textWidth);
        // Only the height is scaled: with dip 2 it is (5 + 30) * 2 = 70 pixels.
        height= (TOP*1 + FONT_SIZE)*dip;
        Log.d("apply", "height " +height);
		setMeasuredDimension(width, height);
	}
}
