/*
 * Static drawing helpers over a MyView's shared paint and canvas, plus a rectangle overlap test.
 */
package ypy.hcr.com;

import android.graphics.Paint;

public class Util
{
  public static void setColor(MyView view, int rgb)
  {
    // Opaque alpha is forced, so a bare RGB value such as 255 draws as opaque blue.
    view.mPaint.setColor(0xFF000000 | rgb);
  }

  public static void drawRect(MyView view, int x, int y, int width, int height)
  {
    // The style is set on every call because the same paint serves both outlines and fills.
    view.mPaint.setStyle(Paint.Style.STROKE);
    view.canvas.drawRect(x, y, x + width, y + height, view.mPaint);
  }

  public static void fillRect(MyView view, int x, int y, int width, int height)
  {
    view.mPaint.setStyle(Paint.Style.FILL);
    view.canvas.drawRect(x, y, x + width, y + height, view.mPaint);
  }

  public static boolean isWithCollision(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2)
  {
    // Rectangles that only share an edge do not overlap.
    return (x1 < x2 + width2) && (x2 < x1 + width1) && (y1 < y2 + height2) && (y2 < y1 + height1);
  }

  public static boolean isWithCollision(int[] a, int[] b)
  {
    // Both arrays are read as x, y, width, height.
    return isWithCollision(a[0], a[1], a[2], a[3], b[0], b[1], b[2], b[3]);
  }
}
