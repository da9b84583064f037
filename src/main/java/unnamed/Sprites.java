/*
 * Static helpers that load the game's PNG sprite sheets and draw pieces of them. loadImage fills
 * the shared images array slot by slot. Each draw method cuts one frame out of a sheet, most often
 * images[3], through drawImageAligned or drawImageMirrored. Those two clip to the frame's
 * destination and then reset the clip to a 176 by 208 area. Frame coordinates sit in int tables
 * with four values per frame, and the draw methods turn a small index into an offset into them. A
 * sheet must be loaded before any method that uses it is called, and the public variant and
 * bonusFlag fields change what drawTile draws.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprites
{
  /**
   * Position matters: loadImage uses the same index for the name and the images slot, and the draw
   * code reads fixed slots 3, 8, 11, 15, 19 and 20.
   */
  public static final String[] spriteNames = { "bg1", "bg2", "bg3", "building", "exit", "Game_Logo", "help", "load", "monster", "music_off", "music_on", "NPC", "role_attack", "role_walk", "start", "tile", "logo1", "logo2", "about", "hand0", "hand1" };

  /**
   * A slot stays null until loadImage is called for it, and it is set back to null when loading
   * fails.
   */
  public static Image[] images = new Image[21];
  /**
   * Read only by drawTile for tile 106: values 0, 1 and 2 pick one of three frames, and any other
   * value draws nothing.
   */
  public static int variant = 0;
  /**
   * Only the value 1 swaps tile 112 to its own frame; otherwise tile 112 uses its regular
   * iconRects frame.
   */
  public static int bonusFlag = 0;

  /**
   * 33 frames, one for each tile from 95 to 127: tile t uses the offset (t - 95) * 4, so tile 95
   * reads offset 0 and tile 127 reads offset 128.
   */
  private static final int[] iconRects = { 124, 61, 16, 15, 156, 61, 16, 15, 216, 165, 16, 16, 248, 165, 16, 16, 79, 0, 16, 44, 66, 56, 32, 20, 35, 0, 16, 15, 35, 15, 13, 17, 241, 46, 14, 14, 35, 35, 13, 10, 227, 44, 14, 16, 0, 0, 35, 41, 51, 0, 23, 27, 51, 27, 28, 16, 95, 0, 64, 28, 95, 28, 77, 16, 172, 36, 55, 40, 124, 45, 48, 16, 0, 120, 32, 61, 32, 120, 16, 61, 0, 45, 33, 75, 33, 45, 33, 75, 48, 120, 64, 61, 66, 76, 83, 44, 149, 76, 55, 44, 204, 76, 55, 44, 227, 60, 29, 16, 112, 120, 36, 61, 148, 149, 48, 32, 196, 149, 10, 32, 206, 165, 10, 16, 216, 149, 48, 16, 177, 0, 16, 32 };

  /**
   * This table and most below hold four ints per frame: the source x, y, width and height on the
   * sheet. Their draw methods take a 1-based index and read offset (index - 1) * 4, so index 0 or
   * a value past the last frame goes outside the array.
   */
  private static final int[] bigDigitRects = { 382, 129, 13, 52, 395, 129, 20, 52, 415, 129, 23, 52, 438, 129, 29, 52 };

  private static final int[] badgeRects = { 518, 129, 13, 52, 531, 129, 20, 52, 552, 129, 23, 52, 574, 129, 29, 52 };

  private static final int[] menuIconRects = { 518, 78, 13, 52, 531, 78, 20, 52, 552, 78, 23, 52, 574, 78, 29, 52 };

  private static final int[] dotRects = { 519, 44, 13, 13, 533, 44, 9, 9, 542, 44, 7, 7, 550, 44, 3, 3 };

  private static final int[] labelRects = { 520, 0, 28, 42, 548, 0, 28, 42, 576, 0, 28, 42 };

  private static final int[] statusRects = { 239, 0, 24, 24, 263, 0, 32, 32, 295, 0, 46, 44, 341, 0, 59, 57 };

  private static final int[] hudRects = { 343, 57, 23, 22, 366, 57, 25, 38, 400, 0, 37, 47, 437, 0, 36, 53 };

  private static final int[] pickupRects = { 296, 165, 12, 9, 321, 162, 25, 19, 346, 147, 36, 34, 344, 103, 38, 44 };

  private static final int[] markRects = { 325, 138, 13, 10, 325, 117, 19, 21, 309, 83, 32, 34, 276, 117, 49, 47 };

  private static final int[] symbolRects = { 277, 94, 10, 10, 260, 94, 17, 21, 309, 44, 34, 34, 259, 44, 50, 50 };

  private static final int[] leafRects = { 148, 128, 23, 21, 171, 124, 21, 21, 192, 124, 22, 21 };

  private static final int[] knobRects = { 191, 0, 7, 9, 198, 0, 12, 28, 211, 0, 23, 33 };

  private static final int[] enemyRects = { 0, 0, 6, 17, 6, 0, 12, 17, 19, 0, 13, 17 };

  private static final int[] playerRects = { 389, 88, 16, 18, 436, 53, 28, 32, 399, 49, 36, 39 };

  /**
   * Pairs of (x, y) origins for 6x6 cells on images[3]. drawStatusBit reads only the first eight
   * pairs.
   */
  private static final int[] statusBitOffsets = { 500, 54, 506, 54, 500, 60, 506, 60, 500, 66, 506, 66, 500, 72, 506, 72, 500, 78, 506, 78 };

  /**
   * Ten frames indexed from zero by the digit's value, so digit 7 reads offset 28.
   */
  private static final int[] digitRects = { 502, 143, 8, 10, 472, 27, 8, 9, 480, 27, 8, 9, 489, 27, 8, 9, 473, 36, 8, 9, 481, 36, 8, 9, 490, 36, 8, 9, 472, 44, 8, 9, 481, 44, 8, 9, 489, 44, 8, 9 };

  private static final int[] roleRects = { 440, 34, 16, 24, 455, 0, 16, 24, 472, 0, 16, 24, 471, 33, 16, 24 };

  /**
   * Six frames: type 2 uses frames 0 to 2 and type 1 uses frames 3 to 5, each picked by a 0-based
   * index.
   */
  private static final int[] typedRects = { 472, 0, 22, 25, 494, 0, 22, 25, 498, 26, 22, 25, 467, 113, 16, 26, 484, 113, 15, 26, 499, 113, 18, 26 };

  private static final int[] wideRects = { 160, 0, 12, 11, 158, 13, 17, 14 };

  private static final int[] smallRects = { 382, 105, 53, 7, 382, 113, 39, 7, 382, 120, 27, 5 };

  private static final int[] arrowRects = { 75, 46, 8, 10, 90, 46, 13, 9, 83, 46, 7, 10 };

  private static final int[] weaponRects = { 537, 60, 17, 17, 502, 153, 7, 8 };

  /**
   * Frame 0 is always drawn, and drawFlagIcon adds frame 1 next to it for index 2.
   */
  private static final int[] flagRects = { 503, 79, 4, 5, 507, 78, 4, 6 };

  private static final int[] roundRects = { 513, 82, 7, 8, 500, 97, 13, 12, 500, 84, 13, 13 };

  public static final void loadImage(int index)
  {
    try
    {
      // Builds the resource path from the slot's name; slot 3, for example, loads
      // "/image/building.png".
      images[index] = Image.createImage(new StringBuffer().append("/image/").append(spriteNames[index]).append(".png").toString());
    } catch (IOException ex) {
      // A failed load leaves the slot null instead of passing the exception to the caller.
      images[index] = null;
    }
  }

  public static final void drawImageAligned(Graphics g, Image image, int srcX, int srcY, int w, int h, int x, int y, int anchor) {
    // Anchor bits follow the Graphics constants: 4 is LEFT, 1 is HCENTER and anything else is
    // treated as right-aligned; 16 is TOP, 2 is VCENTER and anything else is treated as bottom.
    // With anchor 33 (HCENTER and BOTTOM), w = 16, h = 44, x = 50 and y = 100, the frame lands at
    // dx = 42, dy = 56.
    int dx = (anchor & 0x4) != 0 ? x : (anchor & 0x1) != 0 ? x - w / 2 : x - w;

    int dy = (anchor & 0x10) != 0 ? y : (anchor & 0x2) != 0 ? y - h / 2 : y - h;

    // Clipping to the destination rectangle and drawing the whole sheet shifted by (-srcX, -srcY)
    // leaves only the chosen frame visible.
    g.setClip(dx, dy, w, h);
    g.drawImage(image, dx - srcX, dy - srcY, 20);
    // Resets to the full 176 by 208 area, so any clip the caller had set is lost after every frame
    // drawn this way.
    g.setClip(0, 0, 176, 208);
  }

  public static final void drawImageMirrored(Graphics g, Image image, int srcX, int srcY, int w, int h, int x, int y, int anchor) {
    int dx = (anchor & 0x4) != 0 ? x : (anchor & 0x1) != 0 ? x - w / 2 : x - w;

    int dy = (anchor & 0x10) != 0 ? y : (anchor & 0x2) != 0 ? y - h / 2 : y - h;

    g.setClip(dx, dy, w, h);
    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    // The whole sheet is flipped, so source column c lands at origin + width - 1 - c. This origin
    // puts column srcX + w - 1 at dx and srcX at dx + w - 1, which mirrors the frame inside the
    // clip. For a 600-wide sheet with srcX 124 and w 16, the origin is dx - 460.
    dg.drawImage(image, dx + srcX + w - image.getWidth(), dy - srcY, 20, DirectGraphics.FLIP_HORIZONTAL);
    g.setClip(0, 0, 176, 208);
  }

  public static final void drawProgressBar(Graphics g, int x, int y, int hp, int maxHp, int mp, int maxMp, boolean compact) {
    int len = compact ? 22 : 38;
    // Integer fill widths, so maxHp and maxMp must be non-zero. In compact mode, hp 5 of 10 gives
    // 22 * 5 / 10 = 11 pixels.
    int hpFill = len * hp / maxHp;
    int mpFill = len * mp / maxMp;

    g.setColor(240, 240, 240);
    g.drawLine(x + 1, y, x + len, y);
    g.drawLine(x, y + 1, x + len + 1, y + 1);
    g.setColor(200, 200, 200);
    g.drawLine(x, y + 2, x + len + 1, y + 2);
    g.drawLine(x + 1, y + 3, x + len, y + 3);
    g.drawLine(x, y + 4, x + len + 1, y + 4);
    g.setColor(175, 175, 175);
    g.drawLine(x, y + 5, x + len + 1, y + 5);
    g.drawLine(x + 1, y + 6, x + len, y + 6);

    // Blackens both tracks after the frame shading and before the colour fills, so the empty part
    // of each bar stays black.
    g.setColor(0, 0, 0);
    g.fillRect(x + 1, y + 1, len, 2);
    g.fillRect(x + 1, y + 4, len, 2);

    // Skipped at zero because a drawLine from x + 1 back to x would still paint pixels.
    if (hpFill != 0) {
      g.setColor(244, 62, 47);
      g.drawLine(x + 1, y + 1, x + hpFill, y + 1);
      g.setColor(154, 18, 7);
      g.drawLine(x + 1, y + 2, x + hpFill, y + 2);
    }

    if (mpFill != 0) {
      g.setColor(107, 147, 237);
      g.drawLine(x + 1, y + 4, x + mpFill, y + 4);
      g.setColor(23, 74, 193);
      g.drawLine(x + 1, y + 5, x + mpFill, y + 5);
    }
  }

  public static final void drawCursor(Graphics g, int x, int y) {
    g.setColor(0, 255, 255);
    // Draws rows of widths 8, 6, 4 and 2 pixels, each one pixel lower and one pixel further right,
    // forming a wedge that points down from y.
    int length = 7;
    int cx = x - 3;
    int cy = y;
    while (length > 0) {
      g.drawLine(cx, cy, cx + length, cy);
      length -= 2;
      cx++;
      cy++;
    }
  }

  public static final void drawTile(Graphics g, int tile, int x, int y) {
    if (tile == 0)
      return;
    // Tiles 1 to 80 are 16-pixel cells in one row of images[15]; tile 3 reads from source x 32.
    if (tile <= 80) {
      drawImageAligned(g, images[15], (tile - 1) * 16, 0, 16, 16, x, y, 20);
      return;
    }

    if (tile == 85) {
      g.setColor(254, 239, 188);
      g.fillRect(x, y, 16, 16);
      return;
    }
    if (tile == 86) {
      g.setColor(0, 78, 152);
      g.fillRect(x, y, 16, 16);
      return;
    }

    // Worked out for every tile, but used only for tiles 95 to 127. Tiles 81 to 84, 87 to 94 and
    // those above 127 draw nothing.
    int offset = (tile - 95) * 4;
    if (tile == 101) {
      // Tile 101 is raised 4 pixels, tile 127 is raised 16 pixels below, and tile 107 is shifted 4
      // pixels right; all other tiles sit at (x, y).
      drawImageAligned(g, images[3], iconRects[offset], iconRects[(offset + 1)], iconRects[(offset + 2)], iconRects[(offset + 3)], x, y - 4, 20);
      return;
    }

    // Variant 0 uses iconRects frame 11, while variants 1 and 2 use fixed rectangles; all three
    // are lowered 8 pixels.
    if (tile == 106) {
      if (variant == 0) {
        drawImageAligned(g, images[3], iconRects[offset], iconRects[(offset + 1)], iconRects[(offset + 2)], iconRects[(offset + 3)], x, y + 8, 20);
        return;
      }
      if (variant == 1) {
        drawImageAligned(g, images[3], 467, 140, 33, 40, x, y + 8, 20);
        return;
      }
      if (variant == 2) {
        drawImageAligned(g, images[3], 464, 59, 33, 52, x, y + 8, 20);
        return;
      }
      return;
    }
    if ((tile == 112) && (bonusFlag == 1)) {
      drawImageAligned(g, images[3], 553, 45, 48, 16, x, y, 20);
      return;
    }
    if (tile == 127) {
      drawImageAligned(g, images[3], iconRects[offset], iconRects[(offset + 1)], iconRects[(offset + 2)], iconRects[(offset + 3)], x, y - 16, 20);
      return;
    }

    if (tile == 107) {
      drawImageAligned(g, images[3], iconRects[offset], iconRects[(offset + 1)], iconRects[(offset + 2)], iconRects[(offset + 3)], x + 4, y, 20);
      return;
    }

    // The general path also covers tile 112 when bonusFlag is not 1.
    if ((tile >= 95) && (tile <= 127))
      drawImageAligned(g, images[3], iconRects[offset], iconRects[(offset + 1)], iconRects[(offset + 2)], iconRects[(offset + 3)], x, y, 20);
  }

  public static final void drawHudFrame(Graphics g, int index, int x, int y)
  {
    int offset = (index - 1) * 4;
    // Index runs from 1 to 4. Anchor 33 centres the frame on x with its bottom edge on y.
    drawImageAligned(g, images[3], hudRects[offset], hudRects[(offset + 1)], hudRects[(offset + 2)], hudRects[(offset + 3)], x, y, 33);
  }

  public static final void drawStatusIcon(Graphics g, int index, int x, int y)
  {
    int offset = (index - 1) * 4;
    // Anchor 3 centres the frame on both x and y; the pickup, mark, symbol, dot, leaf, knob,
    // player and small icons below use the same anchor.
    drawImageAligned(g, images[3], statusRects[offset], statusRects[(offset + 1)], statusRects[(offset + 2)], statusRects[(offset + 3)], x, y, 3);
  }

  public static final void drawBadge(Graphics g, int index, int x, int y)
  {
    int offset = (index - 1) * 4;
    drawImageAligned(g, images[3], badgeRects[offset], badgeRects[(offset + 1)], badgeRects[(offset + 2)], badgeRects[(offset + 3)], x, y, 33);
  }

  public static final void drawBigDigit(Graphics g, int index, int x, int y)
  {
    int offset = (index - 1) * 4;
    drawImageAligned(g, images[3], bigDigitRects[offset], bigDigitRects[(offset + 1)], bigDigitRects[(offset + 2)], bigDigitRects[(offset + 3)], x, y, 33);
  }

  public static final void drawMenuIcon(Graphics g, int index, int x, int y)
  {
    int offset = (index - 1) * 4;
    drawImageAligned(g, images[3], menuIconRects[offset], menuIconRects[(offset + 1)], menuIconRects[(offset + 2)], menuIconRects[(offset + 3)], x, y, 33);
  }

  public static final void drawLabel(Graphics g, int index, int x, int y)
  {
    int offset = (index - 1) * 4;
    drawImageAligned(g, images[3], labelRects[offset], labelRects[(offset + 1)], labelRects[(offset + 2)], labelRects[(offset + 3)], x, y, 33);
  }

  public static final void drawPickup(Graphics g, int index, int x, int y)
  {
    int offset = (index - 1) * 4;
    drawImageAligned(g, images[3], pickupRects[offset], pickupRects[(offset + 1)], pickupRects[(offset + 2)], pickupRects[(offset + 3)], x, y, 3);
  }

  public static final void drawEffect(Graphics g, int index, int x, int y)
  {
    int offset = (index - 1) * 4;
    drawImageAligned(g, images[3], arrowRects[offset], arrowRects[(offset + 1)], arrowRects[(offset + 2)], arrowRects[(offset + 3)], x, y, 20);
  }

  public static final void drawMark(Graphics g, int index, int x, int y)
  {
    int offset = (index - 1) * 4;
    drawImageAligned(g, images[3], markRects[offset], markRects[(offset + 1)], markRects[(offset + 2)], markRects[(offset + 3)], x, y, 3);
  }

  public static final void drawSymbol(Graphics g, int index, int x, int y)
  {
    int offset = (index - 1) * 4;
    drawImageAligned(g, images[3], symbolRects[offset], symbolRects[(offset + 1)], symbolRects[(offset + 2)], symbolRects[(offset + 3)], x, y, 3);
  }

  public static final void drawDot(Graphics g, int index, int x, int y)
  {
    int offset = (index - 1) * 4;
    drawImageAligned(g, images[3], dotRects[offset], dotRects[(offset + 1)], dotRects[(offset + 2)], dotRects[(offset + 3)], x, y, 3);
  }

  public static final void drawLeaf(Graphics g, int index, int x, int y)
  {
    int offset = (index - 1) * 4;
    drawImageAligned(g, images[3], leafRects[offset], leafRects[(offset + 1)], leafRects[(offset + 2)], leafRects[(offset + 3)], x, y, 3);
  }

  public static final void drawKnob(Graphics g, int index, int x, int y)
  {
    int offset = (index - 1) * 4;
    drawImageAligned(g, images[3], knobRects[offset], knobRects[(offset + 1)], knobRects[(offset + 2)], knobRects[(offset + 3)], x, y, 3);
  }

  public static final void drawEnemyIcon(Graphics g, int index, int x, int y)
  {
    int offset = (index - 1) * 4;
    // Reads the images[8] sheet instead of images[3].
    drawImageAligned(g, images[8], enemyRects[offset], enemyRects[(offset + 1)], enemyRects[(offset + 2)], enemyRects[(offset + 3)], x, y, 33);
  }

  public static final void drawWeapon(Graphics g, int index, int x, int y)
  {
    int offset = (index - 1) * 4;
    // Only two frames, so index is 1 or 2.
    drawImageAligned(g, images[3], weaponRects[offset], weaponRects[(offset + 1)], weaponRects[(offset + 2)], weaponRects[(offset + 3)], x, y, 20);
  }

  /**
   * Uses Graphics.drawImage directly, so the clip is not touched. The left arrow is images[19].
   */
  public static final void drawArrow(Graphics g, boolean left, int x, int y)
  {
    Image img;
    if (left)
    {
      img = images[19];
    } else {
      img=images[20];
    }
    g.drawImage(img, x, y, 3);
  }

  public static final void drawChest(Graphics g, boolean open, int x, int y)
  {
    if (open)
    {
      drawImageAligned(g, images[3], 279, 164, 16, 16, x, y, 20);
    }
    else
    {
      drawImageAligned(g, images[3], 263, 164, 16, 16, x, y, 20);
    }
  }

  public static final void drawPlayerIcon(Graphics g, int index, int x, int y)
  {
    int offset = (index - 1) * 4;
    drawImageAligned(g, images[3], playerRects[offset], playerRects[(offset + 1)], playerRects[(offset + 2)], playerRects[(offset + 3)], x, y, 3);
  }

  /**
   * bit is a single status bit. index points to an (x, y) pair in statusBitOffsets, and unknown
   * values fall back to index 0, the same as bit 1.
   */
  public static final void drawStatusBit(Graphics g, int bit, int x, int y)
  {
    int index = 0;
    // Each bit value maps to the even start of an (x, y) pair. Bit 8, for example, gives index 14,
    // which is origin (506, 72).
    switch (bit) {
    case 1:
      index = 0;
      break;
    case 2:
      index = 8;
      break;
    case 4:
      index = 4;
      break;
    case 8:
      index = 14;
      break;
    case 16:
      index = 10;
      break;
    case 32:
      index = 12;
      break;
    case 64:
      index = 2;
      break;
    case 128:
      index = 6;
      break;
    default:
      break;
    }

    drawImageAligned(g, images[3], statusBitOffsets[index], statusBitOffsets[(index + 1)], 6, 6, x, y, 20);
  }

  public static final void drawHealthBar(Graphics g, int x, int y)
  {
    // A fixed 33 by 4 frame from images[11], centred on (x, y).
    drawImageAligned(g, images[11], 422, 24, 33, 4, x, y, 3);
  }

  public static final void drawNumber(Graphics g, int value, int x, int y)
  {
    // Values 0 to 9 go straight to the else branch, so 0 is drawn as a digit even though the loop
    // below would draw nothing for it.
    if ((value < 0) || (value > 9)) {
      int digitCount = 0;
      int temp = Math.abs(value);
      int rem = temp;
      while (rem != 0) {
        digitCount++;
        rem /= 10;
      }
      // Digits are drawn right to left, centred on x
      int xPos = x + 9 * digitCount / 2;
      while (temp != 0) {
        // temp - temp / 10 * 10 is the last digit, from 0 to 9, so each recursive call takes the
        // single-digit branch.
        drawNumber(g, temp - temp / 10 * 10, xPos, y);
        temp /= 10;
        xPos -= 9;
      }
      // After the loop, xPos is one 9-pixel step left of the leading digit, which is where the
      // minus sign goes.
      if (value < 0) {
        drawImageAligned(g, images[3], 472, 55, 8, 4, xPos, y, 3);
      }
    } else {
      int offset = value * 4;
      drawImageAligned(g, images[3], digitRects[offset], digitRects[(offset + 1)], digitRects[(offset + 2)], digitRects[(offset + 3)], x, y, 3);
    }
  }

  public static final void drawRoleIcon(Graphics g, int index, int x, int y)
  {
    int offset = (index - 1) * 4;
    // Index runs from 1 to 4 on the images[11] sheet, anchored at the top left.
    drawImageAligned(g, images[11], roleRects[offset], roleRects[(offset + 1)], roleRects[(offset + 2)], roleRects[(offset + 3)], x, y, 20);
  }

  public static final void drawSmallIcon(Graphics g, int index, int x, int y)
  {
    int offset = (index - 1) * 4;
    drawImageAligned(g, images[3], smallRects[offset], smallRects[(offset + 1)], smallRects[(offset + 2)], smallRects[(offset + 3)], x, y, 3);
  }

  public static final void drawWideIcon(Graphics g, int index, int x, int y)
  {
    int offset = (index - 1) * 4;
    // Anchor 36 puts the left edge on x and the bottom edge on y; index is 1 or 2.
    drawImageAligned(g, images[3], wideRects[offset], wideRects[(offset + 1)], wideRects[(offset + 2)], wideRects[(offset + 3)], x, y, 36);
  }


  public static final void drawPortrait(Graphics g, int x, int y)
  {
    drawImageAligned(g, images[3], 436, 85, 23, 44, x, y, 33);
  }

  public static final void drawTypedIcon(Graphics g, int x, int y, int type, int index)
  {
    int offset = 0;
    // Any type other than 1 or 2 leaves the offset at 0 and draws frame 0, whatever the index.
    if (type == 2)
      offset = index * 4;
    else if (type == 1) {
      offset = 12 + index * 4;
    }
    drawImageAligned(g, images[3], typedRects[offset], typedRects[(offset + 1)], typedRects[(offset + 2)], typedRects[(offset + 3)], x, y, 20);
  }

  public static final void drawTriangle(Graphics g, int type, int cx, int cy, int radius) {
    // Fills a triangle of radius + 1 lines in the current colour, each line one pixel shorter at
    // each end. Type 0 points up, 1 right, 2 down and 3 left; other types draw nothing. With
    // radius 2, type 0 draws widths 5, 3 and 1 at cy, cy - 1 and cy - 2.
    int sx = cx;
    int sy = cy;
    switch (type)
    {
    case 0:
      for (int r = radius; r >= 0; r--)
      {
        g.drawLine(sx - r, sy, sx + r, sy);
        sy--;
      }

      break;
    case 1:
      for (int r = radius; r >= 0; r--)
      {
        g.drawLine(sx, sy - r, sx, sy + r);
        sx++;
      }

      break;
    case 2:
      for (int r = radius; r >= 0; r--)
      {
        g.drawLine(sx - r, sy, sx + r, sy);
        sy++;
      }

      break;
    case 3:
      for (int r = radius; r >= 0; r--)
      {
        g.drawLine(sx, sy - r, sx, sy + r);
        sx--;
      }
      break;
    default:
      break;
    }
  }

  public static final void drawFlagIcon(Graphics g, int index, int x, int y)
  {
    drawImageAligned(g, images[3], flagRects[0], flagRects[1], flagRects[2], flagRects[3], x, y, 36);
    // The second frame sits flagRects[2] = 4 pixels to the right and flagRects[3] / 2 = 2 pixels
    // higher.
    if (index == 2)
      drawImageAligned(g, images[3], flagRects[4], flagRects[5], flagRects[6], flagRects[7], x + flagRects[2], y - flagRects[3] / 2, 36);
  }

  public static final void drawRoundIcon(Graphics g, int index, int x, int y)
  {
    int offset = (index - 1) * 4;
    drawImageAligned(g, images[3], roundRects[offset], roundRects[(offset + 1)], roundRects[(offset + 2)], roundRects[(offset + 3)], x, y, 33);
  }

  public static final void drawGlowBar(Graphics g, int index, int x, int y, int colorCode) {
    int width = 4 * index;
    // Each side is 4 * index wide, and brightness falls with the index: index 1 gives 255 and
    // index 4 gives 63. Index 2 with code 1 fills a 16-pixel-wide bar in (191, 191, 255).
    int color = (5 - index) * 255 / 4;

    // Codes other than 1, 2, 4 and 7 keep whatever colour the Graphics already has.
    switch (colorCode) {
    case 1:
    case 2:
      g.setColor(color, color, 255);
      break;
    case 4:
      g.setColor(255, color, 255);
      break;
    case 7:
      g.setColor(255, 255, color);
      break;
    default:
      break;
    }

    // The bar rises 65 pixels above y and is centred on x.
    g.fillRect(x - width, y - 65, width * 2, 65);
  }
}
