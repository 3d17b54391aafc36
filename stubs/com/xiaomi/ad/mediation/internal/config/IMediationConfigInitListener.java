// Stand-in for the ad mediation SDK's init callback, which can't be had here.
package com.xiaomi.ad.mediation.internal.config;

public interface IMediationConfigInitListener {
    void onSuccess();

    void onFailed(int code);
}
