/*
 * Runs a grid snake game as a View that also posts its own ticks to the main-thread Handler. The
 * activity comes in through setActivity (preferences, sound pool, ad and backlight calls) and the
 * menu through setMenuView; both must be set before the view is attached or a game starts, since
 * onAttachedToWindow, setMode and the tick methods call them. onNewGame lays out a snake and an
 * apple and starts ticking. Each run() posts the next tick and calls moveSnake, which either ends
 * the game through onGameOver, or moves, grows or clears a level. Turns from onSensorMove wait in
 * mNextDirection until the next tick, and onDraw paints mSnakeTrail, mApple and mMode as they
 * stand.
 */
package com.lannozo.android.snake;

import java.util.ArrayList;
import java.util.Random;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

public class SnakeView extends View implements Runnable
{
    // The art is made for a 320 x 480 screen
    private static final int ART_WIDTH = 320;
    private static final int ART_HEIGHT = 480;
    
    // Directions, in the order of the head, tail and curve pictures
    private static final int UP = 0;
    private static final int RIGHT = 1;
    private static final int DOWN = 2;
    private static final int LEFT = 3;
    /**
     * Indexed by direction, so a move is one add per axis; UP lowers y because screen rows grow
     * downward, and (d + 2) % 4 is the opposite way of d.
     */
    private static final int[] DX = {0, 1, 0, -1};
    private static final int[] DY = {-1, 0, 1, 0};
    
    private static final int SOUND_ON = 1;
    /**
     * Package-visible so the tests can set nApples one short of it.
     */
    static final int APPLES_PER_LEVEL = 10;
    /**
     * The delay per level is max(MIN_DELAY, FIRST_DELAY - (level - 1) * LEVEL_SPEEDUP): level 4
     * gets 300 - 90 = 210 ms, level 8 reaches 90 ms, and every later level stays at 90.
     */
    private static final int FIRST_DELAY = 300;   // ms a tick at level 1
    private static final int LEVEL_SPEEDUP = 30;
    private static final int MIN_DELAY = 90;
    
    /**
     * True when the screen differs from the art size; the constructor sets it before any
     * loadBitmap call, which reads it.
     */
    public static boolean bRescale;
    // One grid cell in screen pixels; row 0 is the score band, the board starts at row 1
    public static int CELL_WIDTH;
    public static int CELL_HEIGHT;
    /**
     * Integer division leaves any spare pixels unused at the right and bottom: a 20-pixel cell on
     * a 330-pixel-wide screen gives 16 columns and 10 pixels to spare.
     */
    private final int nColumns;
    private final int nRows;
    
    private SnakeActivity mActivity;
    private MenuView mMenuView;
    /**
     * Ticks run on the main looper, the same thread as touch, key and draw calls, so the game
     * state needs no locking.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Random mRandom = new Random();
    
    /**
     * Starts as READY so that onPause and onContinue do nothing before the first game.
     */
    int mMode = MenuView.READY;
    int nScore;
    private int nBestScore;
    int nLevel = 1;
    int nApples;
    int nMoveDelay = FIRST_DELAY;
    private int mDirection = RIGHT;
    /**
     * Holds the last accepted turn until moveSnake copies it at the start of a tick, so several
     * sensor readings between ticks leave only the last one.
     */
    private int mNextDirection = RIGHT;
    /**
     * Index 0 is the head and the last index is the tail cell.
     */
    final ArrayList<Point> mSnakeTrail = new ArrayList<Point>();   // head first
    /**
     * Null until the first addRandomApple, which onDraw checks for.
     */
    Point mApple;
    
    /**
     * Any value other than SOUND_ON silences playSound.
     */
    private int nSoundEffect = SOUND_ON;
    SoundPool mSoundPool;
    private int nDieSound;
    private int nFruitEatSound;
    private int nScoreSound;
    
    private final Bitmap mBackgroundBitmap;
    private final Bitmap mAppleBitmap;
    private final Bitmap mGameOverBitmap;
    private final Bitmap mGamePauseBitmap;
    private final Bitmap[] mHeadBitmap = new Bitmap[4];
    private final Bitmap[] mTailBitmap = new Bitmap[4];
    private final Bitmap[] mCurveBitmap = new Bitmap[4];
    private final Bitmap[] mLineBitmap = new Bitmap[2];   // horizontal, vertical
    
    private final Paint mPaint = new Paint();
    
    /**
     * Constructs a SnakeView based on inflation from XML. SnakeActivity has read the screen size
     * by then, and MenuView takes bRescale and CELL_HEIGHT from here.
     * 
     * @param context
     * @param attrs
     */
    public SnakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come before the loadBitmap calls below, which scale only when this is true.
        bRescale = (SnakeActivity.nScreenWidth != ART_WIDTH) || (SnakeActivity.nScreenHeight != ART_HEIGHT);
        
