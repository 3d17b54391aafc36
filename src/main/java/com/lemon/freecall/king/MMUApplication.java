/*
 * Application subclass that stores itself in a static field at creation, so getInstance returns
 * it, and prints the stored ysxy flag read from preferences named by Main.packageName.
 */
package com.lemon.freecall.king;

import android.app.Application;
import android.content.SharedPreferences;

public class MMUApplication extends Application{
    private static MMUApplication instance;
    public static MMUApplication getInstance() {
        return instance;
    }

    /**
     * SplashActivity sets this to true once mediation config succeeds; nothing here resets it.
     */
    public static boolean mediationReady;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SharedPreferences settings = getSharedPreferences(Main.packageName, 0);
        boolean privacyAgreed = settings.getBoolean("ysxy", false);
        System.out.println("是否同意隐私协议"+privacyAgreed);
    }
}
