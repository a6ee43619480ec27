// Stand-in for the support library's AppCompatActivity (obfuscated android.support.v7.a.f): the
// screens' base class, here a plain Activity.
package android.support.v7.a;

import android.app.Activity;

/**
 * Declares no members, so AppCompatActivity's getSupportActionBar is absent.
 */
public class f extends Activity {
}
