/*
 * Draws a loading screen that reveals a text as vertical columns of 9 characters, placed right to
 * left, above a progress bar. update drives both parts: every 48 ticks a new column fades in from
 * the blue background to white, and after the last column the whole text fades back to blue. The
 * bar fills over 400 ticks, and update returns false on the tick it is full. setText must run
 * before drawText so the column count and position are set.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen {
    private String text=" ";
    private int textCycle=0;
    private int frameTick;
    private int groupCount=0;
    private int textX=0;
    private int textY=0;
    private int lineHeight=14;
    public boolean showProgressBar=true;
    private int progressPercent;
    public int tickCount=0;

    public final void setText(String str){
        lineHeight=14;
        text=str;
        // Column count, rounded up: a 20-character text gives 19/9+1 = 3 columns.
        groupCount=(text.length()-1)/9+1;
        for(int i=0;i<9;i++)
            //注意在后面加上数量正好够一屏的空格
            //作用是最后的字符串一定能毫无保留的显示出来
            text+=" ";
        textCycle=0;
        frameTick=0;
        //计算字符绘制的坐标位置
        int w=groupCount*lineHeight;
        w+=(groupCount-1)*8;
        int h=9*lineHeight;
        // Columns are 14 pixels wide with 8-pixel gaps, and textX is the right edge of a block
        // centred on x 88; 3 columns give width 58 and textX 117, and textY is 104-63-10 = 31.
        textX=88+w/2;
        textY=104-h/2-10;
    }

    public final void drawProgressBar(Graphics g){
        String numbers="";

        int j=0;
        int k=0;

        // Bar length on the 132-pixel track; 50 percent gives 66 pixels and 50/15 = 3 dots in the
        // label.
        int lineWidth=progressPercent*(176-22-22)/100;
        g.setColor(0xFF,0xFF,0xFF);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_SMALL));
        numbers="载入 ";
        j=progressPercent/15;
        for(k=0;k<j;k++){
            numbers+=" .";
        }
        g.drawString(numbers,44,193,Graphics.BASELINE|Graphics.LEFT);
        g.setColor(0xF0,0xF0,0xF0);
        g.drawLine(21,198,152,198);
        g.drawLine(19,199,20,199);
        g.drawLine(153,199,154,199);
        g.setColor(0,0,0);
        g.fillRect(21,199,131+1,3);
        g.setColor(0xE3,0xEB,0xFB);
        g.drawLine(21,199,21+lineWidth-1,199);
        g.setColor(0xAF,0xAF,0xAF);
        g.fillRect(19,200,2,2);
        g.fillRect(153,200,2,2);
        g.drawLine(21,201,152,201);
        g.setColor(50,103,228);
        g.fillRect(21,200,lineWidth,2);
    }

    public final boolean update(){
        frameTick++;
        if(frameTick==48){
            frameTick=0;
            textCycle++;
        }
        tickCount++;
        progressPercent=tickCount*100/400;
        if(tickCount==400){
            return false;
        }
        return true;
    }

    public final void drawText(Graphics g){
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0,0,255);
        g.fillRect(0,0,176,208);
        if(textCycle<groupCount){
            g.setColor(0xFF,0xFF,0xFF);
            for(int i=0;i<textCycle;i++){
                for(int j=0;j<9;j++){
                    g.drawSubstring(text,i*9+j,1,textX-i*(lineHeight+8),textY+lineHeight*j,Graphics.TOP|Graphics.RIGHT);
                }
            }
            // The newest column fades from blue, the same as the fill, to white over the 48 ticks
            // of frameTick.
            g.setColor(0xFF*frameTick/48,0xFF*frameTick/48,0xFF);
            for(int j=0;j<9;j++){
                g.drawSubstring(text,textCycle*9+j,1,textX-textCycle*(lineHeight+8),textY+lineHeight*j,Graphics.TOP|Graphics.RIGHT);
            }
        }else if(textCycle==groupCount){
            g.setColor(255-0xFF*frameTick/48,255-0xFF*frameTick/48,0xFF);
            for(int i=0;i<groupCount;i++){
                for(int j=0;j<9;j++){
                    g.drawSubstring(text,i*9+j,1,textX-i*(lineHeight+8),textY+lineHeight*j,Graphics.TOP|Graphics.RIGHT);
                }
            }
        }
        if(showProgressBar)
            drawProgressBar(g);
    }
}
