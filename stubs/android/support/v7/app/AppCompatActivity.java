// Stand-in for the support library's AppCompatActivity, which no registry reached here serves.
// The screens use only what a plain Activity has, so it adds nothing to it.
package android.support.v7.app;

import android.app.Activity;

/**
 * Unlike the support library's class, it has no getSupportActionBar.
 */
public class AppCompatActivity extends Activity {
}
