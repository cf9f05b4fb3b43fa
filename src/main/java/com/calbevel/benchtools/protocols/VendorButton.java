/*
 * A ToggleButton that paints itself as a white rounded card showing the vendor's logo, its short
 * name and a checked or unchecked toggle image. The constructor decodes the logo and falls back to
 * a placeholder when decoding gives null. It then scales the logo to the 60 dp row height minus
 * RIDGEPOLE and measures the name, caching the sizes that onMeasure and onDraw lay out from.
 * Drawing follows the inherited isChecked state, while checkedState is a separate flag reached
 * only through its accessors.
 */
package com.calbevel.benchtools.protocols;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ToggleButton;

import com.calbevel.benchtools.R;
import com.calbevel.benchtools.VendorsHelper;

import java.sql.SQLException;

public class VendorButton extends ToggleButton {
    final int BORDER = 10;
    /**
     * RIDGEPOLE is in raw pixels: it is subtracted from the row height when scaling the icon and
     * added back to the height and width.
     */
    final int RIDGEPOLE = 20;
    final int DIAMETR = 20;
    int width;
    int height;
    Context mContext;
    int density;
    int iconWidth;
    int iconHeight;
    Bitmap mIcon;
    Bitmap circleChecked;
    Bitmap circleUnchecked;
    Paint fontPaint;
    String vendorName;
    int textHeight;
    int fontSize;
    int textWidth;
    int vendorId;
    Matrix matrix;
    boolean checkedState = false;

    public boolean isCheckedState() {
        return checkedState;
    }

    public void setCheckedState(boolean checkedState) {
        this.checkedState = checkedState;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. With density 2, iconWidth 150 and textWidth 80, the width
        // is 140 + 150 + 80 + 20 = 390 px and the height is 120 px.
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        float myHeight = 60 * metrics.density;
        width = density * 70 + iconWidth + textWidth + RIDGEPOLE;
        this.setMeasuredDimension(width, (int) myHeight);
    }

    public VendorButton(Context context, int vendorId) {
        super(context);
        this.vendorId = vendorId;
        mContext = context;
        matrix = new Matrix();
        this.setTextOff("");
        this.setTextOn("");
        try {
            Bitmap icon = BitmapFactory.decodeFile(VendorsHelper.getVendorLogoById(context, vendorId));
            Log.d("vendor", "путь до лого " + VendorsHelper.getVendorLogoById(context, vendorId));

            circleUnchecked = BitmapFactory.decodeResource(getResources(),
                    R.drawable.unchecked_toggle);
            circleChecked = BitmapFactory.decodeResource(getResources(),
                    R.drawable.checked_toggle);
            this.vendorName = VendorsHelper.getShortVendorName(mContext, vendorId);
            fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            boolean b = icon == null;
            Log.d("vendor", String.valueOf(b));
            if (icon == null) {
                icon = BitmapFactory.decodeResource(getResources(), R.drawable.empty_vendor);
            }
            textHeight = (int) Math.floor(icon.getHeight() * 0.6);
            fontPaint.setTextSize(textHeight);
            fontPaint.setStyle(Paint.Style.STROKE);

            //получаем размер экрана и масштабируем иконку
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            // Density is floored to a whole number, so 1.5 becomes 1; every density-multiplied
            // offset in this class uses this value.
            density = (int) Math.floor(metrics.density);
            float myHeight = 60 * metrics.density;
            myHeight -= RIDGEPOLE;
            // With density 2, the target is 120 - 20 = 100 px, so a 50 px tall logo gets a scale
            // of 2.0.
            float tmp = myHeight / icon.getHeight();
            matrix.postScale(tmp, tmp);

            //создаем иконку заданных размеров
            mIcon = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), matrix, true);
            // The font size is 60% of the scaled icon height, so a 100 px icon gives 60 px text.
            fontSize = (int) Math.floor(mIcon.getHeight() * 0.6);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        iconWidth = mIcon.getWidth();
        iconHeight = mIcon.getHeight();
        fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fontPaint.setTextSize(fontSize);
        fontPaint.setStyle(Paint.Style.STROKE);
        // The width is rounded up so the layout allows for the full measured name.
        textWidth = (int) Math.ceil(fontPaint.measureText(vendorName));

        Log.d("vendor", "textWidth " + textWidth);
        // onDraw sizes the background card from these fields, not from the dimensions set in
        // onMeasure.
        height = iconHeight + RIDGEPOLE;
        width = iconWidth + 60 + textWidth + RIDGEPOLE;

        Log.d("vendor", "width=" + width + " height " + height);
    }

    public int getVendorId() {
        return vendorId;
    }

    public String getVendorName() {
        return vendorName;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Log.d("time", "onDraw BEGIN");
        // super.onDraw is not called, so the inherited text drawing is skipped and all content
        // comes from this method.
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(5F);
        mPaint.setStyle(Paint.Style.FILL);


        int rx = 10;
        int ry = 10;
        RectF oval = new RectF();
        oval.set(0,0,this.width,this.height);
        canvas.drawRoundRect(oval, rx, ry, mPaint);

        canvas.drawBitmap(mIcon, density * 20, 10, new Paint());


        // Рисует текст
        canvas.drawText(vendorName, density * 30 + iconWidth, (height + fontSize - 10 * density) / 2, fontPaint);

        mPaint.setColor(Color.RED);

        // ================ switcher
        Bitmap control;
        // The toggle image follows the inherited checked state and is decoded again on every draw.
        if (this.isChecked()) {
            control = BitmapFactory.decodeResource(getResources(),
                    R.drawable.checked_toggle);
        }
        else {
            control = BitmapFactory.decodeResource(getResources(),
                    R.drawable.unchecked_toggle);
        }
        // With density 2, iconWidth 150 and textWidth 80, the image is placed at x = 80 + 150 + 80
        // + 10 = 320 and y = (120 - 20) / 2 - 3 = 47.
        canvas.drawBitmap(control, 40 * density + iconWidth + textWidth + 10, (height - 10 * density) / 2 - 3, new Paint());
        Log.d("time", "onDraw END");
    }
}
