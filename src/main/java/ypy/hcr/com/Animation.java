/*
 * Loads an animation from a whitespace-separated text asset with a Scanner, in a fixed order: tile
 * images, frames built from tile pieces with offsets, per-action pages with a frame and a delay,
 * hit boxes for each box type, and colour-swap tables. The static helpers then draw one frame at a
 * position with optional mirroring, and return boxes placed and mirrored the same way. They also
 * recolour the tile bitmaps in place. Because recolouring changes the shared tiles, a change has
 * to be undone with recover before another table is applied, which is the order that change(anim,
 * curId, newId) follows.
 */
package ypy.hcr.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class Animation
{
  public Bitmap[] tile;
  /**
   * [frame] -> tile index, x, y for each piece.
   */
  public int[][] framedat;
  /**
   * [action][page] -> frame index.
   */
  public int[][] mdat;
  /**
   * [action][page] -> delay.
   */
  public int[][] ddat;
  /**
   * [action][page][type] -> x, y, width, height for each box.
   */
  public short[][][][] boxdat;
  /**
   * [change] -> from-colour, to-colour for each pair.
   */
  public int[][] changedat;

  public static Animation load(Context context, String fileName)
  {
    // name is updated to each tile file as it is opened, so the error message names the asset that
    // failed: the text file or the last tile opened.
    String name = fileName;
    try
    {
      Scanner in = new Scanner(context.getAssets().open(name));
      Animation anim = new Animation();
      anim.tile = new Bitmap[in.nextInt()];
      BitmapFactory.Options options = new BitmapFactory.Options();
      // Tiles are decoded as mutable because recolor later rewrites them with setPixels, and
      // setPixels needs a mutable bitmap.
      options.inMutable = true;
      for (int i = 0; i < anim.tile.length; i++)
      {
        name = in.next();
        InputStream png = context.getAssets().open(name);
        anim.tile[i] = BitmapFactory.decodeStream(png, null, options);
        png.close();
      }
      anim.framedat = new int[in.nextInt()][];
      for (int i = 0; i < anim.framedat.length; i++)
        anim.framedat[i] = readInts(in, 3 * in.nextInt());
      // The box-type count comes before the actions. Every page then carries one box list per
      // type, each written as a count n followed by 4n shorts.
      int types = in.nextInt();
      int actions = in.nextInt();
      anim.mdat = new int[actions][];
      anim.ddat = new int[actions][];
      anim.boxdat = new short[actions][][][];
      for (int a = 0; a < actions; a++)
      {
        int pages = in.nextInt();
        anim.mdat[a] = new int[pages];
        anim.ddat[a] = new int[pages];
        anim.boxdat[a] = new short[pages][types][];
        for (int p = 0; p < pages; p++)
        {
          anim.mdat[a][p] = in.nextInt();
          anim.ddat[a][p] = in.nextInt();
          for (int t = 0; t < types; t++)
          {
            short[] boxes = anim.boxdat[a][p][t] = new short[4 * in.nextInt()];
            for (int k = 0; k < boxes.length; k++)
              boxes[k] = in.nextShort();
          }
        }
      }
      anim.changedat = new int[in.nextInt()][];
      for (int i = 0; i < anim.changedat.length; i++)
        anim.changedat[i] = readInts(in, 2 * in.nextInt());
      in.close();
      return anim;
    }
    catch (IOException e)
    {
      // Only IOException is wrapped here. Malformed or truncated input surfaces as the Scanner's
      // own runtime exceptions.
      throw new IllegalArgumentException("Cannot read asset " + name, e);
    }
  }

  private static int[] readInts(Scanner in, int count)
  {
    int[] values = new int[count];
    for (int i = 0; i < count; i++)
      values[i] = in.nextInt();
    return values;
  }

  public static void drawCartoonEditFrame(MyView view, Bitmap[] tiles, Animation anim, int frame, int x, int y, boolean flipX, boolean flipY)
  {
    int[] pieces = anim.framedat[frame];
    for (int j = 0; j < pieces.length; j += 3)
    {
      Bitmap piece = tiles[pieces[j]];
      int width = piece.getWidth();
      int height = piece.getHeight();
      // Mirrored, a piece starts at x - dx - width and is drawn flipped, as Cartoon.drawBox places boxes.
      int left = flipX ? x - pieces[j + 1] - width : x + pieces[j + 1];
      int top = flipY ? y - pieces[j + 2] - height : y + pieces[j + 2];
      view.canvas.save();
      // Scaling by -1 about the piece's centre mirrors it inside the same rectangle. The save and
      // restore keep the flip from reaching the next piece or any later drawing.
      view.canvas.scale(flipX ? -1 : 1, flipY ? -1 : 1, left + width / 2f, top + height / 2f);
      view.canvas.drawBitmap(piece, left, top, view.mPaint);
      view.canvas.restore();
    }
  }

  public static int getBoxNum(Animation anim, int action, int page, int type)
  {
    // Each box takes four shorts, so a list of 8 values holds 2 boxes.
    return anim.boxdat[action][page][type].length / 4;
  }

  public static void getBox(Animation anim, int action, int page, int type, int index, int x, int y, boolean flipX, boolean flipY, int[] box)
  {
    short[] data = anim.boxdat[action][page][type];
    // Example: an unflipped box stored as (8, 2, 12, 4) at (50, 50) gives (58, 52). With both
    // flips it gives 50-8-12=30 and 50-2-4=44, so the box mirrors about the position.
    int k = 4 * index;
    box[0] = flipX ? x - data[k] - data[k + 2] : x + data[k];
    box[1] = flipY ? y - data[k + 1] - data[k + 3] : y + data[k + 1];
    box[2] = data[k + 2];
    box[3] = data[k + 3];
  }

  public static void change(Animation anim, int id)
  {
    recolor(anim, anim.changedat[id], 0);
  }

  public static void change(Animation anim, int curId, int newId)
  {
    // The current table is undone before the new one is applied, so colours from the two tables
    // never mix on the tiles.
    recover(anim, curId);
    change(anim, newId);
  }

  public static void recover(Animation anim, int id)
  {
    // This maps the second colour back to the first, so pixels that already had the second colour
    // before change are turned as well.
    recolor(anim, anim.changedat[id], 1);
  }

  /**
   * Each tile pixel whose RGB is a pair's colour at offset from takes the pair's other colour, its alpha kept.
   */
  private static void recolor(Animation anim, int[] pairs, int from)
  {
    for (Bitmap bitmap : anim.tile)
    {
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      int[] pixels = new int[width * height];
      bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
      for (int i = 0; i < pixels.length; i++)
      {
        for (int j = 0; j < pairs.length; j += 2)
        {
          // With from 0, a pair's first colour becomes its second, and with from 1 the reverse.
          // Pair colours must be plain 24-bit RGB because the comparison masks off alpha. The
          // break applies at most one pair per pixel, so a chain such as A to B and B to C stops
          // after the first step.
          if ((pixels[i] & 0xFFFFFF) == pairs[j + from])
          {
            pixels[i] = (pixels[i] & 0xFF000000) | pairs[j + 1 - from];
            break;
          }
        }
      }
      bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
  }
}
