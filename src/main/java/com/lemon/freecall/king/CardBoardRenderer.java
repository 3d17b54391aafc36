/*
 * Draws a card-game board onto an Android Canvas: a scaled background, eight hand columns of
 * overlapping cards, a row of eight middle slots and a game number. Sizes and card bytes are
 * pulled from the Main object by loadState, which draw repeats on every frame so the picture
 * follows Main's current state. refresh must run after main and the screen fields are set: it
 * reads state, loads the background, loads one of two 52-image card sets and scales them. Card
 * bytes become bitmap slots through Main.GetImgIndex, and at most one card, picked by selX and
 * selY, is drawn blended over a highlight image.
 */
package com.lemon.freecall.king;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Holds the decoded bitmaps and a copy of the card layout, and redraws the whole board on each
 * draw call.
 */
public class CardBoardRenderer
{
    /**
     * Stride between columns in handCards.
     */
    final int maxCardsPerColumn = 20;
    /**
     * A zero byte ends a hand column in drawHand and marks an empty middle slot in drawMidCards.
     */
    final byte  emptyValue  = 0;
    final int cardBackValue   = 104;
    final int cardMaxValue  = 145;

    /**
     * Factor applied to card width and height when drawing; columns are still spaced a full
     * cardWidth apart, so with 0.7 and cardWidth 100 each card is 70 wide with a 30 pixel gap.
     */
    public float scale=0.7f;
    public Paint paint=new Paint();

    /**
     * cardWidth, cardHeight, topHeight and the selection come from main in loadState; cardHeight
     * is the largest vertical step between stacked cards.
     */
    private int cardWidth;
    private int cardHeight;
    private int topHeight;
    /**
     * selX is the selected column; selY is 0 for the middle row, otherwise the 1-based row within
     * that column.
     */
    private int selX;
    private int selY;

    /**
     * 8 columns of maxCardsPerColumn slots, stored column by column; a zero byte marks the end of a
     * column.
     */
    byte handCards[]=new byte[8*maxCardsPerColumn];
    /**
     * One byte per column for the middle row, refilled from main by loadState.
     */
    byte midCards[]=new byte[8];

    /**
     * Must be set before refresh or draw, since loadState and the card loaders call through it.
     */
    public Main main;
    public int originX;
    /**
     * Vertical start of the middle row; hand columns start below it.
     */
    public int bottomOffset;
    public int screenWidth;
    public int screenHeight;

    /**
     * 52 slots, one per card image, filled by loadCardSet1 or loadCardSet2 and indexed by the
     * value GetImgIndex returns.
     */
    Bitmap[] cardBitmaps;
    Bitmap selectBitmap;
    Bitmap shadowBitmap;
    Bitmap backgroundBitmap;

    public Bitmap iconBitmap;

    public CardBoardRenderer()
    {
        cardBitmaps=new Bitmap[52];
    }

    /**
     * Copies sizes, selection and both card arrays from main, so drawing works on the values
     * current at that moment.
     */
    private void loadState()
    {
        cardWidth=main.GetOneCardX();
        cardHeight=main.GetOneCardY();
        topHeight=main.GetTopHeight();
        selX=main.GetSelX();
        selY=main.GetSelY();
        main.GetCards(handCards);
        main.GetMidCards(midCards);
    }

    /**
     * Uses cardWidth and topHeight, so loadState and a card-set loader must run first; each slot
     * is replaced by its scaled copy.
     */
    public void scaleBitmaps()
    {
        for(int i=0;i<52;i++)
        {
            cardBitmaps[i]=Bitmap.createScaledBitmap(cardBitmaps[i], cardWidth, topHeight-2, true);
        }
        selectBitmap=Bitmap.createScaledBitmap(selectBitmap, cardWidth, topHeight-2, true);
    }

    /**
     * Column-major lookup: column 2, row 3 reads handCards[2*20+3], which is handCards[43].
     */
    byte getCard(int x_index,int y_index)
    {
        return(handCards[x_index*maxCardsPerColumn+y_index]);
    }

