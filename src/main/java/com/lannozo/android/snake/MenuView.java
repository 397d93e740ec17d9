/*
 * Draws the game's start menu and a one-time instruction screen as bitmap buttons, and turns taps
 * on them into calls on the main SnakeView. loadAllBitmaps decodes and optionally rescales the
 * images and computes every button rectangle from the screen size, so it must run before the view
 * is drawn or touched. A press takes two steps: touch-down marks the button under the finger and
 * redraws it pressed, and touch-up acts only if the finger is still on that same button, then
 * clears every pressed flag. setMainView copies the sound setting from the main view, and each
 * toggle pushes the new value back.
 */
package com.lannozo.android.snake;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class MenuView extends View
{
    // Set up the menu mode
    public static final int PAUSE = 0;
    public static final int READY = 1;
    public static final int RUNNING = 2;
    public static final int LOSE = 3;
    public static final int GAME_OVER = 4;
    
    /**
     * Sound states compared against nSoundEffect; each tap on the sound button flips between these
     * two and reports the result to the main view.
     */
    private static final int SOUND_ON = 1;
    private static final int SOUND_OFF = 0;
    
    /**
     * True until the first New Game tap, which opens the instructions instead of starting a game;
     * only a constructor sets it back to true.
     */
    private boolean bFirstTime;
    /**
     * Pressed flags: each is set on touch-down over its button, makes onDraw use the down bitmap,
     * and is cleared on every touch-up.
     */
    private boolean bExitDown;
    private boolean bSoundButtonDown;
    private boolean bNewGameDown;
    private boolean bOkDown;
    /**
     * While true, onDraw shows only the instruction panel and its OK button, and touch-down
     * ignores the menu buttons.
     */
    private boolean bShowInstruction;
    
    private Bitmap mInstructionBitmap;
    private Bitmap mOkUpBitmap;
    private Bitmap mOkDownBitmap;
    private Bitmap mSnakeTitleBitmap;
    private Bitmap mNewGameDownBitmap;
    private Bitmap mNewGameUpBitmap;
    private Bitmap mExitDownBitmap;
    private Bitmap mExitUpBitmap;
    private Bitmap mSoundOnDownBitmap;
    private Bitmap mSoundOnUpBitmap;
    private Bitmap mSoundOffDownBitmap;
    private Bitmap mSoundOffUpBitmap;
    
    private int mMode = READY;
    private int nSoundEffect = SOUND_ON;
    
    /**
     * Every button branch of a touch-up calls into this view, so setMainView must have run before
     * the first touch-up on a button.
     */
    private SnakeView mMainView;
    
    // Button and title rectangles
    private Rect rectContinue;
    private Rect rectNew;
    private Rect rectSound;
    private Rect rectExit;
    private Rect rectTitle;
    private Rect rectOK;
    
    /**
     * Paint used to draw the menu bitmaps.
     */
    private final Paint mPaint = new Paint();
    
    /**
     * Constructs a MenuView with a fixed layout size.
     * 
     * @param context
     */
    public MenuView(Context context) {
        super(context);
        bFirstTime = true;
        // Asks the parent for a fixed 320 by 480 pixel area whatever the screen size.
        this.setLayoutParams(new ViewGroup.LayoutParams(320, 480));
    }
    
    /**
     * Constructs a MenuView based on inflation from XML
     * 
     * @param context
     * @param attrs
     */
    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bFirstTime = true;
        
     // set the parameters for the drawing 
        mPaint.setTextSize(24);
        mPaint.setARGB(255, 0, 0, 128);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
    }
    
    public MenuView(Context context, AttributeSet attrs, int defStyle) {
    	super(context,attrs,defStyle);
    	bFirstTime = true;
    	
    	// set the parameters for the drawing 
        mPaint.setTextSize(24);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
    }
    
    public void setMainView(SnakeView mainView) {
    	mMainView = mainView;
    	// Reads from mainView at once, so it must not be null; this brings the sound button in
    	// line with the game's current setting.
    	nSoundEffect = mMainView.getSoundEffect();
    }
    
    /**
     * Sets the current menu mode.
     */
    public void setMode(int newMode) {
    	mMode = newMode;
    }
    
    public void loadAllBitmaps() {
    	mSnakeTitleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.snake);
    	mInstructionBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.instruction);
    	mOkUpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ok_up);
    	mOkDownBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ok_down);
    	mNewGameUpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.new_up);
    	mNewGameDownBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.new_down);
    	mExitUpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.exit_up);
    	mExitDownBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.exit_down);
    	mSoundOnUpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.on_up);
    	mSoundOnDownBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.on_down);
    	mSoundOffUpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.off_up);
    	mSoundOffDownBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.off_down);
    	
    	// Each bitmap is swapped for its rescaled copy before any size is read below, so the
    	// rectangles match the images actually drawn.
    	if (SnakeView.bRescale) {
    		mSnakeTitleBitmap = SnakeView.rescaleBitmap(mSnakeTitleBitmap);
    		mInstructionBitmap = SnakeView.rescaleBitmap(mInstructionBitmap);
    		mOkUpBitmap = SnakeView.rescaleBitmap(mOkUpBitmap);
    		mOkDownBitmap = SnakeView.rescaleBitmap(mOkDownBitmap);
    		mNewGameUpBitmap = SnakeView.rescaleBitmap(mNewGameUpBitmap);
    		mNewGameDownBitmap = SnakeView.rescaleBitmap(mNewGameDownBitmap);
    		mExitUpBitmap = SnakeView.rescaleBitmap(mExitUpBitmap);
    		mExitDownBitmap = SnakeView.rescaleBitmap(mExitDownBitmap);
    		mSoundOnUpBitmap = SnakeView.rescaleBitmap(mSoundOnUpBitmap);
    		mSoundOnDownBitmap = SnakeView.rescaleBitmap(mSoundOnDownBitmap);
    		mSoundOffUpBitmap = SnakeView.rescaleBitmap(mSoundOffUpBitmap);
    		mSoundOffDownBitmap = SnakeView.rescaleBitmap(mSoundOffDownBitmap);
    	}
    	
    	bExitDown = false;
    	bSoundButtonDown = false;
    	bNewGameDown = false;
    	bOkDown = false;
    	
    	// All four slots take the New Game bitmap's size, with a gap of a quarter of its height
    	// between them.
    	int nWidth = mNewGameUpBitmap.getWidth();
    	int nHeight = mNewGameUpBitmap.getHeight();
    	int nGap = nHeight / 4;
    	int x = (SnakeActivity.nScreenWidth - nWidth) / 2;
    	// Centres the column of four heights and three gaps, e.g. height 40, gap 10, screen height
    	// 480: (480 - 160 - 30) / 2 = 145, so the slots start at 145, 195, 245 and 295.
    	int y = (SnakeActivity.nScreenHeight - nHeight * 4 - nGap * 3) / 2;
    	rectContinue = new Rect(x, y, x + nWidth, y + nHeight);
    	y += (nHeight + nGap);
    	rectNew = new Rect(x, y, x + nWidth, y + nHeight);
    	y += (nHeight + nGap);
    	rectSound =  new Rect(x, y, x + nWidth, y + nHeight);
    	y += (nHeight + nGap);
    	rectExit = new Rect(x, y, x + nWidth, y + nHeight);
    	
    	x = (SnakeActivity.nScreenWidth - mSnakeTitleBitmap.getWidth()) / 2;
    	// Centres the title between the top cell row and the New Game button, e.g. cell height 20,
    	// New Game top 195, title height 75: 20 + (195 - 20 - 75) / 2 = 70.
    	y = SnakeView.CELL_HEIGHT + (rectNew.top - SnakeView.CELL_HEIGHT -  mSnakeTitleBitmap.getHeight()) / 2;
    	rectTitle = new Rect(x, y, mSnakeTitleBitmap.getWidth() + x, mSnakeTitleBitmap.getHeight() + y);
    	
    	x = (SnakeActivity.nScreenWidth - mOkUpBitmap.getWidth()) / 2;
    	// Puts the OK button's vertical centre on the bottom edge of the centred instruction
    	// panel, so the button straddles that edge.
    	y = (SnakeActivity.nScreenHeight - mInstructionBitmap.getHeight()) / 2 + mInstructionBitmap.getHeight() - mOkDownBitmap.getHeight() / 2;
    	rectOK = new Rect(x, y, x + mOkUpBitmap.getWidth(), y + mOkDownBitmap.getHeight());
    }
    
    /**
     * Handles the Touch event.
     * 
     * @param ev
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	int x = (int) ev.getX();    //get X-coord
        int y = (int) ev.getY();    //get Y-coord
        
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	// While the instruction screen is up only OK answers, since the menu buttons are
            	// hidden; otherwise a tap where OK lies falls through to the button beneath.
            	if (bShowInstruction) {
            		if (rectOK.contains(x, y)) {
            			bOkDown = true;
            			invalidate(rectOK);
            		}
            	}
            	else if (rectNew.contains(x, y)) {
            		bNewGameDown = true;
            		invalidate(rectNew);
            	}
            	else if (rectSound.contains(x, y)) {
            		bSoundButtonDown = true;
            		invalidate(rectSound);
            	}
            	else if (rectExit.contains(x, y)) {
            		bExitDown = true;
            		invalidate(rectExit);
            	}
            	
            	break;
                 
            case MotionEvent.ACTION_UP:
            	// Acts only when the same button got the touch-down and the finger is released
            	// inside it; sliding off before lifting cancels the press.
            	if (bOkDown && rectOK.contains(x, y)) {
            		// The menu is hidden before the game starts, and the instruction flag is
            		// cleared so the next time the menu appears it shows the buttons.
            		this.setVisibility(View.INVISIBLE);
            		mMainView.onNewGame(false);
            		bShowInstruction = false;
            	}
            	else if (bNewGameDown && rectNew.contains(x, y)) {
            		// The instruction screen is shown before the first game only
            		if (bFirstTime) {
            			bFirstTime = false;
            			bShowInstruction = true;
            		}
            		else {
            			// Every New Game tap after the first skips the instructions and starts
            			// directly.
            			this.setVisibility(View.INVISIBLE);
                		mMainView.onNewGame(false);
            		}
            	}
            	else if (bSoundButtonDown && rectSound.contains(x, y)) {
            		// Any value other than SOUND_ON counts as off here, so the toggle always lands
            		// on one of the two constants.
            		if (nSoundEffect == SOUND_ON) {
            			nSoundEffect = SOUND_OFF;
            		}	
            		else {
            			nSoundEffect = SOUND_ON;
            		}
            		mMainView.changeSoundEffect(nSoundEffect);
            	}
            	else if (bExitDown && rectExit.contains(x, y)) {
            		mMainView.onExit();
            	}
            	
            	// The whole view is redrawn because the screen may have switched between menu and
            	// instructions; the flags are reset right after, before the scheduled redraw runs,
            	// so every button is drawn in its up state.
            	invalidate();
            	bExitDown = false;
            	bSoundButtonDown = false;
            	bNewGameDown = false;
            	bOkDown = false;
            	
                break;
             
            case MotionEvent.ACTION_MOVE:          
            	break;
        }
        
     	// Returning true for every action, including a down outside all buttons, keeps this view
     	// receiving the rest of the gesture, so the matching touch-up reaches it.
     	return true;
    }
    
    /**
     * Draws the menu, or the instruction screen when it is shown.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bShowInstruction) {
        	// A translucent black fill darkens the view's area behind the instruction panel.
        	canvas.drawARGB(96, 0, 0, 0);
        	
        	// The panel is centred with the same arithmetic loadAllBitmaps used for rectOK, which
        	// keeps the OK button on its bottom edge.
        	int x = (SnakeActivity.nScreenWidth - mInstructionBitmap.getWidth()) / 2;
        	int y = (SnakeActivity.nScreenHeight - mInstructionBitmap.getHeight()) / 2;
        	canvas.drawBitmap(mInstructionBitmap, x, y, mPaint);
        	
        	if (bOkDown) {
        		canvas.drawBitmap(mOkDownBitmap, rectOK.left, rectOK.top, mPaint);
        	}
        	else {
        		canvas.drawBitmap(mOkUpBitmap, rectOK.left, rectOK.top, mPaint);
        	}
        }
        else {
        	// Every menu image is drawn at the top-left corner of the rectangle computed in
        	// loadAllBitmaps, so touch areas and pictures line up.
        	canvas.drawBitmap(mSnakeTitleBitmap, rectTitle.left, rectTitle.top, mPaint);
        	
        	if (bNewGameDown) {
        		canvas.drawBitmap(mNewGameDownBitmap, rectNew.left, rectNew.top, mPaint);
        	}
        	else {
        		canvas.drawBitmap(mNewGameUpBitmap, rectNew.left, rectNew.top, mPaint);
        	}
        	
        	// The sound button picks one of four bitmaps, combining the current setting with
        	// whether it is pressed.
        	if (bSoundButtonDown) {
        		if (nSoundEffect == SOUND_ON) {
        			canvas.drawBitmap(mSoundOnDownBitmap, rectSound.left, rectSound.top, mPaint);
        		}
        		else {
        			canvas.drawBitmap(mSoundOffDownBitmap, rectSound.left, rectSound.top, mPaint);
        		}
        	}
        	else {
        		if (nSoundEffect == SOUND_ON) {
        			canvas.drawBitmap(mSoundOnUpBitmap, rectSound.left, rectSound.top, mPaint);
        		}
        		else {
        			canvas.drawBitmap(mSoundOffUpBitmap, rectSound.left, rectSound.top, mPaint);
        		}
        	}
        	
        	if (bExitDown) {
        		canvas.drawBitmap(mExitDownBitmap, rectExit.left, rectExit.top, mPaint);
        	}
        	else {
        		canvas.drawBitmap(mExitUpBitmap, rectExit.left, rectExit.top, mPaint);
        	}
        }
    }
}
