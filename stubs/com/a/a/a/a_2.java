// Stand-in for TextDrawable's ColorGenerator (obfuscated com.a.a.a.a_2): b is the shared
// generator, a() gives any colour of its palette, a(key) always the same colour for the same key.
package com.a.a.a;

import java.util.Random;

public class a_2 {
    public static final a_2 b = new a_2();

    private static final int[] PALETTE = {
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF7986CB, 0xFF4FC3F7,
            0xFF4DB6AC, 0xFF81C784, 0xFFFFB74D, 0xFFA1887F, 0xFF90A4AE
    };
    private final Random random = new Random();

    public int a() {
        return PALETTE[random.nextInt(PALETTE.length)];
    }

    public int a(Object key) {
        return PALETTE[Math.abs(key.hashCode() % PALETTE.length)];
    }
}
