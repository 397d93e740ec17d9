/*
 * Renders the launched game to an image: Robolectric builds and resumes SnakeActivity with native
 * graphics, the main looper is drained, and the window's decor view is drawn into a bitmap written
 * as target/screen.png.
 */
package com.lannozo.android.snake;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: Robolectric hosts SnakeActivity as Android does and the screen goes to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
  @Test
  public void play() throws Exception {
    SnakeActivity activity = Robolectric.buildActivity(SnakeActivity.class).setup().get();
    // Runs the work already posted to the main looper before drawing.
    shadowOf(Looper.getMainLooper()).idle();
    View screen = activity.getWindow().getDecorView();
    // The bitmap takes the decor view's laid-out size, so the whole window is captured.
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
