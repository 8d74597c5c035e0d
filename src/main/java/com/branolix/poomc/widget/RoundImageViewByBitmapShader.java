/*
 * Draws the drawable, stretched to the full view size, into an offscreen bitmap. It then paints a
 * circle with that bitmap as its shader, so only the round middle shows. ImageView's own drawing
 * is never called, so its scale type has no effect.
 */
package com.branolix.poomc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Round image view: the drawable, scaled to the view, is painted into a circle through a BitmapShader. */
public class RoundImageViewByBitmapShader extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageViewByBitmapShader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int w = getWidth(), h = getHeight();
        // With no drawable or a zero width or height, nothing is drawn, and createBitmap is never
        // reached with a zero size.
        if (drawable == null || w == 0 || h == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The circle sits at the centre with half the shorter side as its radius: a 200 x 100 view
        // gets radius 50 at (100, 50).
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
    }
}
