/*
 * Stand-in for the maker's user centre (not rebuilt): a plain screen.
 */
package com.valmelor.center.ui;

import android.app.Activity;

public class CenterActivity extends Activity {
}
