// Stand-in for the support library's RoundedBitmapDrawableFactory (obfuscated
// android.support.v4.d.a.o): makes the drawable of a bitmap.
package android.support.v4.d.a;

import android.content.res.Resources;
import android.graphics.Bitmap;

public class o {
    public static m a(Resources res, Bitmap bitmap) {
        return new m(res, bitmap);
    }
}
