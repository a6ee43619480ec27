// Stand-in for the support library's RoundedBitmapDrawable (obfuscated android.support.v4.d.a.m):
// a bitmap drawable that a(true) draws as a circle.
package android.support.v4.d.a;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

/**
 * Extends BitmapDrawable, whereas the support library's RoundedBitmapDrawable extends Drawable
 * directly.
 */
public class m extends BitmapDrawable {
    private boolean circular;

    m(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void a(boolean circular) {
        this.circular = circular;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        if (!circular || bitmap == null) {
            super.draw(canvas);
            return;
        }
        Rect bounds = getBounds();
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setScale(bounds.width() / (float) bitmap.getWidth(), bounds.height() / (float) bitmap.getHeight());
        matrix.postTranslate(bounds.left, bounds.top);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, paint);
    }
}