    public void loadCardSet1()
    {
        // Each slot is decoded from a fixed resource id; the slot order must match the indexes
        // GetImgIndex produces.
        cardBitmaps[0]=BitmapFactory.decodeResource(main.getResources(), 2131231374);
        cardBitmaps[1]=BitmapFactory.decodeResource(main.getResources(), 2131231361);
        cardBitmaps[2]=BitmapFactory.decodeResource(main.getResources(), 2131231335);
        cardBitmaps[3]=BitmapFactory.decodeResource(main.getResources(), 2131231348);
        cardBitmaps[4]=BitmapFactory.decodeResource(main.getResources(), 2131231375);
        cardBitmaps[5]=BitmapFactory.decodeResource(main.getResources(), 2131231362);
        cardBitmaps[6]=BitmapFactory.decodeResource(main.getResources(), 2131231336);
        cardBitmaps[7]=BitmapFactory.decodeResource(main.getResources(), 2131231349);
        cardBitmaps[8]=BitmapFactory.decodeResource(main.getResources(), 2131231376);
        cardBitmaps[9]=BitmapFactory.decodeResource(main.getResources(), 2131231363);
        cardBitmaps[10]=BitmapFactory.decodeResource(main.getResources(), 2131231337);
        cardBitmaps[11]=BitmapFactory.decodeResource(main.getResources(), 2131231350);
        cardBitmaps[12]=BitmapFactory.decodeResource(main.getResources(), 2131231377);
        cardBitmaps[13]=BitmapFactory.decodeResource(main.getResources(), 2131231364);
        cardBitmaps[14]=BitmapFactory.decodeResource(main.getResources(), 2131231338);
        cardBitmaps[15]=BitmapFactory.decodeResource(main.getResources(), 2131231351);
        cardBitmaps[16]=BitmapFactory.decodeResource(main.getResources(), 2131231378);
        cardBitmaps[17]=BitmapFactory.decodeResource(main.getResources(), 2131231365);
        cardBitmaps[18]=BitmapFactory.decodeResource(main.getResources(), 2131231339);
        cardBitmaps[19]=BitmapFactory.decodeResource(main.getResources(), 2131231352);
        cardBitmaps[20]=BitmapFactory.decodeResource(main.getResources(), 2131231379);
        cardBitmaps[21]=BitmapFactory.decodeResource(main.getResources(), 2131231366);
        cardBitmaps[22]=BitmapFactory.decodeResource(main.getResources(), 2131231340);
        cardBitmaps[23]=BitmapFactory.decodeResource(main.getResources(), 2131231353);
        cardBitmaps[24]=BitmapFactory.decodeResource(main.getResources(), 2131231380);
        cardBitmaps[25]=BitmapFactory.decodeResource(main.getResources(), 2131231367);
        cardBitmaps[26]=BitmapFactory.decodeResource(main.getResources(), 2131231341);
        cardBitmaps[27]=BitmapFactory.decodeResource(main.getResources(), 2131231354);
        cardBitmaps[28]=BitmapFactory.decodeResource(main.getResources(), 2131231381);
        cardBitmaps[29]=BitmapFactory.decodeResource(main.getResources(), 2131231368);
        cardBitmaps[30]=BitmapFactory.decodeResource(main.getResources(), 2131231342);
        cardBitmaps[31]=BitmapFactory.decodeResource(main.getResources(), 2131231355);
        cardBitmaps[32]=BitmapFactory.decodeResource(main.getResources(), 2131231370);
        cardBitmaps[33]=BitmapFactory.decodeResource(main.getResources(), 2131231357);
        cardBitmaps[34]=BitmapFactory.decodeResource(main.getResources(), 2131231331);
        cardBitmaps[35]=BitmapFactory.decodeResource(main.getResources(), 2131231344);
        cardBitmaps[36]=BitmapFactory.decodeResource(main.getResources(), 2131231371);
        cardBitmaps[37]=BitmapFactory.decodeResource(main.getResources(), 2131231358);
        cardBitmaps[38]=BitmapFactory.decodeResource(main.getResources(), 2131231332);
        cardBitmaps[39]=BitmapFactory.decodeResource(main.getResources(), 2131231345);
        cardBitmaps[40]=BitmapFactory.decodeResource(main.getResources(), 2131231372);
        cardBitmaps[41]=BitmapFactory.decodeResource(main.getResources(), 2131231359);
        cardBitmaps[42]=BitmapFactory.decodeResource(main.getResources(), 2131231333);
        cardBitmaps[43]=BitmapFactory.decodeResource(main.getResources(), 2131231346);
        cardBitmaps[44]=BitmapFactory.decodeResource(main.getResources(), 2131231373);
        cardBitmaps[45]=BitmapFactory.decodeResource(main.getResources(), 2131231360);
        cardBitmaps[46]=BitmapFactory.decodeResource(main.getResources(), 2131231334);
        cardBitmaps[47]=BitmapFactory.decodeResource(main.getResources(), 2131231347);
        cardBitmaps[48]=BitmapFactory.decodeResource(main.getResources(), 2131231369);
        cardBitmaps[49]=BitmapFactory.decodeResource(main.getResources(), 2131231356);
        cardBitmaps[50]=BitmapFactory.decodeResource(main.getResources(), 2131231330);
        cardBitmaps[51]=BitmapFactory.decodeResource(main.getResources(), 2131231343);
        // The highlight and shadow images are the same in both card sets.
        selectBitmap=BitmapFactory.decodeResource(main.getResources(), 2131230825);
        shadowBitmap=BitmapFactory.decodeResource(main.getResources(), 2131230827);
    }