        mBackgroundBitmap = loadBitmap(R.drawable.background);
        mAppleBitmap = loadBitmap(R.drawable.apple);
        mGameOverBitmap = loadBitmap(R.drawable.gameover);
        mGamePauseBitmap = loadBitmap(R.drawable.gamepause);
        int[] heads = {R.drawable.head1, R.drawable.head2, R.drawable.head3, R.drawable.head4};
        int[] tails = {R.drawable.tail1, R.drawable.tail2, R.drawable.tail3, R.drawable.tail4};
        int[] curves = {R.drawable.curve1, R.drawable.curve2, R.drawable.curve3, R.drawable.curve4};
        for (int i = 0; i < 4; i++) {
        	mHeadBitmap[i] = loadBitmap(heads[i]);
        	mTailBitmap[i] = loadBitmap(tails[i]);
        	mCurveBitmap[i] = loadBitmap(curves[i]);
        }
        mLineBitmap[0] = loadBitmap(R.drawable.line1);
        mLineBitmap[1] = loadBitmap(R.drawable.line2);
        
        // The cell size comes from the head picture after any rescaling, so grid cells match the
        // drawn pieces on every screen.
        CELL_WIDTH = mHeadBitmap[0].getWidth();
        CELL_HEIGHT = mHeadBitmap[0].getHeight();
        nColumns = SnakeActivity.nScreenWidth / CELL_WIDTH;
        nRows = SnakeActivity.nScreenHeight / CELL_HEIGHT;
        
