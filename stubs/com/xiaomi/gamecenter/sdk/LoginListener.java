// Stand-in for the game center SDK's sign-in callback, which can't be had here.
package com.xiaomi.gamecenter.sdk;

public interface LoginListener {
    void onLoginSuccess(MiAccount account);

    void onLoginFailed(int code);
}
