package com.lemon.freecall.king;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lemon.publish.LemonManage;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannerad.MMAdBanner;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.gamecenter.sdk.LoginListener;
import com.xiaomi.gamecenter.sdk.MiAccount;

import java.util.Arrays;

/**
 * The board screen and the game. Cards are bytes 1 to 52, card-1 being the image index: rank
 * (card-1)/4+1 (ace 1 to king 13), suit (card-1)%4 (clubs, diamonds, hearts, spades); 0 is no card.
 * Top slots 0 to 3 are the free cells, 4 to 7 the foundations, each holding its top card.
 */
public class Main extends Activity implements LoginListener {
    public static Main instance;
    public static String packageName = "com.lemon.freecall.king";
    public static MiAccount loginAccount;

    public LemonManage lemon;
    public PanelView panelView;
    public int screenWidth;
    public int screenHeight;
    public Button retryButton;
    public Button menuButton;
    public EditText seedInput;
    public boolean autoRestart;
    public boolean ggChecked;
    public boolean gameInProgress;
    public Signature m_playid;
    public Handler delayHandler = new Handler(Looper.getMainLooper());
    public Handler dialogHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // LemonManage.initAssets sends 3 or 4 once the agreement text is in ysxystr.
            if (msg.arg1 == 3 || msg.arg1 == 4) {
                lemon.tv_content.setText(lemon.ysxystr);
            }
        }
    };
    public int currentGameId;

    private ViewGroup bannerContainer;
    private boolean gameFinished;
    /** 8 columns of 20 slots, column c from index c*20, packed from slot 0 and ended by 0. */
    final byte[] cards = new byte[160];
    final byte[] midCards = new byte[8];
    /** The selected card: row 0 the top row, row i+1 slot i of column selX; -1 when none. */
    private int selX = -1;
    private int selY = -1;
    private int wantMoveCount;
    private int canMoveCount;
    private int emptyTarget = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.main);
        panelView = (PanelView) findViewById(R.id.panelView);
        panelView.mainActivity = this;
        retryButton = (Button) findViewById(R.id.retryButton);
        seedInput = (EditText) findViewById(R.id.seedInput);
        menuButton = (Button) findViewById(R.id.menuButton);
        bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);
        lemon = new LemonManage();
        lemon.InitSound();
        lemon.LoadVoice();
        // -1 is the title screen, until its Start loads the stored background.
        lemon.iBgIndex = -1;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        CardBoardRenderer renderer = panelView.gameBoard;
        renderer.main = this;
        renderer.screenWidth = screenWidth;
        renderer.screenHeight = screenHeight;
        // Centres the eight columns, each card drawn at scale of its column's width.
        renderer.originX = (screenWidth - 7 * GetOneCardX() - (int) (GetOneCardX() * renderer.scale)) / 2;
        renderer.bottomOffset = GetOneCardX() / 4;
        startGame((int) (Math.random() * 1000000));
        renderer.refresh();

        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int seed;
                try {
                    seed = Integer.parseInt(seedInput.getText().toString().trim());
                } catch (NumberFormatException e) {
                    seed = currentGameId;
                }
                startGame(seed);
                panelView.invalidate();
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(Main.this, Settings.class), 1);
            }
        });

        if (getSharedPreferences(packageName, 0).getBoolean("ysxy", false)) {
            lemon.alertYszc();
        } else {
            lemon.YinsiShow();
        }
    }

    /**
     * Settings stores its choices in the default preferences; a key it never stored leaves the
     * value as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        lemon.bSoundOpened = prefs.getBoolean("key_options_voice", lemon.bSoundOpened == 1) ? 1 : 0;
        lemon.iViewCardIndex = Integer.parseInt(prefs.getString("key_options_depth_frequency", Integer.toString(lemon.iViewCardIndex)));
        lemon.iBgIndex = Integer.parseInt(prefs.getString("iBgIndex", Integer.toString(lemon.iBgIndex)));
        lemon.SaveVoice();
        panelView.gameBoard.refresh();
        panelView.invalidate();
    }

    @Override
    public void onLoginSuccess(MiAccount account) {
        loginAccount = account;
    }

    @Override
    public void onLoginFailed(int code) {
        Log.v("Main", "login failed " + code);
    }

    public void initMediation() {
        if (MMUApplication.mediationReady) {
            loadBannerAd();
            return;
        }
        MiMoNewSdk.init(this, "YOUR_APP_ID", getString(R.string.app_name),
                new MIMOAdSdkConfig.Builder().setDebug(false).build(), new IMediationConfigInitListener() {
                    @Override
                    public void onSuccess() {
                        delayHandler.post(new Runnable() {
                            public void run() {
                                loadBannerAd();
                            }
                        });
                    }

                    @Override
                    public void onFailed(int i) {
                        System.out.println("mediation config init failed" + i);
                    }
                });
    }

    /**
     * No banner on the first day; CardBoardRenderer leaves room for one when ggChecked.
     */
    public void loadBannerAd() {
        ggChecked = lemon.IsViewGG();
        if (ggChecked) {
            MMAdConfig config = new MMAdConfig();
            config.setBannerContainer(bannerContainer);
            MMAdBanner banner = new MMAdBanner(this, "YOUR_BANNER_AD_ID");
            banner.onCreate();
            banner.load(config, new MMAdBanner.BannerAdListener() {
                @Override
                public void onAdShow() {
                }

                @Override
                public void onError(MMAdError error) {
                    System.out.println("banner" + error.errorMessage);
                }
            });
        }
        panelView.invalidate();
    }

    public void playSound(int sound) {
        lemon.Play(sound);
    }

    /**
     * Deals the deck as shuffled by a linear congruential generator that the number seeds, row by
     * row: 7 cards to each of the first four columns, 6 to the others.
     */
    public void startGame(int seed) {
        Arrays.fill(cards, (byte) 0);
        Arrays.fill(midCards, (byte) 0);
        byte[] deck = new byte[52];
        for (int i = 0; i < 52; i++) deck[i] = (byte) (i + 1);
        int state = seed;
        for (int i = 0, left = 52; i < 52; i++) {
            state = state * 214013 + 2531011;
            int j = ((state >>> 16) & 0x7fff) % left;
            cards[(i % 8) * 20 + i / 8] = deck[j];
            deck[j] = deck[--left];
        }
        selX = selY = -1;
        currentGameId = seed;
        gameInProgress = true;
        gameFinished = false;
        seedInput.setText(Integer.toString(seed));
    }

    public void onGameWon() {
        gameInProgress = false;
        gameFinished = true;
    }

    public void onGameLost() {
        gameInProgress = false;
        gameFinished = true;
    }

    public boolean isGameFinished() {
        return gameFinished;
    }

    /** Clears the table; the deal stays finished until the next startGame. */
    public void resetGame() {
        Arrays.fill(cards, (byte) 0);
        Arrays.fill(midCards, (byte) 0);
        selX = selY = -1;
    }

    public void GetCards(byte[] out) {
        System.arraycopy(cards, 0, out, 0, cards.length);
    }

    public void GetMidCards(byte[] out) {
        System.arraycopy(midCards, 0, out, 0, midCards.length);
    }

    public int GetCardCount(int column) {
        int n = 0;
        while (n < 20 && cards[column * 20 + n] != 0) n++;
        return n;
    }

    public int GetImgIndex(byte card) {
        return card >= 1 && card <= 52 ? card - 1 : -1;
    }

    public int GetOneCardX() {
        return screenWidth / 8;
    }

    public int GetTopHeight() {
        return GetOneCardX() * 7 / 5;
    }

    public int GetOneCardY() {
        return GetTopHeight() / 4;
    }

    public int GetSelX() {
        return selX;
    }

    public int GetSelY() {
        return selY;
    }

    public boolean HasSelected() {
        return selY >= 0;
    }

    public int GetWantMoveCount() {
        return wantMoveCount;
    }

    public int GetCanMoveCount() {
        return canMoveCount;
    }

    public boolean CheckMoveListToEmpty() {
        return emptyTarget >= 0;
    }

    /**
     * Takes the point to what CardBoardRenderer draws there (y comes scaled by 1.3, as PanelView
     * passes it). With nothing selected it selects a free-cell card or a column card that begins
     * an ordered run to the column's end; with a selection it moves there if the rules allow.
     * Returns the cards selected or moved, else 0; a try onto an empty column keeps the selection
     * for DoCheckOverToEmpty.
     */
    public int PutDown(int x, int y) {
        CardBoardRenderer renderer = panelView.gameBoard;
        y = (int) (y / 1.3);
        int column = x < renderer.originX ? -1 : (x - renderer.originX) / GetOneCardX();
        int columnsTop = (int) (GetTopHeight() * renderer.scale) + 2 + renderer.bottomOffset;
        int row = 0;
        if (column >= 0 && column < 8 && y >= columnsTop) {
            row = Math.min((y - columnsTop) / columnStep(column), Math.max(GetCardCount(column) - 1, 0)) + 1;
        }
        emptyTarget = -1;
        if (!HasSelected()) {
            if (column < 0 || column > 7) return 0;
            int run = row == 0 ? (column < 4 && midCards[column] != 0 ? 1 : 0) : GetCardCount(column) - row + 1;
            if (run == 0 || (row > 0 && run > runLength(column))) return 0;
            selX = column;
            selY = row;
            return run;
        }
        byte card = selY == 0 ? midCards[selX] : cards[selX * 20 + selY - 1];
        wantMoveCount = selY == 0 ? 1 : GetCardCount(selX) - selY + 1;
        canMoveCount = 0;
        int moved = 0;
        if (column < 0 || column > 7 || (row > 0 && column == selX && selY > 0)) {
            // off the table, or onto its own column
        } else if (row == 0) {
            canMoveCount = (column < 4 ? midCards[column] == 0 : fitsFoundation(card, midCards[column])) ? 1 : 0;
            if (canMoveCount == 1 && wantMoveCount == 1) {
                midCards[column] = takeSelected(1)[0];
                moved = 1;
            }
        } else if (GetCardCount(column) == 0) {
            emptyTarget = column;
            return 0;
        } else if (fitsOn(card, lastCard(column))) {
            canMoveCount = moveLimit(column);
            if (wantMoveCount <= canMoveCount) moved = putOnColumn(column, wantMoveCount);
        }
        selX = selY = -1;
        return moved;
    }

    /** Moves the selected run (list, as much of it as the limit lets) or one card to the empty column. */
    public void DoCheckOverToEmpty(boolean list) {
        putOnColumn(emptyTarget, list ? Math.min(wantMoveCount, moveLimit(emptyTarget)) : 1);
        emptyTarget = -1;
        selX = selY = -1;
    }

    /**
     * Moves one card home that can safely go there: an ace or two, or a card whose both
     * other-colour foundations have reached one rank below it.
     */
    public boolean AutoTo() {
        for (int source = 0; source < 12; source++) {
            byte card = source < 8 ? lastCard(source) : midCards[source - 8];
            int home = homeFor(card);
            if (card == 0 || home < 0) continue;
            int rank = rank(card);
            boolean red = red(card);
            boolean safe = rank <= 2;
            if (!safe) {
                safe = true;
                for (int suit = 0; suit < 4; suit++) {
                    if ((suit == 1 || suit == 2) != red && foundationRank(suit) < rank - 1) safe = false;
                }
            }
            if (!safe) continue;
            midCards[home] = card;
            if (source < 8) cards[source * 20 + GetCardCount(source) - 1] = 0;
            else midCards[source - 8] = 0;
            if (selY == 0 ? midCards[selX] == 0 : selY > 0 && selY > GetCardCount(selX)) selX = selY = -1;
            return true;
        }
        return false;
    }

    public boolean IsSucceed() {
        int home = 0;
        for (int i = 4; i < 8; i++) home += midCards[i] == 0 ? 0 : rank(midCards[i]);
        return home == 52;
    }

    /**
     * With no free cell and no column empty, only single cards can move: home, or onto another
     * column's last card.
     */
    public boolean IsNoWay() {
        for (int i = 0; i < 8; i++) {
            if ((i < 4 && midCards[i] == 0) || GetCardCount(i) == 0) return false;
        }
        for (int source = 0; source < 12; source++) {
            byte card = source < 8 ? lastCard(source) : midCards[source - 8];
            if (homeFor(card) >= 0) return false;
            for (int target = 0; target < 8; target++) {
                if (target != source && fitsOn(card, lastCard(target))) return false;
            }
        }
        return true;
    }

    /** The column's last card, 0 when it is empty. */
    private byte lastCard(int column) {
        int n = GetCardCount(column);
        return n == 0 ? 0 : cards[column * 20 + n - 1];
    }

    /** The step between stacked cards in a column, as CardBoardRenderer.drawHand spreads them. */
    private int columnStep(int column) {
        CardBoardRenderer renderer = panelView.gameBoard;
        int n = GetCardCount(column);
        int top = GetTopHeight();
        if (n == 0) return GetOneCardY();
        int height = renderer.cardBitmaps[0].getHeight();
        int step = ggChecked
                ? (renderer.screenHeight - renderer.bottomOffset - (int) (height * 0.4) - top - top / 2) / n
                : (renderer.screenHeight - renderer.bottomOffset - (int) (height * 0.6) - top - (top - GetOneCardY())) / n;
        return Math.max(1, Math.min(step, GetOneCardY()));
    }

    /** The number of cards at the column's end that each lie one lower and of the other colour. */
    private int runLength(int column) {
        int n = GetCardCount(column);
        int run = n == 0 ? 0 : 1;
        while (run < n && fitsOn(cards[column * 20 + n - run], cards[column * 20 + n - run - 1])) run++;
        return run;
    }

    /** (empty free cells + 1) x 2^(empty columns other than the target). */
    private int moveLimit(int target) {
        int limit = 1;
        for (int i = 0; i < 4; i++) if (midCards[i] == 0) limit++;
        for (int i = 0; i < 8; i++) if (i != target && GetCardCount(i) == 0) limit *= 2;
        return limit;
    }

    private int putOnColumn(int column, int count) {
        byte[] moving = takeSelected(count);
        int n = GetCardCount(column);
        System.arraycopy(moving, 0, cards, column * 20 + n, count);
        return count;
    }

    /** Removes the last count cards of the selected run (the free-cell card when selY is 0). */
    private byte[] takeSelected(int count) {
        if (selY == 0) {
            byte[] card = {midCards[selX]};
            midCards[selX] = 0;
            return card;
        }
        int n = GetCardCount(selX);
        byte[] moving = Arrays.copyOfRange(cards, selX * 20 + n - count, selX * 20 + n);
        Arrays.fill(cards, selX * 20 + n - count, selX * 20 + n, (byte) 0);
        return moving;
    }

    private int homeFor(byte card) {
        for (int i = 4; i < 8; i++) if (fitsFoundation(card, midCards[i])) return i;
        return -1;
    }

    private boolean fitsFoundation(byte card, byte top) {
        if (card == 0) return false;
        return top == 0 ? rank(card) == 1 : suit(top) == suit(card) && rank(card) == rank(top) + 1;
    }

    private boolean fitsOn(byte card, byte last) {
        return card != 0 && last != 0 && rank(card) == rank(last) - 1 && red(card) != red(last);
    }

    private int foundationRank(int suit) {
        for (int i = 4; i < 8; i++) if (midCards[i] != 0 && suit(midCards[i]) == suit) return rank(midCards[i]);
        return 0;
    }

    private static int rank(byte card) {
        return (card - 1) / 4 + 1;
    }

    private static int suit(byte card) {
        return (card - 1) % 4;
    }

    private static boolean red(byte card) {
        return suit(card) == 1 || suit(card) == 2;
    }
}
