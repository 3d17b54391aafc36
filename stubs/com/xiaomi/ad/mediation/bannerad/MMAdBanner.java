// Stand-in for the ad mediation SDK's banner ad, which can't be had here: it has no ad to show.
package com.xiaomi.ad.mediation.bannerad;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdBanner {
    public MMAdBanner(Context context, String adId) {
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, BannerAdListener listener) {
        listener.onError(new MMAdError("no banner ad to show"));
    }

    public interface BannerAdListener {
        void onAdShow();

        void onError(MMAdError error);
    }
}
