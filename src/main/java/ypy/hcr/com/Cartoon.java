/*
 * Plays back one action of an Animation frame by frame and tests its hit boxes. setAction picks an
 * action and fills the actions slots from the Animation's mdat frame table and ddat delay table.
 * Each drawAction draws the current frame and then, unless paused, calls nextFrame to advance one
 * tick. Boxes for the current page are placed on screen through Animation.getBox into the shared
 * box array, which getBox, the collision checks and the box outlines all read. setAction must run
 * before drawing or seeking, since until then the lengths are zero and those calls do nothing.
 */
package ypy.hcr.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Cartoon
{
  /**
   * Indices into actions. ACTIONLENGTH is the number of ticks in one loop of the action and
   * PAGELENGTH its page count; FRAME is -1 when the action has no pages.
   */
  public static final int FRAME = 0;
  public static final int ACTION = 1;
  public static final int PAGE = 2;
  public static final int DELAY = 3;
  public static final int FRAMEINDEX = 4;
  public static final int ACTIONLENGTH = 5;
  public static final int PAGELENGTH = 6;
  public Animation anim;
  public int[] actions = new int[7];
  public int screenX;
  public int screenY;
  public boolean flipX;
  public boolean flipY;
  /**
   * Id last passed to change; it only means something while isChange is true, and resetChange
   * hands it to Animation.recover.
   */
  private int curChangeID;
  private boolean isChange;
  /**
   * True only from the tick that wraps back to page 0 until the next tick, setAction or setFrame.
   */
  private boolean isOver;
  /**
   * Scratch rectangle that Animation.getBox fills. getBox returns this same array, so a caller's
   * reference is overwritten by the next box query or collision check.
   */
  public int[] box = new int[4];

  public Cartoon()
  {
  }

  public Cartoon(Animation anim)
  {
    this.anim = anim;
  }

  public Cartoon(Context context, String fileName)
  {
    this.anim = Animation.load(context, fileName);
  }

  private int getFrame(int action, int page)
  {
    return this.anim.mdat[action][page];
  }

  private void nextFrame()
  {
    // Each call is one tick; the page moves on only once the delay slot has passed the page's
    // delay, and then the delay slot starts again at 0.
    this.actions[DELAY]++;
    this.actions[FRAMEINDEX]++;
    this.isOver = false;
    // A page with delay 2 is held for three ticks, as DELAY goes 1 and 2 (both return here) and
    // then 3, which passes 2.
    if (this.actions[DELAY] <= this.anim.ddat[this.actions[ACTION]][this.actions[PAGE]])
      return;
    this.actions[PAGE]++;
    // Wrapping to page 0 also restarts the frame index and raises isOver for this one tick; the
    // next call clears it.
    if (this.actions[PAGE] >= this.actions[PAGELENGTH])
    {
      this.actions[PAGE] = 0;
      this.actions[FRAMEINDEX] = 0;
      this.isOver = true;
    }
    this.actions[FRAME] = getFrame(this.actions[ACTION], this.actions[PAGE]);
    this.actions[DELAY] = 0;
  }

  private void setBox(int type, int index)
  {
    Animation.getBox(this.anim, this.actions[ACTION], this.actions[PAGE], type, index, this.screenX, this.screenY, this.flipX, this.flipY, this.box);
  }

  public void change(int changeID)
  {
    // While a change is active, the previous id is passed to Animation.change along with the new
    // one.
    if (this.isChange)
    {
      Animation.change(this.anim, this.curChangeID, changeID);
      this.curChangeID = changeID;
    }
    else
    {
      Animation.change(this.anim, changeID);
      this.curChangeID = changeID;
    }
    this.isChange = true;
  }

  /**
   * Stores canvas and paint on the view before drawing, so the two-flag overload can later draw
   * with them. hide skips drawing but still advances; pause draws without advancing.
   */
  public void drawAction(MyView view, Canvas canvas, Paint paint, boolean pause, boolean hide)
  {
    if (this.actions[ACTIONLENGTH] != 0)
    {
      view.canvas = canvas;
      view.mPaint = paint;
      if (!hide)
        Animation.drawCartoonEditFrame(view, this.anim.tile, this.anim, this.actions[FRAME], this.screenX, this.screenY, this.flipX, this.flipY);
      if (!pause)
        nextFrame();
    }
  }

  public void drawAction(MyView view, boolean pause, boolean hide)
  {
    // Draws only if the canvas and paint were already stored on the view, for example by the
    // overload above.
    if ((view.canvas == null) || (view.mPaint == null) || (this.actions[ACTIONLENGTH] == 0))
      return;
    if (!hide)
      Animation.drawCartoonEditFrame(view, this.anim.tile, this.anim, this.actions[FRAME], this.screenX, this.screenY, this.flipX, this.flipY);
    if (!pause)
      nextFrame();
  }

  /**
   * Draws with the given bitmaps instead of the animation's tile. The outlined boxes belong to the
   * page just drawn, since the tick comes after the loop.
   */
  public void drawAction(MyView view, Bitmap[] bitmaps, boolean pause)
  {
    int i;
    if (this.actions[ACTIONLENGTH] == 0)
      return;
    Animation.drawCartoonEditFrame(view, bitmaps, this.anim, this.actions[FRAME], this.screenX, this.screenY, this.flipX, this.flipY);
    i = 0;
    while (true)
    {
      if (i >= getBoxNum(0))
      {
        if (!pause)
          nextFrame();
        break;
      }
      int[] rect = getBox(0, i);
      // Type 0 boxes are outlined in green over the frame.
      Util.setColor(view, 0x00FF00);
      Util.drawRect(view, rect[0], rect[1], rect[2], rect[3]);
      i++;
    }
  }

  public void drawBox(MyView view, int action, int page, int type, int x, int y, boolean mirrorX, boolean mirrorY)
  {
    int length = this.anim.boxdat[action][page][type].length;
    // each box is stored as four values: x, y, width, height
    int j = 0;
    while (j < length)
    {
      short[] data = this.anim.boxdat[action][page][type];
      int left;
      // Mirroring reflects the box about x: with x 100, offset 10 and width 20 the box spans 70 to
      // 90 instead of 110 to 130.
      if (mirrorX)
        left = x - data[(j + 2)] - data[j];
      else
        left = data[j] + x;
      j++;
      int top;
      if (mirrorY)
        top = y - data[(j + 2)] - data[j];
      else
        top = data[j] + y;
      j++;
      Util.fillRect(view, left, top, data[j], data[(j + 1)]);
      j += 2;
    }
  }

  /**
   * Each page lasts its delay plus one tick, so delays {2,0,1} on three pages give 3 + 3 = 6 ticks
   * per loop.
   */
  public int getActionLength(int action)
  {
    int length = 0;
    for (int j = 0; j < this.anim.ddat[action].length; j++)
      length += this.anim.ddat[action][j];
    return length + this.anim.mdat[action].length;
  }

  /**
   * Counts ticks from the start of the action up to and including the given delay tick, wrapping
   * page and delay as setFrame does. With delays {2,0,1}, page 1 and delay 0 give 2 + 2 + 0 = 4.
   */
  public int getActionLength(int action, int page, int delay)
  {
    if (this.anim.mdat[action].length == 0)
      return 0;
    page %= this.anim.mdat[action].length;
    if (this.anim.ddat[action][page] == 0)
      delay = 0;
    else
      delay %= this.anim.ddat[action][page] + 1;
    int total = 0;
    for (int k = 0; k < page; k++)
      total += this.anim.ddat[action][k];
    return total + (1 + page) + delay;
  }

  public Animation getAnim()
  {
    return this.anim;
  }

  public int[] getBox(int type, int index)
  {
    Animation.getBox(this.anim, this.actions[ACTION], this.actions[PAGE], type, index, this.screenX, this.screenY, this.flipX, this.flipY, this.box);
    return this.box;
  }

  public int getBoxNum(int type)
  {
    return Animation.getBoxNum(this.anim, this.actions[ACTION], this.actions[PAGE], type);
  }

  public int getCurActionID()
  {
    return this.actions[ACTION];
  }

  public int getCurActionLength()
  {
    return this.actions[ACTIONLENGTH];
  }

  public int getCurDelay()
  {
    return this.actions[DELAY];
  }

  public int getCurFrameIndex()
  {
    return this.actions[FRAMEINDEX];
  }

  public int getCurPageID()
  {
    return this.actions[PAGE];
  }

  public int getCurPageLength()
  {
    return this.actions[PAGELENGTH];
  }

  public boolean getFlipX()
  {
    return this.flipX;
  }

  public boolean getFlipY()
  {
    return this.flipY;
  }

  public int getPageLength(int action)
  {
    return this.anim.mdat[action].length;
  }

  public int getX()
  {
    return this.screenX;
  }

  public int getY()
  {
    return this.screenY;
  }

  public boolean isChange()
  {
    return this.isChange;
  }

  public boolean isOver()
  {
    return this.isOver;
  }

  /**
   * Tests each box of the given type from last to first and stops at the first overlap; setBox
   * leaves the tested box in box.
   */
  public boolean isWithCollision(int type, int x, int y, int width, int height)
  {
    for (int i = getBoxNum(type) - 1; i >= 0; i--)
    {
      setBox(type, i);
      if (Util.isWithCollision(this.box[0], this.box[1], this.box[2], this.box[3], x, y, width, height))
        return true;
    }
    return false;
  }

  /**
   * Tests every pair of this cartoon's and the other cartoon's boxes, overwriting both box arrays
   * along the way.
   */
  public boolean isWithCollision(int type, int otherType, Cartoon other)
  {
    for (int i = getBoxNum(type) - 1; i >= 0; i--)
    {
      setBox(type, i);
      for (int j = other.getBoxNum(otherType) - 1; j >= 0; j--)
      {
        other.setBox(otherType, j);
        if (Util.isWithCollision(this.box, other.box))
          return true;
      }
    }
    return false;
  }

  public boolean isWithCollision(int type, int[] rect)
  {
    for (int i = getBoxNum(type) - 1; i >= 0; i--)
    {
      setBox(type, i);
      if (Util.isWithCollision(this.box, rect))
        return true;
    }
    return false;
  }

  public void moveX(int dx)
  {
    this.screenX += dx;
  }

  public void moveY(int dy)
  {
    this.screenY += dy;
  }

  public void resetChange()
  {
    // Ends the change by passing the last changed id to Animation.recover.
    Animation.recover(this.anim, this.curChangeID);
    this.isChange = false;
  }

  public void setAction(int action)
  {
    // An action past the last row of ddat falls back to 0, and the reset is forced even when that
    // action is already playing.
    setAction(this.anim.ddat.length - 1 < action ? 0 : action, true);
  }

  public void setAction(int action, boolean force)
  {
    // Without force, asking for the action already playing keeps its current place.
    if ((action != this.actions[ACTION]) || force)
    {
      this.actions[ACTION] = action;
      this.actions[FRAMEINDEX] = 0;
      this.actions[DELAY] = 0;
      this.actions[PAGE] = 0;
      this.actions[ACTIONLENGTH] = getActionLength(this.actions[ACTION]);
      this.actions[PAGELENGTH] = getPageLength(this.actions[ACTION]);
      this.actions[FRAME] = this.actions[PAGELENGTH] == 0 ? -1 : getFrame(this.actions[ACTION], this.actions[PAGE]);
      this.isOver = false;
    }
  }

  public void setAnim(Animation anim)
  {
    this.anim = anim;
  }

  public void setAnimation(Animation anim)
  {
    this.anim = anim;
  }

  public void setFlipX(boolean flipX)
  {
    this.flipX = flipX;
  }

  public void setFlipY(boolean flipY)
  {
    this.flipY = flipY;
  }

  public void setFrame(int frameIndex)
  {
    if (this.actions[PAGELENGTH] == 0)
      return;
    // Walks the delay ticks of each page, delay plus one per page, counting up to the target. With
    // delays {2,0,1}, frame index 9 becomes 3, which passes counts 0 to 2 on page 0 and stops at
    // page 1, delay 0.
    int target = frameIndex % this.actions[ACTIONLENGTH];
    int delay = 0;
    int counter = 0;
    boolean found = false;
    int page;
    for (page = 0; page < this.actions[PAGELENGTH]; page++)
    {
      for (delay = 0; delay <= this.anim.ddat[this.actions[ACTION]][page]; delay++)
      {
        if (target == counter++)
        {
          found = true;
          break;
        }
      }
      if (found)
        break;
    }
    setFrame(page, delay);
  }

  public void setFrame(int page, int delay)
  {
    if (this.actions[PAGELENGTH] == 0)
      return;
    this.actions[PAGE] = (page % this.actions[PAGELENGTH]);
    // A page with delay 0 has a single tick, so the delay is forced to 0 rather than taken modulo
    // 1.
    if (this.anim.ddat[this.actions[ACTION]][this.actions[PAGE]] == 0)
      this.actions[DELAY] = 0;
    else
      this.actions[DELAY] = (delay % (this.anim.ddat[this.actions[ACTION]][this.actions[PAGE]] + 1));
    // Unwrapped page and delay are passed on because getActionLength wraps them itself; it counts
    // this tick too, and the frame index starts at 0.
    this.actions[FRAMEINDEX] = getActionLength(this.actions[ACTION], page, delay) - 1;
    this.actions[FRAME] = this.actions[PAGELENGTH] == 0 ? -1 : getFrame(this.actions[ACTION], this.actions[PAGE]);
    this.isOver = false;
  }

  public void setPostion(int x, int y)
  {
    this.screenX = x;
    this.screenY = y;
  }

  public void setX(int x)
  {
    this.screenX = x;
  }

  public void setY(int y)
  {
    this.screenY = y;
  }
}
