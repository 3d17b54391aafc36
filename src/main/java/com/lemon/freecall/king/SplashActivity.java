/*
 * Launch screen that either opens Main at once or shows a splash ad first. When the stored ysxy
 * flag is false, Main opens immediately; otherwise the mediation SDK is initialised, the splash ad
 * loads on the main thread after success, and failure opens Main. Every exit goes through
 * openMainActivity, whose flags stop later callbacks from launching Main again, and a 7-second
 * fallback covers the case where no ad callback arrives.
 */
package com.lemon.freecall.king;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;

public class SplashActivity extends Activity {
    /**
     * Both flags are set together in openMainActivity; ad and init callbacks check mainLaunched,
     * and the fallback checks timeoutPassed.
     */
    public boolean mainLaunched = false;
    public boolean timeoutPassed = false;

    /**
     * Splash ad timeout in milliseconds, taken from the "timeout" intent extra with 1000 as the
     * default, then passed to splashAdTimeOut.
     */
    private int timeoutMillis = 1000;
    private MMAdSplash splashAd;
    private static String splashAdKey = "YOUR_SPLASH_AD_ID";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Intent intent = getIntent();
        timeoutMillis =  intent.getIntExtra("timeout",1000);

        SharedPreferences settings = getSharedPreferences(Main.packageName, 0);
        boolean privacyAgreed = settings.getBoolean("ysxy", false);
        if(privacyAgreed){
            MiMoNewSdk.init(this,
                    "YOUR_APP_ID",
                    getString(R.string.app_name),
                    new MIMOAdSdkConfig.Builder().setDebug(false)
                            .build(), new IMediationConfigInitListener() {
                        @Override
                        public void onSuccess() {
                            System.out.println("mediation config init success");
                            // Set before the ad load is posted; nothing in this class resets it.
                            MMUApplication.mediationReady = true;

                            // loadSplashAd looks up views and passes this activity to the ad, so
                            // it is posted to the main looper rather than run inside the callback.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    loadSplashAd();

                                }
                            });
                        }

                        @Override
                        public void onFailed(int i) {
                            if(!mainLaunched) {
                            openMainActivity();

                            }
                            System.out.println("mediation config init failed"+i);
                        }
                    });
        }else {
            openMainActivity();
        }
    }

    private void openMainActivity(){
        timeoutPassed = true;
        mainLaunched = true;
        Intent intent = new Intent();
        intent.setClass(SplashActivity.this, Main.class);
        startActivity(intent);
        SplashActivity.this.finish();
    }


    private void loadSplashAd(){
        MMAdConfig mmAdConfig = new MMAdConfig();
        mmAdConfig.supportDeeplink = true;
        mmAdConfig.imageHeight = 1920;
        mmAdConfig.imageWidth = 1080;
        mmAdConfig.viewWidth = 1080;
        mmAdConfig.viewHeight = 1920;
        mmAdConfig.splashAdTimeOut = timeoutMillis;
        mmAdConfig.setSplashActivity(this);
        mmAdConfig.setSplashContainer((ViewGroup) findViewById(R.id.splashContainer) );
        // The slogan colour is copied from the pushview background, which must be a ColorDrawable
        // or this cast throws.
        mmAdConfig.sloganColor = ((ColorDrawable)findViewById(R.id.pushview).getBackground()).getColor();


        splashAd = new MMAdSplash(this, splashAdKey);
        // The ad object's onCreate is called before load.
        splashAd.onCreate();

        splashAd.load(mmAdConfig, new MMAdSplash.SplashAdInteractionListener() {
            // Showing or clicking the ad does not leave this screen; only skip, dismiss, error or
            // the fallback open Main.
            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdSkip() {
                System.out.println("开屏");
                if(!mainLaunched) {
                    openMainActivity();
                }
            }

            @Override
            public void onAdDismissed() {
                if(!mainLaunched) {
                    openMainActivity();
                }
            }

            @Override
            public void onError(MMAdError error) {
                System.out.println("开屏"+error.errorMessage);
                if(!mainLaunched) {
                    openMainActivity();
                }
            }
        });


        // Fall back to the main screen if the ad never reports back
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Also runs after the ad has already finished; timeoutPassed, set by
                // openMainActivity, makes it a no-op then. The 7000 ms delay does not depend on
                // timeoutMillis.
                if (!timeoutPassed) {
                    openMainActivity();
                }
            }
        }, 7000);

    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Not calling super keeps the back key from closing the splash screen before Main opens.
     */
    @Override
    public void onBackPressed() {
        //doNothing
    }

}
