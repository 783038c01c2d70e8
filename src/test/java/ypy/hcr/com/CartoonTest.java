/*
 * Robolectric tests that drive a Cartoon over a 100x100 ARGB bitmap wrapped in a Canvas and
 * attached to a MyView. Each test loads the sample.txt asset and places the cartoon at (50, 50).
 * They check drawn pixels, frame timing, seeking, box placement under flips, collisions and colour
 * swaps. The expected numbers follow from that asset's tiles, delays and boxes.
 */
package ypy.hcr.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CartoonTest
{
  private static final int RED = 0xFFFF0000;
  private static final int BLUE = 0xFF0000FF;
  private Bitmap screen;
  private MyView view;
  private Cartoon cartoon;

  @Before
  public void setUp()
  {
    this.screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    this.view = new MyView(RuntimeEnvironment.getApplication());
    this.view.canvas = new Canvas(this.screen);
    this.cartoon = new Cartoon(RuntimeEnvironment.getApplication(), "sample.txt");
    this.cartoon.setPostion(50, 50);
  }

  private int drawPixel(int x, int y)
  {
    // The screen is cleared before each draw, so a pixel that reads 0 was not painted by this
    // draw.
    this.screen.eraseColor(0);
    this.cartoon.drawAction(this.view, true, false);
    return this.screen.getPixel(x, y);
  }

  @Test
  public void loadsAndDrawsTheFrameAtItsPosition()
  {
    this.cartoon.setAction(0);
    assertEquals(RED, drawPixel(50, 50));
    assertEquals(RED, this.screen.getPixel(57, 57));
    // Pixels just left of and below the 8-pixel piece stay clear, which bounds the frame from (50,
    // 50) to (57, 57).
    assertEquals(0, this.screen.getPixel(49, 50));
    assertEquals(0, this.screen.getPixel(58, 53));
    try
    {
      new Cartoon(RuntimeEnvironment.getApplication(), "none.txt");
      throw new AssertionError("no exception");
    }
    catch (IllegalArgumentException e)
    {
      // The failure message names the missing asset.
      assertTrue(e.getMessage().contains("none.txt"));
    }
  }

  @Test
  public void playsEachPageForItsDelay()
  {
    this.cartoon.setAction(1);
    assertEquals(6, this.cartoon.getCurActionLength());
    // Action 1 shows page 0 for three ticks, page 1 for one and page 2 for two, which adds up to
    // the action length of 6.
    int[] pages = { 0, 0, 0, 1, 2, 2 };
    for (int tick = 0; tick < 6; tick++)
    {
      assertEquals(pages[tick], this.cartoon.getCurPageID());
      this.cartoon.drawAction(this.view, false, false);
      assertEquals((tick + 1) % 6, this.cartoon.getCurFrameIndex());
      // isOver is true only on the tick that wraps the frame index back to 0, and it turns false
      // again on the next draw.
      assertEquals(tick == 5, this.cartoon.isOver());
    }
    assertEquals(0, this.cartoon.getCurPageID());
    this.cartoon.drawAction(this.view, false, false);
    assertFalse(this.cartoon.isOver());
  }

  @Test
  public void flipXMirrorsTheFrame()
  {
    this.cartoon.setAction(1);
    this.cartoon.setFrame(1, 0);
    assertEquals(BLUE, drawPixel(60, 53));
    assertEquals(0, this.screen.getPixel(35, 53));
    this.cartoon.setFlipX(true);
    assertEquals(BLUE, drawPixel(35, 53));
    assertEquals(RED, this.screen.getPixel(45, 53));
    assertEquals(0, this.screen.getPixel(60, 53));
  }

  @Test
  public void drawsOnlyOnACanvas()
  {
    this.cartoon.setAction(1);
    this.view.canvas = null;
    this.cartoon.drawAction(this.view, false, false);
    // With no canvas the draw is skipped and the frame index does not advance. The overload that
    // takes a canvas and a paint both draws and advances.
    assertEquals(0, this.cartoon.getCurFrameIndex());
    Paint paint = new Paint();
    this.cartoon.drawAction(this.view, new Canvas(this.screen), paint, false, false);
    assertEquals(RED, this.screen.getPixel(50, 50));
    assertEquals(1, this.cartoon.getCurFrameIndex());
  }

  @Test
  public void setActionPastTheLastPlaysActionZero()
  {
    this.cartoon.setAction(1);
    this.cartoon.setAction(2);
    // Action 2 is past the last action, so the cartoon falls back to action 0, whose single page
    // gives a page length of 1.
    assertEquals(0, this.cartoon.getCurActionID());
    assertEquals(1, this.cartoon.getCurPageLength());
  }

  @Test
  public void seeksToWhereTheTicksLead()
  {
    this.cartoon.setAction(1);
    assertEquals(6, this.cartoon.getActionLength(1));
    Cartoon seeker = new Cartoon(this.cartoon.getAnim());
    seeker.setAction(1);
    for (int tick = 0; tick < 6; tick++)
    {
      // Seeking by tick count wraps modulo the action length, so tick+6 lands on the same page and
      // delay as tick.
      seeker.setFrame(tick + 6);
      assertEquals(this.cartoon.getCurPageID(), seeker.getCurPageID());
      assertEquals(this.cartoon.getCurDelay(), seeker.getCurDelay());
      assertEquals(tick, seeker.getCurFrameIndex());
      // Seeking by (page, delay) must also restore the same frame index.
      seeker.setFrame(this.cartoon.getCurPageID(), this.cartoon.getCurDelay());
      assertEquals(tick, seeker.getCurFrameIndex());
      this.cartoon.drawAction(this.view, false, true);
    }
  }

  @Test
  public void boxesFollowPositionAndFlip()
  {
    this.cartoon.setAction(1);
    this.cartoon.setFrame(1, 0);
    assertEquals(1, this.cartoon.getBoxNum(1));
    // The unflipped box at offset (8, 2) with size 12x4 lands at (58, 52). Flipping both axes
    // gives 50-8-12=30 and 50-2-4=44.
    assertArrayEquals(new int[] { 58, 52, 12, 4 }, this.cartoon.getBox(1, 0));
    this.cartoon.setFlipX(true);
    this.cartoon.setFlipY(true);
    assertArrayEquals(new int[] { 30, 44, 12, 4 }, this.cartoon.getBox(1, 0));
    // The box covers x 30..41 and y 44..47. A rectangle at (41, 47) overlaps it by one pixel,
    // while one starting at x 42 only touches its right edge.
    assertTrue(this.cartoon.isWithCollision(1, 41, 47, 5, 5));
    assertFalse(this.cartoon.isWithCollision(1, 42, 44, 5, 4));
    // Width 6 reaches x 30, which is inside the box. Width 5 stops at 29, so the second rectangle
    // only touches the box.
    assertTrue(this.cartoon.isWithCollision(1, new int[] { 25, 40, 6, 5 }));
    assertFalse(this.cartoon.isWithCollision(1, new int[] { 25, 40, 5, 5 }));
    Cartoon other = new Cartoon(this.cartoon.getAnim());
    other.setAction(0);
    other.setPostion(20, 44);
    assertFalse(this.cartoon.isWithCollision(1, 0, other));
    // Moving the other cartoon 3 pixels right makes its boxes reach this one's type 1 box, while
    // type 0 still does not collide.
    other.moveX(3);
    assertTrue(this.cartoon.isWithCollision(1, 0, other));
    assertFalse(this.cartoon.isWithCollision(0, 0, other));
  }

  @Test
  public void drawsBoxesForEditing()
  {
    Bitmap white = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    white.eraseColor(Color.WHITE);
    this.cartoon.setAction(0);
    // The supplied white tile replaces the asset's tile, and the boxes are drawn over the frame,
    // with green at (58, 54).
    this.cartoon.drawAction(this.view, new Bitmap[] { white }, true);
    assertEquals(Color.WHITE, this.screen.getPixel(53, 53));
    assertEquals(0x00FF00, this.screen.getPixel(58, 54) & 0xFFFFFF);
    this.screen.eraseColor(0);
    // 255 becomes opaque blue through setColor's forced alpha.
    Util.setColor(this.view, 255);
    this.cartoon.drawBox(this.view, 1, 1, 1, 10, 10, true, false);
    assertEquals(BLUE, this.screen.getPixel(0, 13));
    assertEquals(0, this.screen.getPixel(3, 11));
  }

  @Test
  public void changesColoursAndResets()
  {
    this.cartoon.setAction(0);
    this.cartoon.change(0);
    assertEquals(0xFFFFFF00, drawPixel(53, 53));
    // Switching from table 0 to table 1 gives magenta rather than a mix with yellow, and
    // resetChange returns the tile to red.
    this.cartoon.change(1);
    assertEquals(0xFFFF00FF, drawPixel(53, 53));
    this.cartoon.resetChange();
    assertEquals(RED, drawPixel(53, 53));
  }
}
