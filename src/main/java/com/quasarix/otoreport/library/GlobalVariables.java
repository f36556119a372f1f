/*
 * Application subclass holding one reference: the activity last passed to setCurrentActivity.
 */
package com.quasarix.otoreport.library;

import android.app.Activity;
import android.app.Application;

public class GlobalVariables extends Application {
    private Activity currentActivity;

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }
}
