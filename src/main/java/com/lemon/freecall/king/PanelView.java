/*
 * Custom view that draws the card board and turns touches into game actions on the hosting Main
 * activity. A touch follows one of three paths: while lemon.iBgIndex is -1, fixed screen-fraction
 * hotspots handle login or start-up and open a browser link; when a game is finished, a new-game
 * dialog appears; otherwise the touch selects or drops cards through PutDown. After a move,
 * checkGameResult either performs one automatic move and requests a redraw, or shows the win or
 * no-way dialog. Automatic moves chain through onDraw, which calls checkGameResult again while
 * autoMoving is set.
 */
package com.lemon.freecall.king;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

public class PanelView extends View {
    /**
     * Never assigned in this class; it must be set before checkGameResult or the in-game touch
     * branch runs, since both dereference it.
     */
    Main mainActivity;
    /**
     * Does the drawing in onDraw, and is also reached as Main.instance.panelView.gameBoard to load
     * the background.
     */
    public CardBoardRenderer gameBoard = new CardBoardRenderer();
    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stays true while AutoTo keeps returning true; onDraw reads it to keep the automatic-move
     * chain going.
     */
    boolean autoMoving = false;

    /**
     * The automatic move is tried first, so the win and no-way checks only run once AutoTo reports
     * no move.
     */
    public void checkGameResult() {
        boolean auto = mainActivity.AutoTo();
        if (auto) {
            autoMoving = true;
            mainActivity.playSound(3);
            try {
                // Blocks the calling thread for 100 ms to space out consecutive automatic moves;
                // with the invalidate below, each redraw makes one AutoTo call.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            invalidate();
            return;
        }
        autoMoving = false;
        if (mainActivity.IsSucceed()) {
            mainActivity.playSound(5);
            AlertDialog.Builder dlgGameWon = new AlertDialog.Builder(mainActivity).setTitle("友情提示")
                    .setMessage("恭喜您，通过本关。是否再来一局？")
                    .setPositiveButton("再来一局", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            mainActivity.playSound(1);
                            mainActivity.onGameWon();

                            // Math.random() lies in [0, 1), so the seed runs from 0 to 999999; for
                            // example, 0.4235 gives 423500.
                            int seed = (int) (Math.random() * 1000000);
                            mainActivity.startGame(seed);
                            mainActivity.panelView.invalidate();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mainActivity.playSound(1);
                            mainActivity.onGameWon();
                        }
                    });
            dlgGameWon.show();
        } else if (mainActivity.IsNoWay()) {
            mainActivity.playSound(6);
            AlertDialog.Builder dlgNoWay = new AlertDialog.Builder(mainActivity).setTitle("友情提示")
                    .setMessage("你已经无路可走了！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            mainActivity.playSound(1);
                            mainActivity.onGameLost();
                            mainActivity.resetGame();
                            mainActivity.panelView.invalidate();
                        }
                    })
                    .setNegativeButton("重玩", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mainActivity.playSound(1);
                            mainActivity.onGameLost();
                            // Restarts with currentGameId rather than a fresh seed, so the same
                            // deal is replayed; the positive button calls resetGame instead.
                            mainActivity.startGame(mainActivity.currentGameId);
                            mainActivity.panelView.invalidate();
                        }
                    });
            dlgNoWay.show();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        gameBoard.draw(canvas);
        // checkGameResult invalidates again after each automatic move, so drawing and moving
        // repeat until AutoTo returns false.
        if (autoMoving) {
            checkGameResult();
        }
        super.onDraw(canvas);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Touch position as a fraction of the screen; for example, x = 540 on a 1080-wide screen
        // gives fX = 0.5, inside the 0.4 to 0.6 band below.
        float fX = x / Main.instance.screenWidth;
        float fY = y / Main.instance.screenHeight;
        if ( Main.instance.lemon.iBgIndex == -1) {
            if (fX > 0.4 && fX < 0.6) {
                if (fY > 0.65 && fY < 0.85) {
                    // With an account present, this sets up sound, background and the in-game
                    // buttons; without one, it reports agreement to MiCommplatform and starts
                    // miLogin.
                    if (Main.loginAccount != null) {
                        Main.instance.lemon.LoadVoice();
                        Main.instance.panelView.gameBoard.loadBackground();
                        Main.instance.retryButton.setVisibility(View.VISIBLE);
                        Main.instance.seedInput.setVisibility(View.VISIBLE);
                        Main.instance.menuButton.setVisibility(View.VISIBLE);
                        Main.instance.panelView.invalidate();
                        Main.instance.autoRestart=true;

                        SharedPreferences settings = Main.instance.getSharedPreferences(Main.packageName, 0);
                        boolean privacyAgreed = settings.getBoolean("ysxy", false);
                        // Mediation is initialised only when the stored ysxy flag is true; the
                        // flag reads as false when absent.
                        if (privacyAgreed){

                            Main.instance.initMediation();

                        }
                    } else {

                        MiCommplatform.getInstance().onUserAgreed(Main.instance);
                        MiCommplatform.getInstance().miLogin(Main.instance, Main.instance);
                    }
                }
            }
            // A second, independent hotspot; its height band of 0.54 to 0.58 does not overlap 0.65
            // to 0.85, so one touch fires at most one of the two.
            if (fX > 0.4 && fX < 0.59) {
                if (fY > 0.54 && fY < 0.58) {
                    Uri uri = Uri.parse("https://beian.miit.gov.cn/#/Integrated/recordQuery");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    Main.instance.startActivity(intent);

                }
            }
        } else if (Main.instance.lemon.iBgIndex != -1 && Main.instance.isGameFinished()){
            AlertDialog.Builder dlgNewGame = new AlertDialog.Builder(Main.instance).setTitle(R.string.gameNoWay)
                    .setMessage(R.string.gameNoWayGoOnPlay)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            Main.instance.lemon.Play(1);
                            int seed = (int) (Math.random() * 1000000);
                            Main.instance.startGame(seed);
                            PanelView.this.invalidate();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Main.instance.lemon.Play(1);

                        }
                    });
            dlgNewGame.show();
        }else{
            // Returns early without the invalidate at the end, so a touch with no game running
            // only plays sound 4.
            if (!mainActivity.gameInProgress) {
                mainActivity.playSound(4);
                return super.onTouchEvent(event);
            } else if (mainActivity.HasSelected()) {
                // The y coordinate is scaled by 1.3 before PutDown; for example, y = 500 is passed
                // as 650. A positive result counts as a completed move.
                int result = mainActivity.PutDown((int) x, (int) (y * 1.3));
                if (result > 0) {
                    mainActivity.playSound(3);
                    checkGameResult();
                } else if (mainActivity.CheckMoveListToEmpty()) {
                    // When more than one card is wanted, the player picks list or single card,
                    // passed to DoCheckOverToEmpty as true or false; otherwise a single-card move
                    // runs at once.
                    int m = mainActivity.GetWantMoveCount();

                    if (m > 1) {
                        AlertDialog.Builder dlgChoice = new AlertDialog.Builder(mainActivity).setTitle("友情提示")
                                .setMessage("请问是移动列表还是单张？")
                                .setPositiveButton("列表", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        mainActivity.DoCheckOverToEmpty(true);
                                        mainActivity.panelView.invalidate();
                                        mainActivity.playSound(3);
                                        checkGameResult();
                                    }
                                })
                                .setNegativeButton("单张", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mainActivity.DoCheckOverToEmpty(false);
                                        mainActivity.panelView.invalidate();
                                        mainActivity.playSound(3);
                                        checkGameResult();
                                    }
                                });
                        dlgChoice.show();
                    } else {
                        mainActivity.playSound(3);
                        mainActivity.DoCheckOverToEmpty(false);
                        checkGameResult();

                    }
                } else {
                    int want = mainActivity.GetWantMoveCount();
                    int can = mainActivity.GetCanMoveCount();

                    // When can is positive and want exceeds it, the dialog names both counts, e.g.
                    // want 5 and can 3; when want is within can, nothing further happens here;
                    // when can is 0, the game result is checked instead.
                    if (can > 0) {
                        if (want > can) {
                            mainActivity.playSound(4);
                            AlertDialog.Builder dlgMoveFailed = new AlertDialog.Builder(mainActivity).setTitle("友情提示")
                                    .setMessage("你想要移动" + want + "张" + "，但您只能移动" + can
                                            + "张，移动失败！")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            dlgMoveFailed.show();
                        }
                    } else {
                        checkGameResult();
                    }
                }
            } else {
                // With nothing selected, PutDown uses the same 1.3 scaling; a result of 0 plays
                // sound 2, and any other result checks the game result.
                int result = mainActivity.PutDown((int) x, (int) (y * 1.3));
                if (result == 0) {
                    mainActivity.playSound(2);
                } else

                    checkGameResult();
            }

            // Redraws after every in-game touch that did not return early.
            invalidate();
        }
        // Every branch that reaches here returns the superclass result.
        return super.onTouchEvent(event);
    }

}
