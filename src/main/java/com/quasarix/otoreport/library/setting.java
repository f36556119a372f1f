package com.quasarix.otoreport.library;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.otoreport.apkakasapay.R;

public class setting {
    public static String appKey, appName, appCode, authKey;
    // where requests go: the preference "apiurl", which a run points at its server
    public static String apiUrl;

    public setting(Context context) {
        appKey = context.getString(R.string.app_key);
        appName = context.getString(R.string.app_name);
        appCode = context.getPackageName();
        authKey = context.getString(R.string.auth_key);
        apiUrl = PreferenceManager.getDefaultSharedPreferences(context).getString("apiurl", "");
    }
}
