/*
 * Draws map marker bitmaps in code rather than loading fixed images. A vehicle marker is the given
 * drawable turned by an angle, with its label boxed below. A stoppage marker is a ringed circle
 * with a centred number. Sizes come from Utils.getMarkerHeightWidth, so markers scale with the
 * device.
 */
package com.taltator.mapmygen.vts.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Draws the marker bitmaps of the maps: a vehicle icon with its number, and a numbered stop.
 */
public class MapHelper {
    private Context mContext;

    public MapHelper(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The vehicle image turned by angle (degrees clockwise) inside a square that holds it at any
     * angle, with the label in a white box under it.
     */
    public Bitmap getMarkerWithLabel(int vehicleImage, String label, float angle) {
        Drawable icon = ContextCompat.getDrawable(mContext, vehicleImage);
        // A drawable with no intrinsic size reports -1, and then the 40-unit default is used for
        // that side.
        int defaultSize = Utils.getMarkerHeightWidth(mContext, 40);
        int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : defaultSize;
        int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : defaultSize;
        // The diagonal bounds the icon at any rotation, for example w=30 and h=40 give a side of
        // 50, so no corner is clipped.
        int side = (int) Math.ceil(Math.sqrt(w * w + h * h));

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(Utils.getMarkerHeightWidth(mContext, 12));
        int pad = Utils.getMarkerHeightWidth(mContext, 4);
        int boxW = (int) textPaint.measureText(label) + 2 * pad;
        int boxH = (int) (textPaint.descent() - textPaint.ascent()) + 2 * pad;

        // Wide enough for the larger of the icon square and the label box, and both are centred
        // across this width.
        int width = Math.max(side, boxW);
        Bitmap bitmap = Bitmap.createBitmap(width, side + boxH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float cx = width / 2f, cy = side / 2f;
        // save and restore keep the rotation off the label box drawn next.
        canvas.save();
        canvas.rotate(angle, cx, cy);
        // Centres the unrotated icon bounds in the square, and the rotation then turns it around
        // that centre.
        icon.setBounds((int) (cx - w / 2f), (int) (cy - h / 2f), (int) (cx + w / 2f), (int) (cy + h / 2f));
        icon.draw(canvas);
        canvas.restore();

        RectF box = new RectF((width - boxW) / 2f, side, (width + boxW) / 2f, side + boxH);
        Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boxPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(box, pad, pad, boxPaint);
        // The same rect is drawn twice, first filled white and then as a dark grey outline.
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(Color.DKGRAY);
        canvas.drawRoundRect(box, pad, pad, boxPaint);
        // ascent is negative, so the baseline sits at top + pad + text height above it, which
        // leaves pad space over the text.
        canvas.drawText(label, box.left + pad, box.top + pad - textPaint.ascent(), textPaint);
        return bitmap;
    }

    /**
     * A red circle with the stop number in white; the selected stop is drawn in blue.
     */
    public Bitmap getStoppageMarker(String stopNo, boolean isSelected) {
        int size = Utils.getMarkerHeightWidth(mContext, 30);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(isSelected ? Color.BLUE : Color.RED);
        // Insetting the coloured circle by 2 units leaves a white ring from the first circle.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - Utils.getMarkerHeightWidth(mContext, 2), paint);
        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 2.5f);
        // Moving the baseline by -(descent+ascent)/2 centres the glyphs vertically on the circle's
        // centre.
        canvas.drawText(stopNo, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }
}
