// Stand-in for TextDrawable (obfuscated com.a.a.a_2): a() starts the builder, a(text, color)
// builds a round drawable of that colour with the text in white at its centre.
package com.a.a;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class a_2 extends Drawable {
    private final Paint shape = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    /**
     * The builder here is the drawable itself, whereas TextDrawable.builder() returns a separate
     * builder that creates the drawable.
     */
    public static a_2 a() {
        return new a_2();
    }

    public a_2 a(String text, int color) {
        this.text = text;
        shape.setColor(color);
        letter.setColor(0xFFFFFFFF);
        letter.setTextAlign(Paint.Align.CENTER);
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        canvas.drawOval(r.left, r.top, r.right, r.bottom, shape);
        letter.setTextSize(r.height() / 2f);
        canvas.drawText(text, r.exactCenterX(), r.exactCenterY() - (letter.descent() + letter.ascent()) / 2, letter);
    }

    @Override
    public void setAlpha(int alpha) {
        shape.setAlpha(alpha);
        letter.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        shape.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