    /**
     * Picks the background from lemon.iBgIndex, loading the icon only for -1, then stretches the
     * result to the full screen.
     */
    public void loadBackground()
    {
        // Any index other than 1 to 6 or -1 falls through to the default background.
        switch(Main.instance.lemon.iBgIndex)
        {
            case 1:
                backgroundBitmap=BitmapFactory.decodeResource(Main.instance.getResources(), 2131230817);
                break;
            case 2:
                backgroundBitmap=BitmapFactory.decodeResource(Main.instance.getResources(), 2131230818);
                break;
            case 3:
                backgroundBitmap=BitmapFactory.decodeResource(Main.instance.getResources(), 2131230819);
                break;
            case 4:
                backgroundBitmap=BitmapFactory.decodeResource(Main.instance.getResources(), 2131230820);
                break;
            case 5:
                backgroundBitmap=BitmapFactory.decodeResource(Main.instance.getResources(), 2131230821);
                break;
            case 6:
                backgroundBitmap=BitmapFactory.decodeResource(Main.instance.getResources(), 2131230822);
                break;
            case -1:
                backgroundBitmap=BitmapFactory.decodeResource(Main.instance.getResources(), 2131231183);
                // The icon width is half a card; with cardWidth 100 the left-to-right integer math
                // gives 50 by 50*1153/804, which is 71.
                iconBitmap=BitmapFactory.decodeResource(Main.instance.getResources(), 2131231182);
                // keeps the icon's 804x1153 aspect ratio
                iconBitmap=Bitmap.createScaledBitmap(iconBitmap, cardWidth/2, cardWidth/2*1153/804, true);
                break;
            default:
                backgroundBitmap=BitmapFactory.decodeResource(Main.instance.getResources(), 2131230816);
        }
        // Needs screenWidth and screenHeight set beforehand; the bitmap is not cropped, so its
        // aspect ratio changes to match the screen.
        backgroundBitmap=Bitmap.createScaledBitmap(backgroundBitmap, screenWidth, screenHeight, true);
    }

    /**
     * Order matters: loadState supplies the sizes used by loadBackground and scaleBitmaps, and
     * scaleBitmaps needs the card set just loaded.
     */
    public void refresh()
    {
        loadState();
        loadBackground();
        // iViewCardIndex 1 chooses the first image set; every other value chooses the second.
        if(Main.instance.lemon.iViewCardIndex==1) loadCardSet1();
        else loadCardSet2();
        scaleBitmaps();
    }

