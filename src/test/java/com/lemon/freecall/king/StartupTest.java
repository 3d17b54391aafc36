/*
 * Robolectric tests that drive the app's start-up: the consent summary on first run, the agreement
 * text fetched over HTTP or read from a bundled asset, game-center sign-in before the board opens,
 * the splash screen starting the ad SDK, replaying a numbered deal, and settings that are saved
 * and then drawn. Before each test, the static sign-in and mediation flags are cleared and the
 * HTTP proxy points at a port that was just closed, so any fetch fails unless a test repoints the
 * proxy at a MockWebServer. The helpers read the preferences named by Main.packageName, build Main
 * through setup, tap the panel at a fraction of the screen size, and poll until the agreement text
 * arrives.
 */
package com.lemon.freecall.king;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lemon.publish.LemonManage;
import com.xiaomi.gamecenter.sdk.MiAccount;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import permissiondialog.RuleActivity;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Before
    public void noServer() throws IOException {
        // Static fields are not reset by building a new activity, so a sign-in or SDK start from
        // an earlier test would otherwise leak into this one.
        Main.loginAccount = null;
        MMUApplication.mediationReady = false;
        // Port 0 binds any free port, and try-with-resources closes the socket before the test
        // runs, so connections through the proxy on that port are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            proxy(closed.getLocalPort());
        }
    }

    @After
    public void clearProxy() {
        // Cleared so that tests that follow in the same JVM don't inherit a proxy.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** OkHttp reaches the agreement's URL through this local port. */
    static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Main.packageName, 0);
    }

    static Main start() {
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    static void touch(Main main, float fx, float fy) {
        // The tap is a single ACTION_DOWN with downTime and eventTime 0; for example, 0.5 by 0.75
        // on a 480 by 800 screen lands at (240, 600); idle then runs whatever the touch posted to
        // the main looper.
        main.panelView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, main.screenWidth * fx, main.screenHeight * fy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String agreementShown(Main main) throws InterruptedException {
        // Polls at most 250 times, 20 ms apart, or about 5 s in all: sleeping lets a background
        // fetch finish, and idling runs the UI update it posted; on timeout the empty text is
        // returned and the caller's assertion fails.
        for (int i = 0; i < 250 && main.lemon.tv_content.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main.lemon.tv_content.getText().toString();
    }

    @Test
    public void firstRunAsksForConsentAndAgreeingSignsIn() {
        start();
        Dialog summary = ShadowDialog.getLatestDialog();
        assertTrue(summary.isShowing());
        assertEquals("用户协议和隐私政策概要", ((TextView) summary.findViewById(R.id.tv_title)).getText().toString());
        // tv_tongyi is the agree button; with the stub sign-in succeeding at once, the account is
        // set before performClick returns.
        summary.findViewById(R.id.tv_tongyi).performClick();
        // The default of false means a true result proves the value was written, not merely
        // missing.
        assertTrue(prefs().getBoolean("ysxy", false));
        assertNotNull(Main.loginAccount);
        assertFalse(summary.isShowing());
    }

    @Test
    public void disagreeingStoresRefusalAndFinishesMain() {
        Main main = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle).performClick();
        // The default of true here means false can only come from a stored refusal.
        assertFalse(prefs().getBoolean("ysxy", true));
        assertTrue(main.isFinishing());
    }

    @Test
    public void summaryLinksOpenTheAgreementAndThePolicy() {
        Main main = start();
        TextView notice = ShadowDialog.getLatestDialog().findViewById(R.id.tv_notice);
        Spanned text = (Spanned) notice.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[][] pages = {{"用户协议", "muserRules.html"}, {"隐私政策", "privateRulefreecell.html"}};
        for (ClickableSpan link : links) {
            // The span that starts at the first "《" is taken to be the agreement and the other the
            // policy, so the test doesn't depend on the order in which getSpans returns them.
            String[] page = pages[text.getSpanStart(link) == text.toString().indexOf("《") ? 0 : 1];
            link.onClick(notice);
            // getNextStartedActivity removes the intent it returns, so each pass through the loop
            // sees only the activity that its own click started.
            Intent opened = shadowOf(main).getNextStartedActivity();
            RuleActivity rule = Robolectric.buildActivity(RuleActivity.class, opened).setup().get();
            assertEquals(page[0], rule.getTitle().toString());
            // The WebView is expected to be the first child of the content frame.
            WebView web = (WebView) ((ViewGroup) rule.findViewById(android.R.id.content)).getChildAt(0);
            assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(page[1]));
        }
    }

    @Test
    public void consentingUserSeesTheBundledAgreementWhenTheServerCannotBeReached() throws Exception {
        // commit writes synchronously, so consent is already stored when Main is created.
        prefs().edit().putBoolean("ysxy", true).commit();
        Main main = start();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The proxy still points at the closed port, so the fetch fails and the text must equal
        // the UserProtocol.txt asset.
        assertEquals(LemonManage.getString(main.getAssets().open("UserProtocol.txt")), agreementShown(main));
    }

    @Test
    public void consentingUserSeesTheServersAgreement() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("服务器上的协议"));
            server.start();
            proxy(server.getPort());
            prefs().edit().putBoolean("ysxy", true).commit();
            Main main = start();
            assertEquals("服务器上的协议", agreementShown(main));
            // The request line holds the absolute URL because the request went through the proxy.
            assertEquals("GET http://www.publisher.example/update/Protocolm/Protocolfreecell.txt HTTP/1.1", server.takeRequest().getRequestLine());
        }
    }

    @Test
    public void titleStartSignsInFirstThenOpensTheBoardAndTheAds() {
        prefs().edit().putBoolean("ysxy", true).putInt("FirstYear", 2020).putInt("FirstMonth", 1).putInt("FirstDay", 1)
                .putInt("iBgIndex", 5).commit();
        Main main = start();
        // With no account yet, the first tap at the centre, three quarters of the way down, only
        // signs in: the background index stays at -1 and retry stays hidden.
        touch(main, 0.5f, 0.75f);
        assertNotNull(Main.loginAccount);
        assertEquals(-1, main.lemon.iBgIndex);
        assertEquals(View.INVISIBLE, main.retryButton.getVisibility());

        // The second tap opens the board and restores the stored background index of 5.
        touch(main, 0.5f, 0.75f);
        assertEquals(5, main.lemon.iBgIndex);
        assertEquals(View.VISIBLE, main.retryButton.getVisibility());
        assertEquals(View.VISIBLE, main.seedInput.getVisibility());
        assertEquals(View.VISIBLE, main.menuButton.getVisibility());
        assertTrue(main.ggChecked); // the ad SDK started and a banner was asked for
    }

    @Test
    public void splashWithConsentRunsTheAdSdkAndOpensMainOnce() {
        prefs().edit().putBoolean("ysxy", true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The stub's init calls onSuccess at once; idling runs anything that success posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MMUApplication.mediationReady);
        assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Advancing the clock by 8 seconds lets any delayed task run; a null next activity shows
        // Main was not started a second time.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithoutConsentOpensMainAtOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(MMUApplication.mediationReady);
        assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void retryStartsTheNumberedDealOrReplaysTheCurrentOne() {
        Main main = start();
        main.seedInput.setText("1234");
        main.retryButton.performClick();
        assertEquals(1234, main.currentGameId);
        // Copied because cards is overwritten further down.
        byte[] deal = main.cards.clone();
        main.AutoTo();
        // The deal is altered so that the replay has to rebuild it rather than leave the array as
        // it is.
        main.cards[0] = 0;
        // An empty seed field makes retry replay the current game and write its number back into
        // the field.
        main.seedInput.setText("");
        main.retryButton.performClick();
        assertEquals(1234, main.currentGameId);
        assertEquals("1234", main.seedInput.getText().toString());
        assertTrue(java.util.Arrays.equals(deal, main.cards));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingsRoundTripIsSavedAndDrawn() {
        // With an account already set, the first tap opens the board instead of signing in.
        Main.loginAccount = new MiAccount();
        Main main = start();
        touch(main, 0.5f, 0.75f);
        main.menuButton.performClick();
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        Settings settings = Robolectric.buildActivity(Settings.class, opened).setup().get();
        CheckBoxPreference sound = (CheckBoxPreference) settings.findPreference("key_options_voice");
        // Mirrors the checkbox itself: the value is set only if the listener accepts it.
        if (sound.getOnPreferenceChangeListener().onPreferenceChange(sound, false)) sound.setChecked(false);
        choose(settings, "key_options_depth_frequency", "1");
        ListPreference background = choose(settings, "iBgIndex", "3");
        assertEquals("佛金", background.getSummary().toString());
        settings.finish();
        // The result is cancelled, yet the saved values below are still expected to show up in the
        // drawn board.
        shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);

        // Each default differs from the expected value, so a missing key fails the assertion.
        assertEquals(0, prefs().getInt("SoundOpened", 1));
        assertEquals(1, prefs().getInt("iViewCardIndex", 0));
        assertEquals(3, prefs().getInt("iBgIndex", 0));
        Bitmap screen = Bitmap.createBitmap(main.screenWidth, main.screenHeight, Bitmap.Config.ARGB_8888);
        main.panelView.draw(new Canvas(screen));
        // Compares the pixel at x 1, halfway down the screen, with the background drawable's
        // reference pixel, which assumes the background is a flat colour there.
        assertEquals(color(main, "bg_fojin"), screen.getPixel(1, main.screenHeight / 2));
        int card = main.GetImgIndex(main.cards[0]);
        String[] suits = {"clubs", "diamonds", "hearts", "spades"};
        // For example, index 13 gives suits[13 % 4] = "diamonds" and 13 / 4 + 1 = 4, so the name
        // is "card1_diamonds_04".
        String name = String.format("card1_%s_%02d", suits[card % 4], card / 4 + 1);
        CardBoardRenderer renderer = main.panelView.gameBoard;
        // Top edge of the first card in screen pixels; the sample point is then taken 4 pixels in
        // from its corner.
        int top = (int) (main.GetTopHeight() * renderer.scale) + 2 + renderer.bottomOffset;
        assertEquals(color(main, name), screen.getPixel(renderer.originX + 4, top + 4));
    }

    /** As the list's dialog does: asks the change listener, then stores the value. */
    static ListPreference choose(Settings settings, String key, String value) {
        ListPreference list = (ListPreference) settings.findPreference(key);
        // The listener may refuse the value, in which case the stored value is left as it was.
        if (list.getOnPreferenceChangeListener().onPreferenceChange(list, value)) list.setValue(value);
        return list;
    }

    static int color(Main main, String drawable) {
        // The reference colour is the pixel at (2, 2) of the decoded drawable, looked up by name.
        return BitmapFactory.decodeResource(main.getResources(), main.getResources().getIdentifier(drawable, "drawable", main.getPackageName())).getPixel(2, 2);
    }
}
