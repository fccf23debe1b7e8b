// Stand-in for the support library's AppCompatActivity, which no reachable registry serves. The
// app's activities call only members that android.app.Activity already has, so this adds nothing.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