    /**
     * Same slot layout as loadCardSet1, using the second set of images.
     */
    public void loadCardSet2()
    {
        cardBitmaps[0]=BitmapFactory.decodeResource(main.getResources(), 2131230932);
        cardBitmaps[1]=BitmapFactory.decodeResource(main.getResources(), 2131230919);
        cardBitmaps[2]=BitmapFactory.decodeResource(main.getResources(), 2131230893);
        cardBitmaps[3]=BitmapFactory.decodeResource(main.getResources(), 2131230906);
        cardBitmaps[4]=BitmapFactory.decodeResource(main.getResources(), 2131230933);
        cardBitmaps[5]=BitmapFactory.decodeResource(main.getResources(), 2131230920);
        cardBitmaps[6]=BitmapFactory.decodeResource(main.getResources(), 2131230894);
        cardBitmaps[7]=BitmapFactory.decodeResource(main.getResources(), 2131230907);
        cardBitmaps[8]=BitmapFactory.decodeResource(main.getResources(), 2131230934);
        cardBitmaps[9]=BitmapFactory.decodeResource(main.getResources(), 2131230921);
        cardBitmaps[10]=BitmapFactory.decodeResource(main.getResources(), 2131230895);
        cardBitmaps[11]=BitmapFactory.decodeResource(main.getResources(), 2131230908);
        cardBitmaps[12]=BitmapFactory.decodeResource(main.getResources(), 2131230935);
        cardBitmaps[13]=BitmapFactory.decodeResource(main.getResources(), 2131230922);
        cardBitmaps[14]=BitmapFactory.decodeResource(main.getResources(), 2131230896);
        cardBitmaps[15]=BitmapFactory.decodeResource(main.getResources(), 2131230909);
        cardBitmaps[16]=BitmapFactory.decodeResource(main.getResources(), 2131230936);
        cardBitmaps[17]=BitmapFactory.decodeResource(main.getResources(), 2131230923);
        cardBitmaps[18]=BitmapFactory.decodeResource(main.getResources(), 2131230897);
        cardBitmaps[19]=BitmapFactory.decodeResource(main.getResources(), 2131230910);
        cardBitmaps[20]=BitmapFactory.decodeResource(main.getResources(), 2131230937);
        cardBitmaps[21]=BitmapFactory.decodeResource(main.getResources(), 2131230924);
        cardBitmaps[22]=BitmapFactory.decodeResource(main.getResources(), 2131230898);
        cardBitmaps[23]=BitmapFactory.decodeResource(main.getResources(), 2131230911);
        cardBitmaps[24]=BitmapFactory.decodeResource(main.getResources(), 2131230938);
        cardBitmaps[25]=BitmapFactory.decodeResource(main.getResources(), 2131230925);
        cardBitmaps[26]=BitmapFactory.decodeResource(main.getResources(), 2131230899);
        cardBitmaps[27]=BitmapFactory.decodeResource(main.getResources(), 2131230912);
        cardBitmaps[28]=BitmapFactory.decodeResource(main.getResources(), 2131230939);
        cardBitmaps[29]=BitmapFactory.decodeResource(main.getResources(), 2131230926);
        cardBitmaps[30]=BitmapFactory.decodeResource(main.getResources(), 2131230900);
        cardBitmaps[31]=BitmapFactory.decodeResource(main.getResources(), 2131230913);
        cardBitmaps[32]=BitmapFactory.decodeResource(main.getResources(), 2131230928);
        cardBitmaps[33]=BitmapFactory.decodeResource(main.getResources(), 2131230915);
        cardBitmaps[34]=BitmapFactory.decodeResource(main.getResources(), 2131230889);
        cardBitmaps[35]=BitmapFactory.decodeResource(main.getResources(), 2131230902);
        cardBitmaps[36]=BitmapFactory.decodeResource(main.getResources(), 2131230929);
        cardBitmaps[37]=BitmapFactory.decodeResource(main.getResources(), 2131230916);
        cardBitmaps[38]=BitmapFactory.decodeResource(main.getResources(), 2131230890);
        cardBitmaps[39]=BitmapFactory.decodeResource(main.getResources(), 2131230903);
        cardBitmaps[40]=BitmapFactory.decodeResource(main.getResources(), 2131230930);
        cardBitmaps[41]=BitmapFactory.decodeResource(main.getResources(), 2131230917);
        cardBitmaps[42]=BitmapFactory.decodeResource(main.getResources(), 2131230891);
        cardBitmaps[43]=BitmapFactory.decodeResource(main.getResources(), 2131230904);
        cardBitmaps[44]=BitmapFactory.decodeResource(main.getResources(), 2131230931);
        cardBitmaps[45]=BitmapFactory.decodeResource(main.getResources(), 2131230918);
        cardBitmaps[46]=BitmapFactory.decodeResource(main.getResources(), 2131230892);
        cardBitmaps[47]=BitmapFactory.decodeResource(main.getResources(), 2131230905);
        cardBitmaps[48]=BitmapFactory.decodeResource(main.getResources(), 2131230927);
        cardBitmaps[49]=BitmapFactory.decodeResource(main.getResources(), 2131230914);
        cardBitmaps[50]=BitmapFactory.decodeResource(main.getResources(), 2131230888);
        cardBitmaps[51]=BitmapFactory.decodeResource(main.getResources(), 2131230901);
        selectBitmap=BitmapFactory.decodeResource(main.getResources(), 2131230825);
        shadowBitmap=BitmapFactory.decodeResource(main.getResources(), 2131230827);
    }

