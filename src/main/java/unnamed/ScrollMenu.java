/*
 * Draws and steers a scrolling list panel. drawPanel frames visibleRows items starting at
 * topIndex, greys disabled entries, puts arrows on both sides of the cursor row and triangles when
 * more items lie above or below. moveCursorUp and moveCursorDown move idx with wrap-around and
 * shift topIndex to keep it visible. tickBlink, called once per frame, toggles the arrow spacing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * idx is the 1-based cursor position and topIndex the 0-based index of the top visible item. The
 * cursor stays within topIndex+1 .. topIndex+visibleRows.
 */
public final class ScrollMenu {

    private int rowHeight=0;
    private int topIndex=0;
    private int blinkTick=0;
    private boolean blink=false;

    public int idx=0;
    public String[] items=null;
    public boolean[] itemEnabled=null;
    public boolean showCursor=false;


    private int visibleRows;
    private int charsPerRow;
    public int itemCount;


    /**
     * itemCount must be at least visibleRows, and every visible item must be set before drawing,
     * since drawPanel reads items topIndex .. topIndex+visibleRows-1.
     */
    public ScrollMenu(int _visibleRows,int _charsPerRow, int _itemCount, boolean _showCursor){
        visibleRows=_visibleRows;
        charsPerRow=_charsPerRow;
        itemCount=_itemCount;
        items=new String[itemCount];
        itemEnabled=new boolean[itemCount];
        showCursor=_showCursor;
        idx=1;
        blinkTick=0;
        blink=false;
        //可视范围顶端
        topIndex=0;
        //文字高度
        rowHeight=14;
    }


    /**
     * Every 10 calls the arrows switch between 11 and 16 pixels from the panel edges.
     */
    public final void tickBlink(){
        if(showCursor){
            blinkTick++;
            if(blinkTick==10){
                blink=!blink;
                blinkTick=0;
            }
        }
    }

    public final void drawPanel(Graphics g, int x, int y, int anchor){
        byte pad = 4;
        // Rows are 14 pixels high. 6 characters per row give width 132, and 5 rows give
        // height 24+70+16 = 110.
        int width = 48 + charsPerRow * rowHeight;

        int height = 24;
        height += visibleRows * rowHeight;
        height += (visibleRows - 1) * 4;
        int left;
        // Anchor bits follow Graphics: LEFT (4) or HCENTER (1), otherwise right-aligned; TOP (16)
        // or VCENTER (2), otherwise bottom-aligned.
        if((anchor & 4) != 0)
            left = x;
        else
        if((anchor & 1) != 0)
            left = x - width / 2;
        else
            left = x - width;
        int top;
        if((anchor & 0x10) != 0)
            top = y;
        else
        if((anchor & 2) != 0)
            top = y - height / 2;
        else
            top = y - height;
        g.setColor(0, 0, 0);
        g.fillRect(left, top, width, height);
        g.setColor(0xff, 0xff, 0);
        g.drawRoundRect(left + 2, top + 2, width - 4, height - 4, 8, 8);

        int textX = left + pad * 6;
        for(int row = 0; row < visibleRows; row++)
        {
            // Rows are 18 pixels apart: 14 for the text plus a 4-pixel gap.
            int rowY = top + 12 + row * (rowHeight + 4);
            int itemIndex = row + topIndex;
            if(itemEnabled[itemIndex])
                g.setColor(0xff, 0xff, 0xff);
            else
                g.setColor(150, 150, 150);
            g.drawString(items[itemIndex], textX, rowY, 20);
        }
        if(showCursor){
            // Centre of the cursor's row: idx 7 with topIndex 3 is row 3, so 12 + 3*18 + 7 pixels
            // below top.
            int cursorY = top + 12 + ((idx - topIndex) - 1) * (rowHeight + 4) + rowHeight / 2;
            int offset;
            if(blink)
                offset = 16;
            else
                offset = 11;
            Sprites.drawArrow(g, true, left + offset, cursorY);
            Sprites.drawArrow(g, false, (left + width) - offset, cursorY);
        }
        g.setColor(255, 255, 0);
        if(topIndex > 0)
            Sprites.drawTriangle(g, 0, left + width / 2, top + 8, 2);
        if(topIndex + visibleRows < itemCount)
            Sprites.drawTriangle(g, 2, left + width / 2, (top + height) - 8, 2);
    }

    public final void moveCursorUp(){
        if(idx > 1){
            idx--;
            //这里是想移动范围时，移动界面
            if(idx < topIndex + 1)
                topIndex--;
        }else
        if(idx == 1){
            // Wrapping from the first item shows the last page; 10 items in 5 rows give idx 10 and
            // topIndex 5.
            idx = itemCount;
            topIndex = idx - visibleRows;
        }
    }

    public final void moveCursorDown(){
        if(idx > 0 && idx < itemCount){
            // With 10 items and 5 rows, going from idx 5 to 6 leaves the window 1..5, so topIndex
            // becomes 1.
            idx++;
            //越过可视范围，整体下移
            if(idx > topIndex + visibleRows)
                topIndex++;
        } else if(idx == itemCount){
            idx = 1;
            topIndex = 0;
        }
    }

}
