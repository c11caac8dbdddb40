// Stand-in for AndroidX AppCompat's AppCompatActivity, which the registry serves only as an AAR:
// a plain framework Activity.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * A plain Activity here; the real class extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
