/*
 * A view that keeps the canvas from its latest onDraw and one shared Paint for the drawing
 * helpers.
 */
package ypy.hcr.com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class MyView extends View
{
  public Canvas canvas;
  public Paint mPaint;

  public MyView(Context context)
  {
    super(context);
    this.mPaint = new Paint();
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    this.canvas = canvas;
  }
}
