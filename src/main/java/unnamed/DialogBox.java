/*
 * Runs a dialog box along the bottom of the game screen. showDialog loads a script line from the
 * strings read at construction, puts the padded speaker label in front of it and resets the reveal
 * counters. update then drives a three-state machine: state 0 grows the box, state 1 shows the
 * text and state 2 shrinks it and hands control to game.pendingState. drawDialog paints the
 * current frame, and beginFadeIn and beginFadeOut switch between those states. beginChoice changes
 * the body from typed text to a list of up to three options, and the GameScreen supplies the scene
 * to repaint, an item price and the state to return to.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DialogBox {
    private GameScreen game=null;

    //当前对话脚本ID
    public int dialogId=0;
    /**
     * mode 0 types out displayText and mode 1 draws the options array instead; showDialog resets
     * it to 0 and beginChoice sets it to 1.
     */
    public int mode;
    /**
     * Set when the scene behind the box must be repainted; drawDialog repaints the scene picked by
     * previousState once and then clears it.
     */
    public boolean needsRedraw=false;
    /**
     * When true, a finished line chains to the next id and a choice list closes itself after 30
     * ticks; beginFadeIn sets it only when previousState is 1, and beginFadeOut clears it.
     */
    public boolean autoAdvance;
    private String displayText=null;
    private String speakerName=null;

    /**
     * Length of the body text only, without the speaker label, so revealedChars runs from 1 up to
     * textLength.
     */
    public int textLength=0;
    public int revealedChars=0;

    /**
     * Ticks since the last character was revealed; one character appears every 3 ticks.
     */
    public int pageTicks=0;
    private boolean showCursor;

    /**
     * subTick counts ticks up to 2, and subCounter is the box size step, 0 to 5, used while
     * growing (state 0) or shrinking (state 2).
     */
    public int subTick;
    public int subCounter;
    public int holdTicks;
    //多选菜单
    public String[] options;
    public int selectedOption;
    public String[] dialogData=null;
    /**
     * 0 is growing, 1 is showing text, 2 is shrinking; any other value draws and updates nothing
     * except the cursor.
     */
    public int state;

    public final void showDialog(int id){
        mode=0;
        // 0 正文对话框    1 选择对话框
        dialogId=id;

        // Starts at 1 so the very first frame already shows one character.
        revealedChars=1;
        pageTicks=0;
        showCursor=false;
        switch(id){
            case 2:
            case 14:
            case 16:
            case 17:
            case 18:
            case 22:
            case 24:
            case 26:
            case 29:
            case 30:
            case 32:
            case 34:
            case 37:
            case 39:
            case 41:
            case 43:
            case 44:
            case 46:
            case 49:
            case 53:
            case 57:
            case 59:
            case 60:
            case 62:
            case 64:
            case 66:
            case 68:
            case 70:
            case 71:
            case 72:
            case 74:
            case 76:
            case 78:
            case 80:
            case 82:
            case 84:
            case 86:
            case 88:
            case 90:
            case 92:
                speakerName="明雅";
                break;
            case 0: case 8:
            case 51:
            case 85:case 108:
                speakerName="明雅";
                break;
            case 3:
                speakerName="女服务员";
                break;
            case 27:
                speakerName="森克莱尔";
                break;
            case 4:
                speakerName="醉汉";
                break;
            case 5:
                speakerName="士兵";
                break;
            case 6:
            case 10:
                speakerName="";
                break;
            case 7:
                speakerName="斯拉克兽兵";
                break;
            case 110:
                speakerName="药剂商人杰瑞";
                break;
            case 111:
                speakerName="药剂商人杰克";
                break;
            case 112:
                speakerName="药剂商人丹尼尔";
                break;
            case 103:
                speakerName="传令官";
                break;
            case 97:
            case 98:
            case 99:
                speakerName="邪恶的斯拉克";
                break;
            case 105:
            case 106:
            case 107:
            case 109:
            case 122:
            case 123:
            case 124:
                speakerName="牧师";
                break;
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
            case 119:
            case 120:
                speakerName="";
                break;
            case 101:
                speakerName="传令官";
                break;
            default:
                speakerName="海兰";
                break;
        }
        // Needs dialogData loaded by the constructor; an id outside its bounds throws.
        displayText=dialogData[dialogId];
        if(id==122)
        {
            displayText += " "+game.itemPrice+" ";
            displayText+=dialogData[125];
        }
        textLength=displayText.length();
        // Pads the speaker name to 11 characters so it fills exactly the first row of the first
        // page; a name of 11 or more characters gets no padding. A 2-character name gets 9 spaces.
        int padCount=11-speakerName.length();
        String label=speakerName;
        for(int i=0;i<padCount;i++)
            label+=" ";
        displayText=label+displayText;
    }

    public DialogBox(GameScreen gs){
        autoAdvance=false;
        game=gs;
        options=new String[3];
        dialogData=TextLayout.loadStrings("/dialog.dat");
    }

    public final void drawDialog(Graphics g){
        int i=0;
        if(needsRedraw){
            // Repaints the scene the box sits on before drawing it, so a shrinking box leaves no
            // trace of its larger size.
            if(game.previousState==6){
                game.mapScene.render(g);
            }else if(game.previousState==3){
                game.battleScene.paint(g);
            }else if(game.previousState==1){
                game.transitionScreen.render(g);
            }
            needsRedraw=false;
        }
        switch(state){
            case 0:
            case 2:
                // Box size scales with subCounter/5: at step 2 the black fill is 70x21 pixels
                // (176*2/5 by 53*2/5), and at step 5 it is the full 176x53.
                int scaled = 176 * subCounter / 5;
                int boxWidth = scaled - 4;
                scaled = 53 * subCounter / 5;
                int boxHeight = scaled - 4;

                g.setColor(0, 0, 0);
                g.fillRect(0, 155, boxWidth + 4, boxHeight + 4);
                g.setColor(0xff, 0xff, 0);
                g.drawRoundRect(2, 157, boxWidth, boxHeight, 8, 8);
                break;
            case 1:
                g.setColor(0, 0, 0);
                g.fillRect(0, 155, 176, 53);
                g.setColor(0xff, 0xff, 0);
                g.drawRoundRect(2, 157, 172, 49, 8, 8);

                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
                if(dialogId>=113&&dialogId<=119)
                    g.setColor(31,128,224);
                i=0;
                if(mode==0){
                    // 每页 3 行，每行 11 个字符
                    int end = revealedChars + 11;
                    // end counts the 11 label characters plus revealedChars, and page is the
                    // 33-character page holding the last revealed character. revealedChars 1 gives
                    // end 12, page 0 and two rows; revealedChars 23 gives end 34, page 1 and one
                    // row holding character 34.
                    int page = (end - 1) / 33;
                    String s = displayText.substring(33 * page, end);
                    int len = s.length();
                    int lines = (len - 1) / 11 + 1;
                    // The 11 trailing spaces keep each 11-character drawSubstring inside the
                    // string when the last row is only partly filled.
                    for(int pad = 0; pad < 11; pad++)
                       s += " ";
                    for(int line=0;line<lines;line++)
                        g.drawSubstring(s, 11 * line, 11, 21, 162 + line * 12, 20);
                }else if(mode==1){
                    // selectedOption 6 draws the options in blue, any other value in white.
                    if(selectedOption==6)
                        g.setColor(0,0,255);
                    else
                        g.setColor(255,255,255);
                    while(i<3){
                        if(options[i]!=null){
                            g.drawString(options[i],88,162+12*i,Graphics.TOP|Graphics.HCENTER);
                        }
                        i++;
                    }
                }
                break;
            default:
                break;
        }
        // The cursor shows while text is still typing and is hidden once the whole line is out.
        if(showCursor){
            g.setColor(255,255,0);
            Sprites.drawTriangle(g,2,156,201,2);
        }
    }

    public final void update(){
        switch(state){
            case 0:
                // Grows one step every 2 ticks; from step 0 the box reaches step 5 after 10 ticks
                // and switches to state 1 at tick 12.
                subTick++;
                if(subTick==2){
                    if(subCounter==5){
                        state=1;
                        return;
                    }
                    subCounter++;
                    subTick = 0;
                }
                return;
            case 2:
                subTick++;
                if(subTick==2){
                    if(subCounter==0){
                        // Closing is complete at step 0; pendingState is read only here, so
                        // setting it right after beginFadeOut, as the auto-advance branch does, is
                        // enough.
                        game.setState(game.pendingState);
                        return;
                    }
                    subCounter--;
                    subTick = 0;
                    // Each shrink step repaints the background so the larger box from the previous
                    // frame is erased.
                    needsRedraw=true;
                }
                break;
            case 1:
                if(mode==0){
                    // A line counts as finished once every character is revealed and 3 more ticks
                    // have passed; pageTicks then stays at 3, so this branch runs on every tick
                    // from then on.
                    if(revealedChars==textLength&&pageTicks==3){
                        showCursor=false;
                        if(autoAdvance){
                            // The listed ids end a chain of lines, so the box closes and the game
                            // goes to state 1; any other id moves straight on to the next script
                            // line.
                            if(dialogId!=9&&dialogId!=10&&dialogId!=12&&dialogId!=17&&dialogId!=19&&
                                    dialogId!=20&&dialogId!=26&&dialogId!=29&&dialogId!=47&&dialogId!=53&&
                                    dialogId!=55&&dialogId!=56&&dialogId!=64&&dialogId!=82&&dialogId!=84&&
                                    dialogId!=85&&dialogId!=86&&dialogId!=93&&dialogId!=94&&dialogId!=96&&
                                    dialogId!=100&&dialogId!=104&&dialogId!=105&&dialogId!=109&&dialogId!=113&&dialogId!=114&&dialogId!=115&&
                                    dialogId!=116&&dialogId!=117&&dialogId!=118&&dialogId!=121){
                                showDialog(dialogId + 1);
                                return;
                            }
                            beginFadeOut();
                            game.pendingState=1;
                            break;
                        }
                    }else{
                        showCursor=true;
                        pageTicks++;
                        // A character is revealed only on every third tick; after the last one
                        // pageTicks is left to reach 3 instead of being reset, which enters the
                        // finished branch above.
                        if(pageTicks==3&&revealedChars<textLength){
                            revealedChars++;
                            pageTicks=0;
                            return;
                        }
                    }
                }else if(mode==1){
                    if(autoAdvance){
                        holdTicks++;
                        // With autoAdvance a choice list stays up for 30 ticks before the box
                        // starts closing.
                        if(holdTicks==30)
                            beginFadeOut();
                    }
                }
                break;
        }
    }

    public final void beginFadeIn(){
        // Resets to step 0 so the box grows from nothing.
        state=0;
        subTick = 0;
        subCounter=0;
        needsRedraw=true;
        if(game.previousState==1)
            autoAdvance=true;
    }

    public final void beginFadeOut(){
        showCursor=false;
        state=2;
        subTick = 0;
        // Starts the shrink from full size; clearing autoAdvance stops any further chaining.
        subCounter=5;
        autoAdvance=false;
    }

    public final void beginChoice(int choiceId){
        // Changes only the body mode; options must already hold the strings to show, and null
        // entries are skipped when drawing.
        mode=1;
        holdTicks=0;
        selectedOption=choiceId;
    }
}
