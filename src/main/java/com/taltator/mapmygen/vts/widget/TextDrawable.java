/*
 * Draws an oval filled with one colour and centres a bold white label on it. The text is sized
 * from the current bounds on every draw, so the same drawable scales with whatever view holds it.
 * Instances come only from Builder.buildRound.
 */
package com.taltator.mapmygen.vts.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * A filled circle with white text in its middle, sized by its bounds.
 */
public class TextDrawable extends ShapeDrawable {
    private final String mText;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextDrawable(String text, int color) {
        super(new OvalShape());
        getPaint().setColor(color);
        mText = text;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setFakeBoldText(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // no size of its own (a ShapeDrawable's 0 makes an ImageView draw nothing)
        setIntrinsicWidth(-1);
        setIntrinsicHeight(-1);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        // The text tracks the bounds: a 48x40 drawable gets 20px text, which is half of its
        // smaller side.
        mTextPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        // ascent is negative and descent is positive, so subtracting half their sum lowers the
        // baseline until the glyphs' middle sits on centerY.
        canvas.drawText(mText, r.centerX(), r.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
    }

    public static class Builder {
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(text, color);
        }
    }
}
