/*
 * Drives SnakeActivity through Robolectric to check the game rules and screens. Each test builds a
 * fresh activity and finds the snake, menu and ad views; helpers tap menu buttons by reading their
 * Rect fields through reflection, feed accelerometer events, and advance the main looper so
 * SnakeView's posted ticks fire. Assertions read SnakeView's package-visible fields and
 * Robolectric shadows for sounds, toasts, dialogs, wake locks and started intents.
 */
package com.lannozo.android.snake;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import com.google.ads.AdView;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SnakeActivityTest {
  private ActivityController<SnakeActivity> controller;
  private SnakeActivity activity;
  private SnakeView snake;
  private MenuView menu;
  private AdView adView;

  @Before
  public void start() {
    controller = Robolectric.buildActivity(SnakeActivity.class).setup();
    activity = controller.get();
    snake = activity.findViewById(R.id.snake_view);
    menu = activity.findViewById(R.id.menu_view);
    adView = activity.findViewById(R.id.adView);
  }

  private void tap(String button) throws Exception {
    // The button area is read from MenuView's private Rect field by name, so renaming a field
    // breaks the tests that tap it.
    Field field = MenuView.class.getDeclaredField(button);
    field.setAccessible(true);
    Rect rect = (Rect) field.get(menu);
    menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
    menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
    // Idling runs anything the tap posted to the main looper.
    shadowOf(getMainLooper()).idle();
  }

  private void newGame() throws Exception {
    // The first new game shows an instruction screen, and OK starts the game.
    tap("rectNew");
    tap("rectOK");
  }

  private void tick() {
    // run() posts the next tick nMoveDelay later, so advancing exactly one delay runs one move.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(snake.nMoveDelay));
  }

  private void lose() {
    // A minute holds about 200 ticks at 300 ms, far more than a snake heading straight from the
    // centre needs to hit an edge; after game over no tick is pending.
    shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
  }

  // values[0] is read as the vertical tilt, values[1] as the horizontal one
  private void tilt(float fY, float fX) {
    Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    activity.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[] {fY, fX, 0}).build());
  }

  private Point head() {
    // A copy, so a stored start position stays independent of the trail list.
    return new Point(snake.mSnakeTrail.get(0));
  }

  private void eatAhead() {
    Point head = head();
    // The apple goes just right of the head, which works only while the snake heads right.
    snake.mApple = new Point(head.x + 1, head.y);
    tick();
  }

  private boolean played(int nResId) {
    return shadowOf(snake.mSoundPool).wasResourcePlayed(nResId);
  }

  private void back() {
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
  }

  private void answer(int nButton) {
    ShadowAlertDialog.getLatestAlertDialog().getButton(nButton).performClick();
    shadowOf(getMainLooper()).idle();
  }

  private boolean wakeLockHeld() {
    return ShadowPowerManager.getLatestWakeLock().isHeld();
  }

  @Test
  public void startShowsMenuOverBoardFullScreen() {
    assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
    assertEquals(View.VISIBLE, menu.getVisibility());
    assertEquals(MenuView.READY, snake.mMode);
    assertTrue(snake.getWidth() > 0 && menu.getWidth() > 0);
  }

  @Test
  public void firstNewGameShowsInstructionLaterOnesStartAtOnce() throws Exception {
    tap("rectNew");
    tap("rectNew");   // hidden under the instruction screen: does nothing
    assertEquals(MenuView.READY, snake.mMode);
    tap("rectOK");
    assertEquals(MenuView.RUNNING, snake.mMode);
    assertEquals(View.INVISIBLE, menu.getVisibility());
    lose();
    assertEquals(View.VISIBLE, menu.getVisibility());
    tap("rectNew");
    assertEquals(MenuView.RUNNING, snake.mMode);
    assertEquals(View.INVISIBLE, menu.getVisibility());
  }

  @Test
  public void tiltTurnsPastThresholdsButNeverBack() throws Exception {
    newGame();
    Point start = head();
    tilt(0, 2);   // under 3 across: no turn
    tick();
    assertEquals(new Point(start.x + 1, start.y), head());
    tilt(4, 0);   // under 5 down: no turn
    tilt(6, 1);   // down
    tick();
    // The turn takes effect on the next tick: one cell right from the first tick, then one cell
    // down.
    assertEquals(new Point(start.x + 1, start.y + 1), head());
    tilt(-6, 0);  // up, straight back: ignored
    tick();
    assertEquals(new Point(start.x + 1, start.y + 2), head());
    tilt(1, -4);  // left
    tick();
    assertEquals(new Point(start.x, start.y + 2), head());
  }

  @Test
  public void eatingAnAppleGrowsScoresAndPlaysFruitEat() throws Exception {
    newGame();
    Point start = head();
    eatAhead();
    assertEquals(new Point(start.x + 1, start.y), head());
    assertEquals(4, snake.mSnakeTrail.size());
    assertEquals(10, snake.nScore);
    assertTrue(played(R.raw.fruiteat));
    // addRandomApple skips snake cells, so the new apple is off the grown snake.
    assertFalse(snake.mSnakeTrail.contains(snake.mApple));
  }

  @Test
  public void levelClearStartsNextLevelFasterWithScoreKept() throws Exception {
    newGame();
    int nDelay = snake.nMoveDelay;
    // One apple short of a level, so eatAhead clears it.
    snake.nApples = SnakeView.APPLES_PER_LEVEL - 1;
    snake.nScore = 90;
    eatAhead();
    assertEquals(activity.getString(R.string.level_clear), ShadowToast.getTextOfLatestToast());
    assertTrue(played(R.raw.score));
    assertEquals(2, snake.nLevel);
    assertEquals(100, snake.nScore);
    // The next level rebuilds a 3-cell snake, and the delay drops from 300 to 270 ms.
    assertEquals(3, snake.mSnakeTrail.size());
    assertEquals(MenuView.RUNNING, snake.mMode);
    assertTrue(snake.nMoveDelay < nDelay);
  }

  @Test
  public void hittingTheEdgeLosesAndStoresOnlyABeatenBest() throws Exception {
    newGame();
    eatAhead();
    lose();
    assertTrue(played(R.raw.die));
    assertEquals(MenuView.GAME_OVER, snake.mMode);
    assertEquals(View.VISIBLE, menu.getVisibility());
    // One apple gave 10 points before the snake hit the right edge.
    int nBest = snake.nScore;
    assertTrue(nBest > 0);
    assertEquals(nBest, activity.readPreference(SnakeActivity.KEY_SCORE, 0));

    tap("rectNew");
    snake.mApple = new Point(0, 1);   // out of the way, so this game scores nothing
    lose();
    assertEquals(0, snake.nScore);
    // A score of 0 does not beat 10, so the stored best stays.
    assertEquals(nBest, activity.readPreference(SnakeActivity.KEY_SCORE, 0));
  }

  @Test
  public void runningIntoItsOwnBodyLoses() throws Exception {
    newGame();
    // After two apples the snake is 5 cells long heading right; down, left and up bring the head
    // back onto the fourth cell, which is not the tail that leaves, so the move is lost.
    eatAhead();
    eatAhead();
    tilt(6, 0);   // down
    tick();
    tilt(0, -4);  // left
    tick();
    tilt(-6, 0);  // up, into its body
    tick();
    assertEquals(MenuView.GAME_OVER, snake.mMode);
  }

  @Test
  public void soundButtonTurnsEffectsOffAndIsReadBackAtNextStart() throws Exception {
    tap("rectSound");
    // Tapping the sound button stored 0, and the default 1 is not returned.
    assertEquals(0, activity.readPreference(SnakeActivity.KEY_SOUND_EFFECT, 1));
    newGame();
    eatAhead();
    assertEquals(10, snake.nScore);
    assertFalse(played(R.raw.fruiteat));

    SnakeActivity next = Robolectric.buildActivity(SnakeActivity.class).setup().get();
    // A new activity reads the stored sound setting in setActivity.
    assertEquals(0, ((SnakeView) next.findViewById(R.id.snake_view)).getSoundEffect());
  }

  @Test
  public void exitButtonClosesTheApp() throws Exception {
    tap("rectExit");
    assertTrue(activity.isFinishing());
  }

  @Test
  public void backPausesAndAsksNoContinuesYesCloses() throws Exception {
    newGame();
    back();
    assertEquals(MenuView.PAUSE, snake.mMode);
    answer(DialogInterface.BUTTON_NEGATIVE);
    assertEquals(MenuView.RUNNING, snake.mMode);
    assertFalse(activity.isFinishing());
    back();
    answer(DialogInterface.BUTTON_POSITIVE);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void pausingTheActivityHoldsTheGameStill() throws Exception {
    newGame();
    controller.pause();
    assertEquals(MenuView.PAUSE, snake.mMode);
    Point start = head();
    // A minute passes with no move, showing no tick was left pending by the pause.
    lose();
    assertEquals(start, head());
    assertEquals(MenuView.PAUSE, snake.mMode);
  }

  @Test
  public void screenStaysOnOnlyWhileAGameRuns() throws Exception {
    newGame();
    // The latest wake lock, as seen by ShadowPowerManager, is checked while a game runs, after a
    // back pause, after continuing and after losing.
    assertTrue(wakeLockHeld());
    back();
    assertFalse(wakeLockHeld());
    answer(DialogInterface.BUTTON_NEGATIVE);
    assertTrue(wakeLockHeld());
    lose();
    assertFalse(wakeLockHeld());
  }

  @Test
  public void bannerLoadsWithTheMenuAndHidesDuringAGame() throws Exception {
    assertEquals(View.VISIBLE, adView.getVisibility());
    assertTrue(adView.isReady());
    newGame();
    assertEquals(View.INVISIBLE, adView.getVisibility());
    lose();
    assertEquals(View.VISIBLE, adView.getVisibility());
  }

  @Test
  public void optionsMenuOpensMarketShowsVersionAndQuits() {
    shadowOf(activity).clickMenuItem(R.id.MENU_MORE);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("market", intent.getData().getScheme());

    shadowOf(activity).clickMenuItem(R.id.MENU_ABOUT);
    AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
    // The about message ends with the version name.
    assertTrue(shadowOf(about).getMessage().toString().endsWith(" : 1.0"));

    shadowOf(activity).clickMenuItem(R.id.MENU_QUIT);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void preferencesReadTheDefaultThenTheWrittenValue() {
    assertEquals(7, activity.readPreference(SnakeActivity.KEY_SCORE, 7));
    activity.writePreference(SnakeActivity.KEY_SCORE, 42);
    assertEquals(42, activity.readPreference(SnakeActivity.KEY_SCORE, 7));
    // The score is stored as the string "42" under the key SCORE, though it is read back as an
    // int.
    assertEquals("42", activity.getSharedPreferences(SnakeActivity.PREF, 0).getString("SCORE", ""));
  }
}