    /**
     * Redraws everything from scratch each call; nothing is cached between frames except the
     * bitmaps.
     */
    public void draw(Canvas canvas)
    {
        // With iBgIndex -1 only the background and icon are drawn, and iconBitmap exists only if
        // loadBackground ran with that index.
        if(Main.instance.lemon.iBgIndex!=-1)
        {
            loadState();
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
            for(int i=0;i<8;i++)
            {
                drawHand(canvas, i);
            }
            drawMidCards(canvas);
            drawCardCount(canvas);
        }
        else
        {
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
            // The icon is placed at 75 percent of the board width and 5 percent of its height,
            // read through panelView.gameBoard rather than this object.
            canvas.drawBitmap(iconBitmap, (float)(Main.instance.panelView.gameBoard.screenWidth*0.75), (float)(Main.instance.panelView.gameBoard.screenHeight*0.05), null);
        }
    }

    public void drawCard(Canvas canvas, int imgIndex, int x,int y)
    {
        // Cards sit one pixel below the given y.
        canvas.drawBitmap(cardBitmaps[imgIndex], x, y+1,null);
    }

    /**
     * Draws one column from the top down, stopping at the first empty byte or unknown card.
     */
    void drawHand(Canvas canvas, int x_coord)
    {
        int cardNumber=main.GetCardCount(x_coord);
        // Without cards the step stays at cardHeight, though no card is then drawn.
        int yOffset=cardHeight;//默认为cardHeight
        if(cardNumber>0)
        {
            // Spreads the column over the height left after bottomOffset, part of a card image and
            // the top margins; with screenHeight 1000, bottomOffset 100, image height 150,
            // topHeight 160, cardHeight 40 and 10 cards, the unchecked branch gives
            // (1000-100-90-160-120)/10, which is 53.
            if(Main.instance.ggChecked) yOffset=(screenHeight-bottomOffset-(int)(cardBitmaps[0].getHeight()*0.4)-topHeight-topHeight/2)/cardNumber;
            else yOffset=(screenHeight-bottomOffset-(int)(cardBitmaps[0].getHeight()*0.6)-topHeight-(topHeight-cardHeight))/cardNumber;
            // The step is capped at cardHeight, so 53 becomes 40 and short columns do not spread
            // out.
            if(yOffset>cardHeight) yOffset=cardHeight;
        }
        for(int i=0; i< maxCardsPerColumn;i++)
        {
            if(getCard(x_coord, i)==emptyValue) break;
            int imgIndex=main.GetImgIndex(getCard(x_coord, i));
            // An unmapped byte ends the column here, while drawMidCards only skips that slot.
            if(imgIndex==-1) break;
            int x,y;
            x=originX+x_coord*cardWidth;
            // With topHeight 160, scale 0.7 and bottomOffset 100, row 0 starts at 112+2+100, which
            // is 214, and row 1 at 254 when the step is 40.
            y=(int)(topHeight*scale)+2+ bottomOffset+i*yOffset;
            // The highlight and the card are rescaled to the drawing size on every pass, replacing
            // the stored bitmaps.
            selectBitmap=Bitmap.createScaledBitmap(selectBitmap, (int)(cardWidth*scale), (int)((topHeight-2)*scale), true);
            cardBitmaps[imgIndex]=Bitmap.createScaledBitmap(cardBitmaps[imgIndex], (int)(cardWidth*scale), (int)((topHeight-2)*scale), true);
            // selY is compared minus one because selY 0 means the middle row.
            if (x_coord == selX && i == selY - 1)
            {
                drawSelectedCard(canvas, imgIndex, x, y);
            } else
            {
                drawCard(canvas, imgIndex, x, y);
            }
        }
    }

