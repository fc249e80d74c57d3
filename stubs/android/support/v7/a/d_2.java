package android.support.v7.a;

import android.app.Activity;

/**
 * Stand-in for the support library's compat activity: a plain Activity, since the framework
 * already gives everything that MainActivity and Player use.
 */
public class d_2 extends Activity {
}
