/*
 * Stand-in for the maker's support library (not served by any registry): the base activity.
 */
package valmelor.mobile.support.rxlifecycle.components;

import android.app.Activity;

public class RxActivity extends Activity {
}
