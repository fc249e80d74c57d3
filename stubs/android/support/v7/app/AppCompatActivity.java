package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's compat activity: a plain Activity, since the framework
 * already gives everything that MainActivity and Player use.
 */
public class AppCompatActivity extends Activity {
}
