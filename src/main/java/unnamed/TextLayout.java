/*
 * Draws text laid out in fixed-size character cells on a J2ME Graphics target, either as
 * horizontal rows or as vertical columns. drawWrapped cuts a string into chunks of
 * horizontalStride characters and passes each to drawSingleLine. Both methods first set charWidth
 * from the current font, build a bounding box and shift the anchor with adjustX and adjustY.
 * joinPadded pads items so each one starts on a new line, and loadStrings reads a string table
 * from a resource.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Manages character layout within text boxes, drawing item list with appropriate stride */
public final class TextLayout {
	/**
	 * charWidth is reset from the font on every draw, charHeight is the line pitch and
	 * horizontalStride is the number of characters per line.
	 */
	private int	charWidth,
	    charHeight,
	    horizontalStride;

	public boolean vertical;

	public TextLayout() {
		charWidth = 12;
		charHeight = 16;
		horizontalStride = 10;
		vertical = false;
	}

	private void setCharWidth(Graphics graphics) {
		switch(graphics.getFont().getSize()) {
			case Font.SIZE_MEDIUM:
				charWidth = 14;
				break;

			case Font.SIZE_LARGE:
				charWidth = 16;
				break;

			default:
				charWidth = 12;
				break;
		}
	}

	public final void setLayout(int stride, int h) {
		horizontalStride = stride;
		charHeight = h;
	}

	/**
	 * HCENTER moves x left by half the width and RIGHT by the full width; any other flag leaves x
	 * as the left edge.
	 */
	private int	adjustX(int x, int displayWidth, int flags)	{
		if((flags & Graphics.HCENTER) != 0) {
			x -= displayWidth / 2;
		} else if((flags & Graphics.RIGHT) != 0) {
			x -= displayWidth;
		}

		return x;
	}

	private int	adjustY(int y, int displayHeight, int flags)	{
		// BASELINE is treated as vertical centring here.
		if((flags & Graphics.BASELINE) != 0) {
			y -= displayHeight / 2;
		} else if((flags & Graphics.BOTTOM) != 0) {
			y -= displayHeight;
		}

		return y;
	}

	public static final String substring(String str, int offset, int length) {
		return((offset + length < str.length())  ?
			   str.substring(offset, offset + length)  :
			   str.substring(offset));
	}

	public final int lineCount(String str) {
		// Rounds up, so with stride 10 a 25-character string gives 24/10+1 = 3 lines.
		return (str.length() - 1) / horizontalStride + 1;
	}

	public final void drawSingleLine(Graphics graphics, String s, int x, int y, int align) {
		setCharWidth(graphics);

		// Align string
		int w = charWidth * s.length(), h = charWidth;
		if(vertical) {
			h = w; w = charWidth;
		}
		x = adjustX(x, w, align);
		y = adjustY(y, h, align);

		if(vertical) {
			// Stack characters top to bottom
			for(int i = 0; i < s.length(); i++) {
				graphics.drawChar(s.charAt(i), x, y, Graphics.TOP | Graphics.LEFT);
				y += charWidth;
			}
		} else {
			graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void drawWrapped(Graphics graphics, String s, int x, int y, int align) {
		setCharWidth(graphics);

		if(s.length() == 0) {
			return;
		}

		// Align string
		int w = 0, h = 0, lines = lineCount(s);
		w = horizontalStride * charWidth;
		// Each line but the last takes a full line pitch, and the last line takes one cell.
		h = (lines - 1) * charHeight + charWidth;
		if(vertical) {
			int z = w;
			w = h;
			h = z;
		}
		x = adjustX(x, w, align);
		y = adjustY(y, h, align);

		if(vertical) {
			// Columns run from right to left
			x += w;

			for(int i = 0; i < lines; i++) {
				drawSingleLine(graphics, substring(s, i * horizontalStride, horizontalStride), x, y, Graphics.TOP | Graphics.RIGHT);
				x -= charHeight;
			}
		} else {
			for(int i = 0; i < lines; i++) {
				drawSingleLine(graphics, substring(s, i * horizontalStride, horizontalStride), x, y, Graphics.TOP | Graphics.LEFT);
				y += charHeight;
			}
		}
	}

	// Format list of items for grid
	public final String joinPadded(String[] items) {
		String s = "";
		for(int i = 0; i < items.length; i++) {
			s += items[i];
			// With stride 10, an item of 13 characters gets (10-3)%10 = 7 spaces, and an item of
			// 10 characters gets none.
			int off = (horizontalStride - items[i].length() % horizontalStride) % horizontalStride;
			for(int j = 0; j < off; j++) {
				s += " ";
			}
		}

		return s;
	}

	public static final String[] loadStrings(String resourcePath) {
		try {
			// The resource holds an int count followed by that many UTF strings. Any failure
			// prints the stack trace and returns null.
			DataInputStream dataInput = new DataInputStream(TextLayout.class.getResourceAsStream(resourcePath));
			String[] strings = new String[dataInput.readInt()];

			for(int i = 0; i < strings.length; i++) {
				strings[i] = dataInput.readUTF();
			}

			dataInput.close();

			return strings;
		} catch(Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
