/*
 * Ties the floater to an activity's life. onCreate creates its windows, and every onResume resumes
 * and then shows it. onPause and onDestroy pause and destroy it before handing on to the
 * superclass. The tests build this activity to drive those calls.
 */
package com.valmelor.floater.example;

import android.app.Activity;
import android.os.Bundle;

import com.valmelor.floater.FloaterWindowManager;

/**
 * Does the host app's part: a game screen that shows the floater along its own life.
 */
public class HostActivity extends Activity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        FloaterWindowManager.createFloater( this );
    }

    @Override
    protected void onResume() {

        super.onResume();
        FloaterWindowManager.resumeFloater( this );
        FloaterWindowManager.showFloater( this );
    }

    @Override
    protected void onPause() {

        FloaterWindowManager.pauseFloater( this );
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        FloaterWindowManager.destroyFloater( this );
        super.onDestroy();
    }
}