        // set the parameters for the drawing 
        mPaint.setTextSize(CELL_HEIGHT * 3 / 4);
        mPaint.setARGB(255, 0, 0, 128);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
    }
    
    /**
     * Scales a bitmap made for 320 x 480 to this screen.
     */
    public static Bitmap rescaleBitmap(Bitmap bitmap) {
    	// Width and height are scaled separately, multiplying before dividing: a 40 x 40 picture
    	// on a 480 x 800 screen becomes 40*480/320 = 60 by 40*800/480 = 66.
    	return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * SnakeActivity.nScreenWidth / ART_WIDTH,
    			bitmap.getHeight() * SnakeActivity.nScreenHeight / ART_HEIGHT, true);
    }
    
    private Bitmap loadBitmap(int nResId) {
    	Bitmap bitmap = BitmapFactory.decodeResource(getResources(), nResId);
    	return bRescale ? rescaleBitmap(bitmap) : bitmap;
    }
    
    public void setActivity(SnakeActivity activity) {
    	mActivity = activity;
    	// The best score and sound setting come from stored preferences; the SoundPool below is
    	// created only here, so mSoundPool stays null until this call.
    	nBestScore = mActivity.readPreference(SnakeActivity.KEY_SCORE, 0);
    	nSoundEffect = mActivity.readPreference(SnakeActivity.KEY_SOUND_EFFECT, SOUND_ON);
    	
    	// Up to three sounds can play at once; each load returns the ID that playSound later
    	// passes to play.
    	mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
    	nDieSound = mSoundPool.load(activity, R.raw.die, 1);
    	nFruitEatSound = mSoundPool.load(activity, R.raw.fruiteat, 1);
    	nScoreSound = mSoundPool.load(activity, R.raw.score, 1);
    }
    
    public void setMenuView(MenuView menuView) {
    	mMenuView = menuView;
    	mMenuView.setMainView(this);
    	mMenuView.loadAllBitmaps();
    }
    
    /**
     * The ad view is looked up only after onCreate has joined this view, so the banner of the
     * first menu starts loading once the window shows.
     */
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	mActivity.showAdView();
    }
    
    public int getSoundEffect() {
    	return nSoundEffect;
    }
    
    public void changeSoundEffect(int nNewSoundEffect) {
    	nSoundEffect = nNewSoundEffect;
    	// The choice is stored at once, so a new activity reads it back in setActivity.
    	mActivity.writePreference(SnakeActivity.KEY_SOUND_EFFECT, nSoundEffect);
    }
    
    private void playSound(int nSoundId) {
    	if (nSoundEffect == SOUND_ON) {
    		// Equal volume on both channels, lowest priority, no loop, normal rate.
    		mSoundPool.play(nSoundId, 1, 1, 0, 0, 1);
    	}
    }
    
    private void setMode(int newMode) {
    	mMode = newMode;
    	// Keeps MenuView's mode the same as mMode.
    	mMenuView.setMode(newMode);
    }
    
    /**
     * Starts level 1 from the menu, or the next level with the score kept.
     */
    public void onNewGame(boolean bNextLevel) {
    	if (bNextLevel) {
    		nLevel++;
    	}
    	else {
    		nLevel = 1;
    		nScore = 0;
    	}
    	nApples = 0;
    	// Both a new game and a next level reset the apple count and derive the delay from the
    	// level; only a new game resets the score.
    	nMoveDelay = Math.max(MIN_DELAY, FIRST_DELAY - (nLevel - 1) * LEVEL_SPEEDUP);
    	
    	// A 3-cell snake in the middle, heading right
    	mSnakeTrail.clear();
    	for (int i = 0; i < 3; i++) {
    		// Head at the centre cell and body to its left: 20 columns by 30 rows gives (10,15),
    		// (9,15), (8,15).
    		mSnakeTrail.add(new Point(nColumns / 2 - i, nRows / 2));
    	}
    	mDirection = RIGHT;
    	mNextDirection = RIGHT;
    	// Placed after the snake is rebuilt, so the apple avoids the new snake cells.
    	addRandomApple();
    	
    	mActivity.hideAdView();
    	mActivity.onLockSensorPosition();
    	startTicks();
    }
    
    private void startTicks() {
    	setMode(MenuView.RUNNING);
    	mActivity.disableBacklightIdle();
    	// Removing first leaves at most one pending tick; a level clear calls this from inside
    	// run(), after run() has posted its own tick with the old delay.
    	mHandler.removeCallbacks(this);
    	mHandler.postDelayed(this, nMoveDelay);
    	invalidate();
    }
    
    private void stopTicks(int newMode) {
    	setMode(newMode);
    	// With the callback gone the board stays frozen until startTicks posts again.
    	mHandler.removeCallbacks(this);
    	mActivity.enableBacklightIdle();
    	invalidate();
    }
    
    public void onPause() {
    	// Only a running game pauses, so a game-over or ready screen keeps its mode.
    	if (mMode == MenuView.RUNNING) {
    		stopTicks(MenuView.PAUSE);
    	}
    }
    
    public void onContinue() {
    	if (mMode == MenuView.PAUSE) {
    		startTicks();
    	}
    }
    
    public void onExit() {
    	mActivity.finish();
    }
    
    /**
     * Sets the way of the next move; a turn straight back into the neck is ignored.
     */
    public void onSensorMove(int keyCode) {
    	if (mMode != MenuView.RUNNING) return;
    	int nDirection;
    	switch (keyCode) {
    		case KeyEvent.KEYCODE_DPAD_UP: nDirection = UP; break;
    		case KeyEvent.KEYCODE_DPAD_RIGHT: nDirection = RIGHT; break;
    		case KeyEvent.KEYCODE_DPAD_DOWN: nDirection = DOWN; break;
    		case KeyEvent.KEYCODE_DPAD_LEFT: nDirection = LEFT; break;
    		default: return;
    	}
    	// A way equal to (mDirection + 2) % 4 is ignored: while heading RIGHT (1), LEFT (3) is
    	// dropped. The check is against the way actually moved, so two quick turns still cannot
    	// reverse the snake.
    	if (nDirection != (mDirection + 2) % 4) {
    		mNextDirection = nDirection;
    	}
    }
    
    /**
     * One tick: the next one is posted first, so a new level or a lost game can take it back.
     */
    public void run() {
    	// Posted before moving so that onGameOver's stopTicks or a level clear's startTicks can
    	// remove or replace it.
    	mHandler.postDelayed(this, nMoveDelay);
    	moveSnake();
    }
    
    private void moveSnake() {
    	mDirection = mNextDirection;
    	Point head = mSnakeTrail.get(0);
    	Point next = new Point(head.x + DX[mDirection], head.y + DY[mDirection]);
    	boolean bEat = next.equals(mApple);
    	// The tail moves away this tick unless the snake grows
    	boolean bHitSelf = mSnakeTrail.subList(0, mSnakeTrail.size() - (bEat ? 0 : 1)).contains(next);
    	// Row 0 is the score band, so y must be at least 1 to be on the board.
    	if (next.x < 0 || next.x >= nColumns || next.y < 1 || next.y >= nRows || bHitSelf) {
    		onGameOver();
    		return;
    	}
    	
    	mSnakeTrail.add(0, next);
    	if (!bEat) {
    		// Adding a head and dropping the tail moves the snake one cell at constant length.
    		mSnakeTrail.remove(mSnakeTrail.size() - 1);
    	}
    	else {
    		nScore += 10;
    		nApples++;
    		playSound(nFruitEatSound);
    		// On the tenth apple onNewGame(true) rebuilds a 3-cell snake, raises the level, resets
    		// nApples and shortens the delay while keeping nScore; no new apple is needed here
    		// because onNewGame adds one.
    		if (nApples >= APPLES_PER_LEVEL) {
    			playSound(nScoreSound);
    			Toast.makeText(getContext(), R.string.level_clear, Toast.LENGTH_SHORT).show();
    			onNewGame(true);
    		}
    		else {
    			addRandomApple();
    		}
    	}
    	invalidate();
    }
    
    private void onGameOver() {
    	playSound(nDieSound);
    	stopTicks(MenuView.GAME_OVER);
    	// The best is written only when beaten, so a lower score leaves the stored value alone.
    	if (nScore > nBestScore) {
    		nBestScore = nScore;
    		mActivity.writePreference(SnakeActivity.KEY_SCORE, nBestScore);
    	}
    	// The menu comes back over the board for the next choice.
    	mMenuView.setVisibility(View.VISIBLE);
    	mActivity.showAdView();
    }
    
    private void addRandomApple() {
    	ArrayList<Point> freeCells = new ArrayList<Point>();
    	// Scans every board cell from row 1 down, so the apple never lands in the score band or on
    	// the snake.
    	for (int x = 0; x < nColumns; x++) {
    		for (int y = 1; y < nRows; y++) {
    			Point cell = new Point(x, y);
    			if (!mSnakeTrail.contains(cell)) freeCells.add(cell);
    		}
    	}
    	// nextInt needs a positive bound, so at least one free cell must exist.
    	mApple = freeCells.get(mRandom.nextInt(freeCells.size()));
    }
    
    private static int directionOf(Point from, Point to) {
    	// For cells in the same row or column; a change in x decides left or right, otherwise the
    	// change in y decides up or down.
    	if (to.x != from.x) return (to.x > from.x) ? RIGHT : LEFT;
    	return (to.y < from.y) ? UP : DOWN;
    }
    
    private void drawCell(Canvas canvas, Bitmap bitmap, Point cell) {
    	// A cell's pixel position is its index times the cell size, so row 1 starts one
    	// CELL_HEIGHT down, below the score band.
    	canvas.drawBitmap(bitmap, cell.x * CELL_WIDTH, cell.y * CELL_HEIGHT, mPaint);
    }
    
    private void drawCentred(Canvas canvas, Bitmap bitmap) {
    	// Half the spare space on each side centres the picture.
    	canvas.drawBitmap(bitmap, (SnakeActivity.nScreenWidth - bitmap.getWidth()) / 2,
    			(SnakeActivity.nScreenHeight - bitmap.getHeight()) / 2, mPaint);
    }
    
    /**
     * Draws the board, the apple, the snake, the score line and the pause or game over picture.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(mBackgroundBitmap, 0, 0, mPaint);
        if (mApple != null) {
        	drawCell(canvas, mAppleBitmap, mApple);
        }
        
        int nLength = mSnakeTrail.size();
        for (int i = 0; i < nLength; i++) {
        	Point cell = mSnakeTrail.get(i);
        	if (i == 0) {
        		// The head picture follows the way from the neck to the head; this reads index 1,
        		// so it needs at least two cells, which onNewGame's three-cell start gives.
        		drawCell(canvas, mHeadBitmap[directionOf(mSnakeTrail.get(1), cell)], cell);
        	}
        	else if (i == nLength - 1) {
        		// The tail picture follows the way from the tail toward the next cell.
        		drawCell(canvas, mTailBitmap[directionOf(cell, mSnakeTrail.get(i - 1))], cell);
        	}
        	else {
        		// A piece joins the ways to its two neighbours: straight, or a curve that is
        		// named by the first of the two ways going clockwise
        		int nWay1 = directionOf(cell, mSnakeTrail.get(i - 1));
        		int nWay2 = directionOf(cell, mSnakeTrail.get(i + 1));
        		// UP and DOWN are even and RIGHT and LEFT are odd, so equal parity means a
        		// straight piece, and an odd way picks the horizontal line.
        		if (nWay1 % 2 == nWay2 % 2) {
        			drawCell(canvas, mLineBitmap[(nWay1 % 2 == 1) ? 0 : 1], cell);
        		}
        		else {
        			// Ways UP (0) and RIGHT (1) give (0+1)%4 == 1, so curve 0; in the other order
        			// RIGHT then UP gives (1+1)%4 != 0, so nWay2 = 0, the same picture.
        			drawCell(canvas, mCurveBitmap[((nWay1 + 1) % 4 == nWay2) ? nWay1 : nWay2], cell);
        		}
        	}
        }
        
        // Centred by the paint's CENTER alignment, with the baseline at four fifths of the score
        // band row.
        canvas.drawText("Score " + nScore + "   Best " + nBestScore + "   Level " + nLevel,
        		SnakeActivity.nScreenWidth / 2, CELL_HEIGHT * 4 / 5, mPaint);
        
        if (mMode == MenuView.PAUSE) {
        	drawCentred(canvas, mGamePauseBitmap);
        }
        else if (mMode == MenuView.GAME_OVER) {
        	drawCentred(canvas, mGameOverBitmap);
        }
    }
}
