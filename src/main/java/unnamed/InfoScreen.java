/*
 * Shows the help or about text on a full 176 by 208 panel. init loads the lines from a resource,
 * joins them through TextLayout and counts the resulting lines. scroll moves a line offset within
 * those lines, and draw shows the title and then either a window of the joined text or the raw
 * lines.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class InfoScreen {
    private TextLayout scroller;
    private String text;
    private String[] lines;
    private int lineCount;
    private int scrollOffset;
    private int mode;
    
    public InfoScreen() {
        this.text = null;
    }
    
    /**
     * Mode 0 loads /help.dat; any other value loads /about.dat.
     */
    public final void init(final int mode) {
        this.scrollOffset = 0;
        this.mode = mode;
        String s;
        if (mode == 0)
            s = "/help.dat";
        else
            s = "/about.dat";
        this.lines = TextLayout.loadStrings(s);
        this.scroller = new TextLayout();
        this.scroller.setLayout(12, 20);
        this.scroller.vertical = false;
        this.text = this.scroller.joinPadded(this.lines);
        this.lineCount = this.scroller.lineCount(this.text);
    }
    
    /**
     * n 0 scrolls up and n 2 scrolls down. Scrolling down stops once offset + 7 reaches lineCount,
     * so the seventh visible line is then the last line.
     */
    public final void scroll(final int n) {
        if (n == 0) {
            if (this.scrollOffset > 0) {
                --this.scrollOffset;
            }
        }
        else if (n == 2 && this.scrollOffset + 7 < this.lineCount) {
            ++this.scrollOffset;
        }
    }
    
    public final void draw(final Graphics graphics) {
        graphics.setColor(0, 78, 152);
        graphics.fillRect(0, 0, 176, 208);
        final int n = this.scrollOffset * 12;
        // The window starts at scrollOffset * 12 with length 84, which is seven steps of 12.
        final String safeSubstring = TextLayout.substring(this.text, n, 84);
        graphics.setColor(255, 255, 255);
        String s;
        if (this.mode == 0) {
            s = "\u5e2e\u52a9";
        }
        else {
            s = "\u5173\u4e8e";
        }
        graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        graphics.drawString(s, 88, 10, 17);
        if (this.mode == 0) {
            this.scroller.drawWrapped(graphics, safeSubstring, 20, 40, 20);
            return;
        }
        // The about mode ignores scrolling and draws every loaded line, 20 px apart from y 40.
        int n2 = 40;
        for (int i = 0; i < this.lines.length; ++i) {
            graphics.drawString(this.lines[i], 20, n2, 20);
            n2 += 20;
        }
    }
}
