/*
 * Stand-in for the push SDK's InstrumentedActivity (the push SDK can't be had here): a plain
 * Activity, as the SDK's base adds only its own statistics.
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
