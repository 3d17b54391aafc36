/*
 * Each test builds Main past its title screen, lays cards straight into cards and midCards, then
 * taps through PanelView or calls PutDown directly, and checks the moves, limits, automatic homing
 * and end-of-deal dialogs that follow. The helpers turn a column, slot or top-row cell into the
 * screen point that PutDown maps back to it, so they depend on CardBoardRenderer's originX, scale
 * and bottomOffset. Card values use Main's encoding and are built with card(rank, suit).
 */
package com.lemon.freecall.king;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Suit numbers as Main's suit() returns them; DIAMONDS and HEARTS are the two that red()
     * counts as red.
     */
    static final int CLUBS = 0, DIAMONDS = 1, HEARTS = 2, SPADES = 3;
    Main main;

    @Before
    public void startBoard() {
        Main.loginAccount = new com.xiaomi.gamecenter.sdk.MiAccount();
        // setup() takes the activity through create, start and resume, so onCreate has already
        // dealt a random game and placed the renderer.
        main = Robolectric.buildActivity(Main.class).setup().get();
        touch(main.screenWidth / 2, main.screenHeight * 3 / 4); // the title screen's Start
    }

    /**
     * Inverse of Main's rank and suit: card(1, HEARTS) is 0*4+2+1 = 3, and card(13, SPADES) is
     * 12*4+3+1 = 52.
     */
    static byte card(int rank, int suit) {
        return (byte) ((rank - 1) * 4 + suit + 1);
    }

    /** Lays out the columns given; free cells and foundations empty. */
    void table(byte[]... columns) {
        // resetGame empties every column and top slot first, so columns not passed stay empty;
        // each array must hold at most 20 cards.
        main.resetGame();
        for (int c = 0; c < columns.length; c++) System.arraycopy(columns[c], 0, main.cards, c * 20, columns[c].length);
    }

    void touch(int x, int y) {
        // Only ACTION_DOWN is sent, at raw screen coordinates, so PanelView does its own y scaling
        // before it reaches PutDown.
        main.panelView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    int x(int column) {
        // The +2 keeps the point just inside the column, so (x - originX) / GetOneCardX() in
        // PutDown gives the column back.
        return main.panelView.gameBoard.originX + column * main.GetOneCardX() + 2;
    }

    /** The y of slot i of a column (short columns are stacked a full step apart). */
    int y(int slot) {
        CardBoardRenderer r = main.panelView.gameBoard;
        // Mirrors PutDown's columnsTop; with the step at its full GetOneCardY, (y - columnsTop) /
        // step is the slot, and the +3 margin absorbs what is lost when y*1.3 is rounded down
        // before PutDown divides it again.
        return (int) (main.GetTopHeight() * r.scale) + 2 + r.bottomOffset + slot * main.GetOneCardY() + 3;
    }

    int putOnSlot(int column, int slot) {
        // PutDown divides y by 1.3, so the y passed straight to it is multiplied by 1.3 first.
        return main.PutDown(x(column), (int) (y(slot) * 1.3));
    }

    /** PutDown below a column's last card, which hits the last card. */
    int putOnColumn(int column) {
        // On an empty column the clamp gives row 1, which leads to the empty-column path.
        return main.PutDown(x(column), (int) ((main.screenHeight - 4) * 1.3));
    }

    int putOnTop(int slot) {
        // bottomOffset + 4 lies above columnsTop, so the row is 0 and x(slot) picks free cell 0 to
        // 3 or foundation 4 to 7.
        return main.PutDown(x(slot), (int) ((main.panelView.gameBoard.bottomOffset + 4) * 1.3));
    }

    static void clickLatestDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the click posted before the test checks any state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean fits(byte a, byte b) {
        boolean redA = (a - 1) % 4 == 1 || (a - 1) % 4 == 2, redB = (b - 1) % 4 == 1 || (b - 1) % 4 == 2;
        // The same rule as Main.fitsOn, worked out again from raw values so the test does not rely
        // on the method it checks: a is one rank below b and of the other colour.
        return (a - 1) / 4 == (b - 1) / 4 - 1 && redA != redB;
    }

    /**
     * Native graphics give decoded bitmaps real pixels, so matching pixel (2, 2) against the
     * drawable decoded by name shows which image was loaded.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBoardDrawsBothCardSetsAndEveryBackgroundFromThePinnedIds() {
        CardBoardRenderer renderer = main.panelView.gameBoard;
        String[] backgrounds = {"shizi", "huatao", "bintong", "fojin", "xlhb", "blue", "default_back"};
        String[] suits = {"clubs", "diamonds", "hearts", "spades"};
        // A new renderer whose first refresh is on a stored background, with no title screen before.
        CardBoardRenderer fresh = new CardBoardRenderer();
        fresh.main = main;
        fresh.screenWidth = main.screenWidth;
        fresh.screenHeight = main.screenHeight;
        // Index 3 is fojin in the list above, so the fresh renderer must show bg_fojin.
        main.lemon.iBgIndex = 3;
        fresh.refresh();
        assertEquals(color("bg_fojin"), fresh.backgroundBitmap.getPixel(2, 2));
        // i runs from -1, the title background, to 6; i & 1 alternates the card set, and -1 & 1 is
        // 1, so iViewCardIndex 1 expects the card1_ images and 0 the card2_ ones.
        for (int i = -1; i < 7; i++) {
            main.lemon.iBgIndex = i;
            main.lemon.iViewCardIndex = i & 1;
            renderer.refresh();
            assertEquals(color(i < 0 ? "title_back" : "bg_" + backgrounds[i]), renderer.backgroundBitmap.getPixel(2, 2));
            for (int k = 0; k < 52; k++) {
                // Image index k is card k+1, with suit k % 4 and rank k / 4 + 1, so k = 51 is
                // spades_13.
                String name = String.format("card%d_%s_%02d", (i & 1) == 1 ? 1 : 2, suits[k % 4], k / 4 + 1);
                assertEquals(name, color(name), renderer.cardBitmaps[k].getPixel(2, 2));
            }
        }
    }

    int color(String drawable) {
        return BitmapFactory.decodeResource(main.getResources(), main.getResources().getIdentifier(drawable, "drawable", main.getPackageName())).getPixel(2, 2);
    }

    @Test
    public void tapsSelectAndMoveOnTheBoard() {
        assertEquals(View.VISIBLE, main.retryButton.getVisibility());
        // A fixed number makes the deal, and so the first fitting pair found, the same on every
        // run.
        main.startGame(11982);
        for (int s = 0; s < 8; s++) {
            for (int t = 0; t < 8; t++) {
                byte moving = main.cards[s * 20 + main.GetCardCount(s) - 1];
                int n = main.GetCardCount(t);
                // Every column of a fresh deal holds 6 or 7 cards, so n - 1 is always a real slot.
                if (s == t || !fits(moving, main.cards[t * 20 + n - 1])) continue;
                touch(x(s), main.screenHeight - 4);
                assertTrue(main.HasSelected());
                assertEquals(s, main.GetSelX());
                touch(x(t), main.screenHeight - 4);
                assertFalse(main.HasSelected());
                // The moved card lands in slot n, just past t's old last card.
                assertEquals(moving, main.cards[t * 20 + n]);
                return;
            }
        }
        // Reached only when no column's last card fits on another column's last card.
        throw new AssertionError("the deal has no move between columns");
    }

    @Test
    public void oneNumberGivesOneDeal() {
        byte[] first = new byte[160], again = new byte[160], other = new byte[160];
        main.startGame(617);
        main.GetCards(first);
        main.startGame(618);
        main.GetCards(other);
        main.startGame(617);
        main.GetCards(again);
        // The same number gives the same layout, and a neighbouring number gives a different one.
        assertArrayEquals(first, again);
        assertFalse(Arrays.equals(first, other));
        assertEquals("617", main.seedInput.getText().toString());
        int[] counts = new int[8];
        boolean[] seen = new boolean[53];
        for (int c = 0; c < 8; c++) {
            counts[c] = main.GetCardCount(c);
            for (int i = 0; i < counts[c]; i++) seen[first[c * 20 + i]] = true;
        }
        // 52 cards dealt in turn round 8 columns: 52 = 6*8 + 4, so only the first four columns get
        // a seventh card.
        assertArrayEquals(new int[]{7, 7, 7, 7, 6, 6, 6, 6}, counts);
        // The counts add up to 52, so seeing all 52 values also rules out any duplicate.
        for (int v = 1; v <= 52; v++) assertTrue(seen[v]);
    }

    @Test
    public void freeCellsAndFoundationsTakeWhatTheRulesAllow() {
        table(new byte[]{card(5, SPADES), card(1, HEARTS)}, new byte[]{card(2, HEARTS)}, new byte[]{card(3, CLUBS)});
        // an ace goes to a foundation, then its suit's two; a card not next in rank does not
        assertEquals(1, putOnColumn(0));
        assertEquals(1, putOnTop(4));
        assertEquals(card(1, HEARTS), main.midCards[4]);
        // A failed second tap still clears the selection, so each try starts with a new pick.
        putOnColumn(2);
        assertEquals(0, putOnTop(4));
        assertEquals(1, putOnColumn(1));
        assertEquals(1, putOnTop(4));
        assertEquals(card(2, HEARTS), main.midCards[4]);
        // a free cell takes one card, and no second
        putOnColumn(0);
        assertEquals(1, putOnTop(0));
        putOnColumn(2);
        assertEquals(0, putOnTop(0));
        assertEquals(card(5, SPADES), main.midCards[0]);
        // a free-cell card selects and goes home through an empty foundation only as an ace
        assertEquals(1, putOnTop(0));
        assertEquals(0, putOnTop(5));
    }

    @Test
    public void columnsTakeOneLowerOfTheOtherColour() {
        // The nine of spades takes only one of three candidates: the eight of clubs is the same
        // colour, the seven of diamonds is two lower, and the eight of hearts fits.
        table(new byte[]{card(9, SPADES)}, new byte[]{card(8, CLUBS)}, new byte[]{card(8, HEARTS)}, new byte[]{card(7, DIAMONDS)});
        putOnColumn(1);
        assertEquals(0, putOnColumn(0)); // same colour
        putOnColumn(3);
        assertEquals(0, putOnColumn(0)); // two lower
        putOnColumn(2);
        assertEquals(1, putOnColumn(0));
        // Slot 1 of column 0 is index 0*20 + 1.
        assertEquals(card(8, HEARTS), main.cards[1 + 0 * 20]);
        // a card that does not begin an ordered run to the column's end is not picked up
        table(new byte[]{card(9, SPADES), card(5, HEARTS)});
        // Slot 0 gives row 1 and a run of 2, but the five of hearts does not lie on the nine, so
        // runLength is 1.
        assertEquals(0, putOnSlot(0, 0));
        assertFalse(main.HasSelected());
    }

    @Test
    public void aRunLongerThanTheLimitDoesNotMove() {
        // Column 0 is a four-card run that fits on the ten of hearts in column 1; every other
        // column is filled, so none is empty.
        table(new byte[]{card(9, SPADES), card(8, HEARTS), card(7, CLUBS), card(6, DIAMONDS)}, new byte[]{card(10, HEARTS)},
                new byte[]{card(13, CLUBS)}, new byte[]{card(12, CLUBS)}, new byte[]{card(11, CLUBS)},
                new byte[]{card(10, CLUBS)}, new byte[]{card(13, SPADES)}, new byte[]{card(12, SPADES)});
        main.midCards[0] = card(13, DIAMONDS);
        main.midCards[1] = card(13, HEARTS);
        main.midCards[2] = card(12, DIAMONDS);
        // one free cell empty and no empty column: (1 + 1) x 1 = 2 cards at most
        touch(x(0), y(0));
        touch(x(1), main.screenHeight - 4);
        // The dialog PanelView shows names both counts, 4 wanted and 2 allowed.
        assertEquals("你想要移动4张，但您只能移动2张，移动失败！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(4, main.GetWantMoveCount());
        assertEquals(2, main.GetCanMoveCount());
        assertFalse(main.HasSelected());
        // Nothing moved, and the selection is cleared all the same.
        assertEquals(4, main.GetCardCount(0));
        // three free cells empty: (3 + 1) x 1 = 4
        main.midCards[1] = main.midCards[2] = 0;
        assertEquals(4, putOnSlot(0, 0));
        assertEquals(4, putOnColumn(1));
        assertEquals(5, main.GetCardCount(1));
    }

    @Test
    public void aTryOntoAnEmptyColumnMovesTheListOrOneCard() {
        // Columns 1 and 2 are empty and all four free cells are full, so only empty columns raise
        // the limit.
        table(new byte[]{card(9, SPADES), card(8, HEARTS), card(7, CLUBS)}, new byte[0], new byte[0],
                new byte[]{card(13, CLUBS)}, new byte[]{card(12, CLUBS)}, new byte[]{card(11, CLUBS)},
                new byte[]{card(10, CLUBS)}, new byte[]{card(13, SPADES)});
        for (int i = 0; i < 4; i++) main.midCards[i] = card(13 - i, DIAMONDS);
        assertEquals(3, putOnSlot(0, 0));
        // An empty column does not move anything at once: PutDown returns 0 and keeps the run
        // selected for the choice between the list and one card.
        assertEquals(0, putOnColumn(1));
        assertTrue(main.CheckMoveListToEmpty());
        assertTrue(main.HasSelected());
        // no free cell, one empty column besides the target: 1 x 2 = 2 of the 3
        main.DoCheckOverToEmpty(true);
        // The last two, the eight of hearts and the seven of clubs, moved, and the nine stayed.
        assertEquals(2, main.GetCardCount(1));
        assertEquals(1, main.GetCardCount(0));
        assertFalse(main.HasSelected());

        // Column 1's slot 0 now starts a run of two, which is selected whole.
        putOnSlot(1, 0);
        putOnColumn(2);
        // false moves only the last card, the seven of clubs, into column 2.
        main.DoCheckOverToEmpty(false);
        assertEquals(1, main.GetCardCount(1));
        assertEquals(card(7, CLUBS), main.cards[2 * 20]);
    }

    @Test
    public void autoToMovesOnlySafeCardsHome() {
        // The ace starts in free cell 0, scanned as source 8 after all the columns; the two and
        // three have no home until it lands.
        table(new byte[]{card(3, HEARTS)}, new byte[]{card(2, HEARTS)});
        main.midCards[0] = card(1, HEARTS);
        assertTrue(main.AutoTo()); // the ace from its free cell
        assertTrue(main.AutoTo()); // then the two
        assertEquals(card(2, HEARTS), main.midCards[4]);
        // the three waits while the black aces are not home
        assertFalse(main.AutoTo());
        // Black foundations at rank 2 meet the safety check, since each must reach 3 - 1 = 2.
        main.midCards[5] = card(2, CLUBS);
        main.midCards[6] = card(2, SPADES);
        assertTrue(main.AutoTo());
        assertEquals(card(3, HEARTS), main.midCards[4]);
    }

    @Test
    public void aWonDealAndAStuckDealEndThroughPanelViewsDialogs() {
        // Empty columns and four kings home: the ranks add up to 4 x 13 = 52.
        table();
        for (int suit = 0; suit < 4; suit++) main.midCards[4 + suit] = card(13, suit);
        assertTrue(main.IsSucceed());
        // The test expects the result dialog's positive button to deal again.
        main.panelView.checkGameResult();
        clickLatestDialog();
        assertTrue(main.gameInProgress);
        assertFalse(main.IsSucceed());
        assertNotEquals(0, main.GetCardCount(0));

        // four free cells full, every column's end fits nowhere
        table(new byte[]{card(5, SPADES)}, new byte[]{card(5, CLUBS)}, new byte[]{card(9, SPADES)}, new byte[]{card(9, CLUBS)},
                new byte[]{card(3, SPADES)}, new byte[]{card(3, CLUBS)}, new byte[]{card(11, SPADES)}, new byte[]{card(11, CLUBS)});
        main.midCards[0] = card(13, CLUBS);
        main.midCards[1] = card(13, SPADES);
        main.midCards[2] = card(12, CLUBS);
        main.midCards[3] = card(12, SPADES);
        // Every card here is black, so fitsOn never matches, and with no ace showing, homeFor
        // finds nothing.
        assertTrue(main.IsNoWay());
        main.panelView.checkGameResult();
        clickLatestDialog();
        // After the stuck dialog the deal is finished and the table is cleared.
        assertTrue(main.isGameFinished());
        assertEquals(0, main.GetCardCount(0));
        // the next tap offers a new deal
        touch(x(0), main.screenHeight / 2);
        clickLatestDialog();
        assertFalse(main.isGameFinished());
        assertEquals(7, main.GetCardCount(0));

        // One empty free cell is enough for IsNoWay to report a way before it checks any card.
        main.midCards[0] = 0;
        assertFalse(main.IsNoWay());
    }
}
