// Stand-in for the game center SDK's sign-in, which can't be had here: it signs in at once.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

public class MiCommplatform {
    private static final MiCommplatform instance = new MiCommplatform();

    public static MiCommplatform getInstance() {
        return instance;
    }

    public void onUserAgreed(Activity activity) {
    }

    public void miLogin(Activity activity, LoginListener listener) {
        listener.onLoginSuccess(new MiAccount());
    }
}