    /**
     * Draws the game number as outlined text near the bottom right.
     */
    public void drawCardCount(Canvas canvas)
    {
        paint.setStrokeWidth(2);
        paint.setColor(-32768);
        paint.setStyle(Paint.Style.STROKE);
        // Nothing is drawn while currentGameId is 0.
        if(Main.instance.currentGameId!=0)
        {
            Rect bounds=new Rect();
            // The label is a string resource followed by the game number.
            String text=Main.instance.getString(2131755329)+Integer.toString(Main.instance.currentGameId);
            // Text size follows card width, so cardWidth 100 gives 25.
            paint.setTextSize(cardWidth/4);
            paint.getTextBounds(text, 0, text.length(), bounds);
            // The text's right edge lands 152 pixels from the screen's right side, with its
            // baseline 2 pixels above the bottom.
            canvas.drawText(text, screenWidth - (bounds.right - bounds.left + 2) - 150, screenHeight - 2, paint);
        }
    }

    /**
     * Draws the highlight, then the card over it with multiply blending so the highlight tints the
     * card.
     */
    public void drawSelectedCard(Canvas canvas, int imgIndex, int x, int y)
    {
        Paint paint=new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(selectBitmap, x, y+1,null);
        // Only the card uses this local paint; the highlight is drawn with a null paint.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        canvas.drawBitmap(cardBitmaps[imgIndex], x, y+1,paint);
    }

    /**
     * Draws eight middle slots across the board at bottomOffset, each with a faint shadow whether
     * or not it holds a card.
     */
    void drawMidCards(Canvas canvas)
    {
        int x,y;
        int xOffset=cardWidth;
        // The shadow is rescaled to the drawing size on every call.
        shadowBitmap=Bitmap.createScaledBitmap(shadowBitmap, (int)(cardWidth*scale), (int)((topHeight-2)*scale), true);
        Paint paint=new Paint();
        for(int i=0;i<8;i++)
        {
            x=originX+ i*xOffset;
            y=bottomOffset+1;
            // Alpha 90 of 255 keeps the placeholder faint.
            paint.setAlpha(90);
            canvas.drawBitmap(shadowBitmap, x, y+1,paint);
            // An empty slot keeps only its shadow.
            if(midCards[i]==emptyValue) continue;
            int imgIndex=main.GetImgIndex(midCards[i]);
            if(imgIndex==-1) continue;
            cardBitmaps[imgIndex]=Bitmap.createScaledBitmap(cardBitmaps[imgIndex], (int)(cardWidth*scale), (int)((topHeight-2)*scale), true);
            // The middle row counts as selected only when selY is 0 and selX names this slot.
            if (i == selX && selY == 0)
            {
                drawSelectedCard(canvas, imgIndex, x, y);
            } else
            {
                drawCard(canvas, imgIndex, x, y);
            }
        }
    }
}
