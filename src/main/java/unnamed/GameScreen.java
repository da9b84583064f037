/*
 * Runs the whole game on one full-screen canvas driven by its own thread. Each pass of run calls
 * processInput, which acts on the key that keyPressed stored in keyInput, then updateState, then
 * waits until 16 ms have passed and repaints through renderState; screenState decides which scene
 * each of these steps serves. Scenes change through setState, which records previousState, clears
 * input and defers a switch away from an open dialog panel until it fades out. Gold, potionCounts,
 * both battle units, learned skills and the map are written by serializeState into the "records"
 * store, where record 1 indexes three save slots.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import lannodor.LoveMIDlet;

/**
 * Main canvas of the game. Runs the frame loop in {@link #run()}, dispatches
 * input, updates and rendering by the current screen state, and keeps the
 * save slots in the {@code "records"} record store.
 */
public final class GameScreen extends FullCanvas implements Runnable {

    /**
     * MIDlet whose exitApp is called once the frame loop in run has ended.
     */
    private LoveMIDlet midlet;
    /**
     * Counts frames while the title state 7 is shown; updateState resets it to 0 when it reaches
     * 12 and flips frameIndex at the same time, so the arrows change position every 12 frames.
     */
    private byte frameTick;
    /**
     * Either 0 or 1. It picks the arrow inset in drawTitleScreen, 30 pixels for 0 and 35 for 1, so
     * the two arrows move 5 pixels in and out as it flips.
     */
    private byte frameIndex;
    /**
     * Title menu row from 0 to 5, used as an index into menuLabels. Facing 0 and 2 move it and
     * wrap at both ends, and confirm in state 7 acts on the row it holds.
     */
    private int menuIndex;
    /**
     * Index into introTexts, set by selectChapter. When the text box finishes, updateState sends
     * chapter 0 to transition stage 1 and chapter 1 to the title state 7.
     */
    public int chapterIndex;
    /**
     * Picks the scene that processInput, updateState and renderState serve: 1 transitionScreen, 2
     * textBox, 3 battleScene, 4 shopScene, 5 messagePanel, 6 mapScene, 7 the title drawn here, 8
     * itemMenu, 9 infoScreen. It starts at 0, which none of them handle.
     */
    public int screenState;
    /**
     * State held just before the last switch made by setState. Closing menus 1 and 2 returns to
     * it, and callers that need a different return point overwrite it right after their setState
     * call, because setState itself writes it.
     */
    public int previousState;
    /**
     * Target state stored by setState when a switch is asked for while the dialog panel is open in
     * state 5; the switch is not made then, and the panel's fade-out is started instead.
     */
    public int pendingState;
    /**
     * Player's money. A new game sets it to 200; battle rewards and shop sales raise it, and
     * purchases and the menu 9 payment lower it. It is the first value serializeState writes.
     */
    public int gold;
    /**
     * Price of the menu 9 offer, set to party member 0's level times 50 when a kind 1 sprite is
     * probed on the map; for example, level 3 gives 150.
     */
    public int itemPrice;
    /**
     * Gates playSound; toggleSound flips it and stops the player when it turns off.
     */
    public boolean soundOn;
    /**
     * True only while processInput runs on the frame thread. keyPressed drops any key that arrives
     * during that time, so facing is not changed in the middle of handling.
     */
    public boolean updating;
    /**
     * Map scene; its stageId doubles as the loop flag for run, which stops when it becomes -2.
     */
    public GameMap mapScene;
    /**
     * Battle scene; its two units and learned flags are the party data that new games reset and
     * saves store.
     */
    public Battle battleScene;
    /**
     * Shop scene; its flags listReady and panelReady choose which panel is drawn, blinks and takes
     * input in state 4.
     */
    private ShopMenu shopScene;
    /**
     * Holds the last key as a facing value. keyPressed sets it, processInput reads it, and both
     * setState and the end of processInput clear it.
     */
    public Facing keyInput;
    /**
     * Dialog panel for state 5. Its state 1 means open, mode 0 is paged text and mode 1 a set of
     * option lines chosen by selectedOption.
     */
    public DialogBox messagePanel;
    public Scene transitionScreen;
    private String currentText;
    /**
     * Intro text display for state 2; selectChapter fills it, and its update returning false ends
     * the state.
     */
    private LoadingScreen textBox;
    /**
     * Two intro pages, indexed by chapterIndex.
     */
    private String[] introTexts;
    public MusicPlayer soundPlayer;
    public MenuScreen itemMenu;
    /**
     * Built anew on each entry to state 9 and set to null again when back leaves it.
     */
    public InfoScreen infoScreen;
    /**
     * Shared by randomRange and seeded from the clock in the static initializer.
     */
    private static Random random;
    /**
     * Owned count of each potion, with the same index as potionNames. Buying, chest pickups and
     * battle drops each check that a count stays at 10 or below, and using or selling a potion
     * lowers it.
     */
    public int[] potionCounts;
    /**
     * Six title menu labels indexed by menuIndex; drawTitleScreen appends a sound on or off suffix
     * to entry 2.
     */
    private static final String[] menuLabels = {"\u65b0\u7684\u5f00\u59cb", "\u65e7\u7684\u56de\u5fc6", "\u97f3\u6548  ", "\u5e2e    \u52a9", "\u5173    \u4e8e", "\u9000    \u51fa"};
    /**
     * Ten skill names sharing indexes with battleScene.learned and Battle.mpCosts: entries 0 to 4
     * belong to party member 0 and entries 5 to 9 to member 1.
     */
    public static String[] skillNames = {"\u7a81\u51fb", "\u4e71\u6597", "\u6218\u610f", "\u6bc5\u529b", "\u6012\u543c", "\u6cbb\u7597", "\u590d\u539f", "\u50ac\u7720", "\u6bd2\u4e38", "\u5929\u4f7f"};
    /**
     * Ten names sharing indexes with potionCounts and ShopMenu.prices. Menus and panels count rows
     * from 1, so row r names entry r - 1.
     */
    public static String[] potionNames = {"\u751f\u547d\u836f\u5242", "\u9b54\u6cd5\u836f\u5242", "\u6d3b\u529b\u836f\u5242", "\u632f\u594b\u836f\u5242", "\u590d\u6d3b\u836f\u5242", "\u8ff7\u9b45\u836f\u5242", "\u9690\u8eab\u836f\u5242", "\u9a71\u6563\u836f\u5242", "\u514d\u75ab\u836f\u5242", "\u70b8    \u5f39"};
    /**
     * Sound setting captured in hideNotify, so that showNotify turns sound back on only if it was
     * on when the canvas was hidden.
     */
    private boolean soundWasOnBeforeHide;
    /**
     * One flag per save slot, stored in record 1 and set true by saveGame.
     */
    public boolean[] saveSlotUsed;
    /**
     * Record ID holding each slot's game state, 2, 3 and 4 by default for slots 1 to 3, because
     * record 1 holds the slot index itself. Read back from record 1 at start-up.
     */
    public int[] saveRecordIds;
    /**
     * Text shown for each slot. saveGame gives slots 1 and 2 the map name and save time; slot 3
     * keeps the fixed label set in the constructor.
     */
    public String[] saveSlotLabels;
    
    /**
     * Clears the 176 by 208 screen to white and draws image 5 at the top left (anchor 20 is TOP |
     * LEFT). The selected label is drawn centred at x 88 with its bottom at y 184 (anchor 65 is
     * BOTTOM | HCENTER), between two arrows set arrowOffset pixels in from each edge.
     */
    public final void drawTitleScreen(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, 176, 208);
        graphics.drawImage(Sprites.images[5], 0, 0, 20);
        int arrowOffset = this.frameIndex == 0 ? 30 : 35;
        int yOffset = 0;
        graphics.setColor(0, 0, 0);
        graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        String s = menuLabels[this.menuIndex];
        // Entry 2 is the sound row, so its label is built each frame from the current soundOn
        // value.
        if (this.menuIndex == 2) {
            if (this.soundOn) {
                s = new StringBuffer().append(s).append("\u5f00").toString();
            }
            else {
                s = new StringBuffer().append(s).append("\u5173").toString();
            }
        }
        graphics.drawString(s, 88, 184, 65);
        Sprites.drawArrow(graphics, true, arrowOffset, 180);
        Sprites.drawArrow(graphics, false, 176 - arrowOffset, 180);
    }

    /**
     * Switches to state 6, where mapScene is drawn and updated. Dialog endings, the shop's back
     * key and loading all return to the map through this state.
     */
    public final void openMainMenu() {
        setState(6);
    }
    /**
     * Loads intro page chapterIndex into textBox and restarts its tick count. Chapter 0 shows the
     * progress bar; chapter 1 hides it and plays track 5. An index other than 0 or 1 throws from
     * the introTexts lookup.
     */
    public final void selectChapter(int chapterIndex) {
        this.chapterIndex = chapterIndex;
        this.currentText = this.introTexts[chapterIndex];
        if (chapterIndex == 0) {
            this.textBox.showProgressBar = true;
        }
        else {
            this.textBox.showProgressBar = false;
            this.playShortSound(5);
        }
        this.textBox.setText(this.currentText);
        this.textBox.tickCount = 0;
    }

    /**
     * Does nothing when asked for the current state. Otherwise it either defers the switch behind
     * the dialog's fade-out or makes it at once, clearing input and recording where it came from.
     */
    public final void setState(int screenState) {
        if (screenState == this.screenState) {
            return;
        }
        // Leaving the dialog while its panel is open is deferred: the target goes to pendingState,
        // the panel starts fading out, and screenState stays 5 for now.
        if (this.screenState == 5 && this.messagePanel.state == 1) {
            this.pendingState = screenState;
            this.messagePanel.beginFadeOut();
            return;
        }
        // Clearing input first keeps a key meant for the old state from acting in the new one on
        // the next frame.
        this.keyInput.reset();
        this.previousState = this.screenState;
        this.screenState = screenState;
        // Entering the dialog state starts the panel's fade-in.
        if (this.screenState == 5) {
            this.messagePanel.beginFadeIn();
        }
    }
    /**
     * Returns a value from min to max inclusive, taking the absolute value of a random int modulo
     * the span max - min + 1. For (1, 100) the span is 100, giving 1 to 100; for (-2, 2) it is 5,
     * giving -2 to 2. With max one below min the span is 0 and the % throws ArithmeticException.
     */
    public static final int randomRange(int min, int max) {
        int value;
        if ((value = GameScreen.random.nextInt()) < 0) {
            value = -value;
        }
        return value % (max - min + 1) + min;
    }
    /**
     * A request made while sound is off is dropped, not kept for later.
     */
    public final void playSound(int track, int loops) {
        if (this.soundOn) {
            this.soundPlayer.playTrack(track, loops);
        }
    }
    /**
     * Plays a track with a loop count of 1.
     */
    public final void playShortSound(int track) {
        this.playSound(track, 1);
    }
    /**
     * Turning sound off also stops what is playing; turning it on starts nothing until the next
     * playSound.
     */
    public final void toggleSound() {
        this.soundOn = !this.soundOn;
        if (!this.soundOn) {
            this.soundPlayer.stop();
        }
    }
    /**
     * Packs four channel values, each 0 to 255, into one ARGB int; for example (255, 16, 32, 48)
     * gives 0xFF102030. Nothing is masked, so a value above 255 spills into the next channel up.
     */
    public static final int packColor(int alpha, int red, int green, int blue) {
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    /**
     * Builds each sub-scene with a reference back to this canvas, reads the save index from the
     * store or creates it, loads images 0 to 20, shows transition stage 2 and starts the frame
     * thread.
     */
    public GameScreen(LoveMIDlet midlet) {
        this.frameTick = 0;
        this.frameIndex = 0;
        this.menuIndex = 0;
        this.chapterIndex = 0;
        this.screenState = 0;
        this.previousState = 0;
        this.pendingState = 0;
        this.soundOn = true;
        this.updating = false;
        this.currentText = null;
        this.introTexts = new String[]{"    \u5e8f    \u51fa\u5f81\u5728\u5373\uff0c\u6211\u6ca1\u6709\u5176\u4ed6\u7684\u5962\u671b\uff0c\u53ea\u662f\u5e0c\u671b\u4f60\u80fd\u660e\u4e86\u6211\u7684\u5fc3\u610f\u3002", "  \u660e\u96c5\u62ac\u8d77\u5934\uff0c\u770b\u5230\u5377\u5fc3\u83dc\u6b63\u5b89\u9759\u7684\u8eba\u5728\u5899\u4e0a\uff0c\u5fae\u98ce\u5439\u8fc7\uff0c\u90a3\u9897\u7075\u83c7\u8349\u6389\u843d\u5230\u5979\u7684\u811a\u8fb9\u2026\u2026"};
        this.midlet = midlet;
        this.keyInput = new Facing();
        this.mapScene = new GameMap(this);
        this.messagePanel = new DialogBox(this);
        this.shopScene = new ShopMenu(this);
        this.transitionScreen = new Scene(this);
        this.textBox = new LoadingScreen();
        this.potionCounts = new int[10];
        this.battleScene = new Battle(this);
        this.soundPlayer = new MusicPlayer();
        this.itemMenu = new MenuScreen(this);
        this.saveSlotUsed = new boolean[3];
        this.saveRecordIds = new int[3];
        RecordStore recordStore = null;
        // Slot defaults come first; they stay in place if the store cannot be opened or read.
        for (int i = 0; i < 3; ++i) {
            this.saveSlotUsed[i] = false;
            this.saveRecordIds[i] = i + 2;
        }
        this.saveSlotLabels = new String[3];
        this.saveSlotLabels[0] = "\u7a7a\u767d";
        this.saveSlotLabels[1] = "\u7a7a\u767d";
        this.saveSlotLabels[2] = "\u7cfb\u7edf\u8bb0\u5f55";
        try {
            // Opened with create set to true, so a store that does not exist yet is created empty.
            if ((recordStore = RecordStoreUtil.openRecordStore("records", true)) != null) {
                byte[] array = null;
                ByteArrayOutputStream byteArrayOutputStream = null;
                ByteArrayInputStream byteArrayInputStream = null;
                DataOutputStream dataOutputStream = null;
                DataInputStream dataInputStream = null;
                // getNextRecordID returns 1 only for a store that has never had a record added.
                if (recordStore.getNextRecordID() == 1) {
                    // Fresh store: slot index record plus one record per save slot
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                    for (int j = 0; j < 3; ++j) {
                        dataOutputStream.writeBoolean(this.saveSlotUsed[j]);
                        dataOutputStream.writeInt(this.saveRecordIds[j]);
                        dataOutputStream.writeUTF(this.saveSlotLabels[j]);
                    }
                    array = byteArrayOutputStream.toByteArray();
                    dataOutputStream.close();
                    byteArrayOutputStream.close();
                    // Four identical records are added. In a new store they get IDs 1 to 4, so
                    // record 1 holds the index and records 2 to 4 already exist when saveGame
                    // calls setRecord on them, which needs an existing ID.
                    for (int copy = 0; copy < 4; ++copy) {
                        recordStore.addRecord(array, 0, array.length);
                    }
                }
                else {
                    // Record 1 layout, repeated once per slot: boolean used, int record ID, UTF
                    // label. saveGame writes the same order.
                    array = recordStore.getRecord(1);
                    byteArrayInputStream = new ByteArrayInputStream(array);
                    dataInputStream = new DataInputStream(byteArrayInputStream);
                    for (int k = 0; k < 3; ++k) {
                        this.saveSlotUsed[k] = dataInputStream.readBoolean();
                        this.saveRecordIds[k] = dataInputStream.readInt();
                        this.saveSlotLabels[k] = dataInputStream.readUTF();
                    }
                    dataInputStream.close();
                    byteArrayInputStream.close();
                }
                recordStore.closeRecordStore();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Each of the 21 sprite images is loaded before the first frame is drawn.
        for (int l = 0; l < 21; ++l) {
            Sprites.loadImage(l);
        }
        // The first screen is transition stage 2; setState(1) moves away from the initial state 0.
        this.transitionScreen.setStage(2);
        this.setState(1);
        // The thread starts only after every field above is built, since run reads mapScene and
        // the scenes at once.
        new Thread(this).start();
    }

    /**
     * Resets all party, inventory and map data for a fresh game and starts the first intro page.
     */
    public final void startNewGame() {
        this.gold = 200;
        for (int i = 0; i < 10; ++i) {
            this.potionCounts[i] = 0;
        }
        // Member 0 gets kind 1 and member 1 kind 2, the same kinds deserializeState assigns before
        // loading a save.
        this.battleScene.units[0].setKind(1);
        this.battleScene.units[1].setKind(2);
        this.battleScene.units[0].setLevel((byte)4);
        this.battleScene.units[1].setLevel((byte)4);
        this.battleScene.units[0].level = 1;
        this.battleScene.units[1].level = 1;
        // Only member 0 starts in the party: it is revived, and member 1 is marked not present.
        this.battleScene.units[0].revive();
        this.battleScene.units[1].present = false;
        final boolean[] learned = this.battleScene.learned;
        // The learned set matches what level-ups grant up to level 4, using index i * 5 + level /
        // 2 - 1: skills 0 and 1 for member 0 and 5 and 6 for member 1.
        learned[0] = learned[1] = learned[5] = learned[6] = true;
        learned[2] = learned[3] = learned[4] = learned[7] = learned[8] = learned[9] = false;
        this.mapScene.initObjects();
        for (int j = 0; j < 3; ++j) {
            this.mapScene.triggers[j].active = false;
        }
        // Sprites.variant and Sprites.bonusFlag are saved and loaded with the game, so they are
        // cleared here with the rest of its data.
        Sprites.bonusFlag = 0;
        Sprites.variant = 0;
        // State 2 with chapter 0 shows the first intro page with its progress bar; when it ends,
        // updateState moves on to transition stage 1.
        this.setState(2);
        this.selectChapter(0);
        this.playShortSound(5);
    }

    /**
     * Frame loop, one pass per frame until exitGame sets mapScene.stageId to -2. After the loop
     * ends the MIDlet is told to exit.
     */
    public final void run() {
        while (this.mapScene.stageId != -2) {
            final long currentTimeMillis = System.currentTimeMillis();
            // updating brackets processInput so keyPressed, which runs on the event thread, does
            // not overwrite facing while it is being handled.
            this.updating = true;
            this.processInput();
            this.updating = false;
            this.updateState();
            // Yields instead of sleeping, so a frame lasts at least 16 ms, and longer when input
            // and update took more than that.
            while (System.currentTimeMillis() - currentTimeMillis < 16L) {
                Thread.yield();
            }
            this.repaint();
            // serviceRepaints waits for the pending paint to finish, so drawing is complete before
            // the next pass reads input.
            this.serviceRepaints();
        }
        this.midlet.exitApp();
    }
    public final void paint(Graphics graphics) {
        this.renderState(graphics);
    }

    /**
     * Draws the scene for screenState together with the soft-key labels that act in it. A state
     * with no case here, such as the initial 0, draws nothing.
     */
    public final void renderState(Graphics graphics) {
        switch (this.screenState) {
            case 6: {
                this.mapScene.render(graphics);
                this.drawSoftKey(graphics, "\u7cfb\u7edf", true);
                this.drawSoftKey(graphics, "\u83dc\u5355", false);
                break;
            }
            case 1: {
                this.transitionScreen.render(graphics);
                break;
            }
            case 2: {
                this.textBox.drawText(graphics);
                break;
            }
            case 9: {
                this.infoScreen.draw(graphics);
                this.drawSoftKey(graphics, "\u8fd4\u56de", false);
                break;
            }
            case 5: {
                this.messagePanel.drawDialog(graphics);
                break;
            }
            case 7: {
                this.drawTitleScreen(graphics);
                this.drawSoftKey(graphics, "\u786e\u8ba4", true);
                break;
            }
            case 8: {
                this.itemMenu.draw(graphics);
                this.drawSoftKey(graphics, "\u786e\u8ba4", true);
                this.drawSoftKey(graphics, "\u8fd4\u56de", false);
                break;
            }
            case 3: {
                this.battleScene.paint(graphics);
                this.drawSoftKey(graphics, "\u7cfb\u7edf", true);
                this.drawSoftKey(graphics, "\u83dc\u5355", false);
                break;
            }
            case 4: {
                // The map is painted once behind the shop panel after each panel change, then
                // pendingRefresh is cleared so later frames redraw only the panel.
                if (this.shopScene.pendingRefresh) {
                    this.mapScene.render(graphics);
                    this.shopScene.pendingRefresh = false;
                }
                // listReady shows the buy list (activePanel) and panelReady the sell panel; with
                // neither, buyPanel is shown, the panel whose confirm opens one of the other two.
                if (this.shopScene.listReady) {
                    this.shopScene.activePanel.drawPanel(graphics, 0, 0, 20);
                }
                else if (this.shopScene.panelReady) {
                    this.shopScene.sellPanel.drawPanel(graphics, 0, 0, 20);
                }
                else {
                    this.shopScene.buyPanel.drawPanel(graphics, 0, 0, 20);
                }
                this.drawSoftKey(graphics, "\u786e\u8ba4", true);
                this.drawSoftKey(graphics, "\u8fd4\u56de", false);
                break;
            }
        }
    }
    
    /**
     * Draws a soft-key label in the bottom left corner when left is true, else in the bottom right.
     */
    private void drawSoftKey(final Graphics graphics, final String s, final boolean left) {
        graphics.setColor(0, 0, 0);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        if (left) {
            // Both labels sit on the bottom edge, y 208, of the 176-pixel-wide screen.
            graphics.drawString(s, 0, 208, Graphics.BOTTOM | Graphics.LEFT);
            return;
        }
        graphics.drawString(s, 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Advances the active scene by one frame. States 2 and 7 are handled here directly; the others
     * call their scene's update, tick or blink.
     */
    private void updateState() {
        switch (this.screenState) {
            case 2: {
                // textBox.update returns false once the page is done, and chapterIndex then picks
                // the next state.
                if (!this.textBox.update()) {
                    switch (this.chapterIndex) {
                        case 0: {
                            this.transitionScreen.setStage(1);
                            this.setState(1);
                            break;
                        }
                        case 1: {
                            this.setState(7);
                            break;
                        }
                    }
                    break;
                }
                break;
            }
            case 1: {
                this.transitionScreen.tick();
                break;
            }
            case 3: {
                this.battleScene.update();
                break;
            }
            case 5: {
                this.messagePanel.update();
                break;
            }
            case 4: {
                // Only the panel on screen blinks, picked with the same flags, in the same order,
                // as renderState.
                if (this.shopScene.listReady) {
                    this.shopScene.activePanel.tickBlink();
                    break;
                }
                if (this.shopScene.panelReady) {
                    this.shopScene.sellPanel.tickBlink();
                    break;
                }
                this.shopScene.buyPanel.tickBlink();
                break;
            }
            case 6: {
                this.mapScene.update();
                break;
            }
            case 8: {
                this.itemMenu.update();
                break;
            }
            case 7: {
                // frameTick is a byte but never passes 12 here, since it is reset as soon as it
                // reaches 12.
                ++this.frameTick;
                if (this.frameTick == 12) {
                    this.frameIndex = (byte)((this.frameIndex + 1) % 2);
                    this.frameTick = 0;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Runs when the canvas is hidden. From the map or a battle it opens menu 1 in state 8, so play
     * is paused on return, and it mutes sound while remembering whether it was on.
     */
    public final void hideNotify() {
        if (this.screenState == 6 || this.screenState == 3) {
            // setState runs before setMenu and leaves previousState at 6 or 3, so closing menu 1
            // goes back to the interrupted scene.
            this.setState(8);
            this.itemMenu.setMenu(1);
        }
        this.soundWasOnBeforeHide = this.soundOn;
        if (this.soundOn) {
            this.toggleSound();
        }
    }
    
    /**
     * Turns sound back on only if hideNotify found it on; otherwise soundOn is left as it is.
     */
    public final void showNotify() {
        if (this.soundWasOnBeforeHide) {
            this.toggleSound();
        }
    }

    /**
     * Turns a key press into a facing value. The FullCanvas soft key codes -6 and -7 become 7 and
     * 8 on the map and in battle, where processInput opens menus 1 and 2, and 5 and 6, used as
     * confirm and back, in the shop, the title and the item menu. In state 9 only -7 is mapped, to
     * 6. Any other key goes through getGameAction and setFromKey.
     */
    public final void keyPressed(final int keyCode) {
        if (this.updating) {
            return;
        }
        // The previous facing is cleared first, so only the latest press is handled.
        this.keyInput.reset();
        if (this.screenState == 6 || this.screenState == 3) {
            if (keyCode == -6) {
                this.keyInput.facing = 7;
                return;
            }
            if (keyCode == -7) {
                this.keyInput.facing = 8;
                return;
            }
        }
        else if (this.screenState == 4 || this.screenState == 7 || this.screenState == 8) {
            if (keyCode == -6) {
                this.keyInput.facing = 5;
                return;
            }
            if (keyCode == -7) {
                this.keyInput.facing = 6;
                return;
            }
        }
        else if (this.screenState == 9) {
            if (keyCode == -7) {
                this.keyInput.facing = 6;
                return;
            }
        }
        this.keyInput.setFromKey(this.getGameAction(keyCode));
    }
    /**
     * Only the map clears input on release. With the check at the end of processInput, a direction
     * key held on the map keeps its facing from frame to frame until it is let go.
     */
    public final void keyReleased(final int keyCode) {
        if (this.screenState == 6) {
            this.keyInput.reset();
        }
    }
    
    /**
     * Acts on keyInput.facing for the current screenState on the frame thread, then clears it as
     * the last statement decides.
     */
    public final void processInput() {
        switch (this.screenState) {
            case 3: {
                // The battle soft keys open menu 1 or 2 in state 8; setState leaves previousState
                // at 3, so back returns to the battle.
                if (this.keyInput.facing == 7) {
                    this.setState(8);
                    this.itemMenu.setMenu(1);
                    break;
                }
                if (this.keyInput.facing == 8) {
                    this.setState(8);
                    this.itemMenu.setMenu(2);
                    break;
                }
                // Battle states 3, command choice, and 4, target choice, take player input; in
                // other battle states keys are ignored here.
                switch (this.battleScene.state) {
                    case 3: {
                        // Command selection for the acting party member
                        final int actor = this.battleScene.findActingUnit();
                        // While the command popup is open, an open skill or item panel takes the
                        // keys before the command row does.
                        if (this.battleScene.hasPopup) {
                            if (this.battleScene.showSkillPanel) {
                                switch (this.keyInput.facing) {
                                    case 0: {
                                        this.battleScene.skillPanel.moveCursorUp();
                                        break;
                                    }
                                    case 2: {
                                        this.battleScene.skillPanel.moveCursorDown();
                                        break;
                                    }
                                    case 5: {
                                        // idx is 1-based. Confirm on a disabled row is
                                        // ignored.
                                        if (!this.battleScene.skillPanel.itemEnabled[this.battleScene.skillPanel.idx - 1]) {
                                            break;
                                        }
                                        // Row 1 is a plain attack, rows 2 to 6 are the actor's
                                        // five skills, and row 7 closes the menu. The number
                                        // passed to applyAction is actor * 5 + row - 1; for example,
                                        // member 1 on row 4 uses skill 8.
                                        switch (this.battleScene.skillPanel.idx) {
                                            // Row 1 is a plain attack: stage 0 is what the target
                                            // confirm in battle state 4 checks to start with
                                            // castStep 0, and selectBackRow begins target picking.
                                            case 1: {
                                                this.battleScene.stage = 0;
                                                this.battleScene.selectBackRow();
                                                break;
                                            }
                                            case 2: {
                                                if (actor == 0) {
                                                    this.battleScene.applyAction(1);
                                                    break;
                                                }
                                                this.battleScene.applyAction(6);
                                                break;
                                            }
                                            case 3: {
                                                if (actor == 0) {
                                                    this.battleScene.applyAction(2);
                                                    break;
                                                }
                                                this.battleScene.applyAction(7);
                                                break;
                                            }
                                            case 4: {
                                                if (actor == 0) {
                                                    this.battleScene.applyAction(3);
                                                    break;
                                                }
                                                this.battleScene.applyAction(8);
                                                break;
                                            }
                                            case 5: {
                                                if (actor == 0) {
                                                    this.battleScene.applyAction(4);
                                                    break;
                                                }
                                                this.battleScene.applyAction(9);
                                                break;
                                            }
                                            case 6: {
                                                if (actor == 0) {
                                                    this.battleScene.applyAction(5);
                                                    break;
                                                }
                                                this.battleScene.applyAction(10);
                                                break;
                                            }
                                            // Row 7 only hides the skill panel; the command row
                                            // then takes keys again.
                                            case 7: {
                                                this.battleScene.showSkillPanel = false;
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                            if (this.battleScene.showItemPanel) {
                                switch (this.keyInput.facing) {
                                    case 0: {
                                        this.battleScene.itemPanel.moveCursorUp();
                                        break;
                                    }
                                    case 2: {
                                        this.battleScene.itemPanel.moveCursorDown();
                                        break;
                                    }
                                    case 5: {
                                        // Rows 1 to 10 are potions and row 11 closes the panel. A
                                        // potion is used only while its count is above 0; a count
                                        // that drops to 0 disables its row, and applySpecial then
                                        // gets the 1-based row.
                                        final int row = this.battleScene.itemPanel.idx;
                                        if (row <= 10) {
                                            if (this.potionCounts[row - 1] != 0) {
                                                --this.potionCounts[row - 1];
                                                if (this.potionCounts[row - 1] == 0) {
                                                    this.battleScene.itemPanel.itemEnabled[row - 1] = false;
                                                }
                                                this.battleScene.applySpecial(row);
                                            }
                                            break;
                                        }
                                        this.battleScene.showItemPanel = false;
                                        break;
                                    }
                                }
                                break;
                            }
                            // With no panel open, facing 1 and 3 step mode through 1 to 4 and
                            // wrap: 4 plus one gives 1, and 1 minus one gives 4.
                            switch (this.keyInput.facing) {
                                case 1: {
                                    if (this.battleScene.mode < 4) {
                                        ++this.battleScene.mode;
                                        break;
                                    }
                                    this.battleScene.mode = 1;
                                    break;
                                }
                                case 3: {
                                    if (this.battleScene.mode > 1) {
                                        --this.battleScene.mode;
                                        break;
                                    }
                                    this.battleScene.mode = 4;
                                    break;
                                }
                                case 5: {
                                    // Confirm acts on mode: 1 opens the skill panel, 2 closes the
                                    // popup and adds status 32 to the actor, 3 opens the item
                                    // panel, 4 tries to escape.
                                    switch (this.battleScene.mode) {
                                        case 1: {
                                            this.battleScene.showSkillPanel = true;
                                            this.battleScene.skillPanel.items[0] = "\u653b\u51fb";
                                            this.battleScene.skillPanel.itemEnabled[0] = true;
                                            this.battleScene.skillPanel.items[6] = "\u8fd4\u56de";
                                            this.battleScene.skillPanel.itemEnabled[6] = true;
                                            // Rows 2 to 6 are rebuilt each time the panel opens. A
                                            // row is enabled only when its skill is learned and
                                            // the actor has at least its MP cost; an unlearned row
                                            // shows ??? and stays disabled.
                                            for (int i = 1; i < 6; ++i) {
                                                // Table index of the skill on row i + 1: 0 to 4 for
                                                // member 0 and 5 to 9 for member 1. This is one
                                                // below the number passed to applyAction.
                                                final int skill = actor * 5 + i - 1;
                                                this.battleScene.skillPanel.itemEnabled[i] = false;
                                                if (this.battleScene.learned[skill]) {
                                                    this.battleScene.skillPanel.items[i] = GameScreen.skillNames[skill];
                                                    if (this.battleScene.units[actor].mp >= Battle.mpCosts[skill]) {
                                                        this.battleScene.skillPanel.itemEnabled[i] = true;
                                                    }
                                                }
                                                else {
                                                    this.battleScene.skillPanel.items[i] = "???";
                                                }
                                            }
                                            break;
                                        }
                                        case 2: {
                                            this.battleScene.hasPopup = false;
                                            this.battleScene.units[actor].addStatus(32, 1);
                                            this.battleScene.state = 1;
                                            this.battleScene.flashIndex = 1;
                                            break;
                                        }
                                        case 3: {
                                            this.battleScene.showItemPanel = true;
                                            // Each potion row is rebuilt from the current counts,
                                            // shows name and count, and is enabled while its count
                                            // is not 0; row 11 closes the panel.
                                            for (int i = 0; i < 10; ++i) {
                                                if (this.potionCounts[i] == 0) {
                                                    this.battleScene.itemPanel.itemEnabled[i] = false;
                                                }
                                                else {
                                                    this.battleScene.itemPanel.itemEnabled[i] = true;
                                                }
                                                this.battleScene.itemPanel.items[i] = new StringBuffer().append(GameScreen.potionNames[i]).append("   ").append(this.potionCounts[i]).toString();
                                            }
                                            this.battleScene.itemPanel.items[10] = "\u8fd4\u56de";
                                            this.battleScene.itemPanel.itemEnabled[10] = true;
                                            break;
                                        }
                                        case 4: {
                                            // Escape succeeds only in phase 0 and with a 70% chance
                                            if (this.battleScene.phase == 0 && this.randomRange(1, 100) <= 70) {
                                                // On success, each present and living member is
                                                // marked targeted and fleeing and sent to a point
                                                // 120 pixels past its home x at its home y.
                                                this.battleScene.fled = true;
                                                this.battleScene.state = 1;
                                                this.battleScene.castStep = 1;
                                                this.battleScene.frameTick = 0;
                                                for (int i = 0; i < 2; ++i) {
                                                    if (this.battleScene.units[i].present && this.battleScene.units[i].alive) {
                                                        this.battleScene.units[i].targeted = true;
                                                        this.battleScene.units[i].fleeing = true;
                                                        this.battleScene.units[i].setTarget(this.battleScene.units[i].homeX + 120, this.battleScene.units[i].homeY);
                                                    }
                                                }
                                                break;
                                            }
                                            // A failed escape only calls checkBattleEnd; mode and
                                            // the open popup are left as they were.
                                            this.battleScene.checkBattleEnd();
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        // Target selection
                        switch (this.keyInput.facing) {
                            case 0: {
                                // Up and down use moveCursor unless cursor is 1 or 2, where
                                // cycleFront is used instead.
                                if (this.battleScene.cursor != 1 && this.battleScene.cursor != 2) {
                                    this.battleScene.moveCursor(false);
                                    break;
                                }
                                this.battleScene.cycleFront();
                                break;
                            }
                            // Same choice as facing 0, with moveCursor given true instead of
                            // false.
                            case 2: {
                                if (this.battleScene.cursor != 1 && this.battleScene.cursor != 2) {
                                    this.battleScene.moveCursor(true);
                                    break;
                                }
                                this.battleScene.cycleFront();
                                break;
                            }
                            case 5: {
                                // cursor is 1-based into units.
                                this.battleScene.units[this.battleScene.cursor - 1].targeted = true;
                                this.battleScene.state = 1;
                                // A plain attack (stage 0) starts with castStep 0; skills
                                // start with castStep 1.
                                if (this.battleScene.stage == 0) {
                                    this.battleScene.subState = 1;
                                    this.battleScene.castStep = 0;
                                }
                                else {
                                    this.battleScene.castStep = 1;
                                }
                                // Both timers restart so the action's frames count from the
                                // confirm.
                                this.battleScene.frameTick = 0;
                                this.battleScene.effectTimer = 0;
                                // The actor moves to stand beside the target: target homeX plus
                                // half of each width, at the target's home y. With target homeX
                                // 40, target width 30 and actor width 20, x is 40 + 15 + 10 = 65.
                                this.battleScene.units[this.battleScene.findActingUnit()].setTarget(this.battleScene.units[this.battleScene.cursor - 1].homeX + this.battleScene.units[this.battleScene.cursor - 1].width / 2 + this.battleScene.units[this.battleScene.findActingUnit()].width / 2, this.battleScene.units[this.battleScene.cursor - 1].homeY);
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            // Three panels share the keys: panelReady means the sell panel, listReady the buy
            // list, and with neither the top choice panel. purchaseCounts and spentGold hold the
            // pending trade until confirm commits it or back drops it.
            case 4: {
                if (this.shopScene.panelReady) {
                    switch (this.keyInput.facing) {
                        case 0: {
                            this.shopScene.sellPanel.moveCursorUp();
                            break;
                        }
                        case 2: {
                            this.shopScene.sellPanel.moveCursorDown();
                            break;
                        }
                        case 3: {
                            // In the sell panel, facing 3 adds one unit to sell, up to the count
                            // owned, and credits half the price with integer division, so a price
                            // of 25 credits 12. Facing 1 takes one unit back and removes the same
                            // credit.
                            if (this.shopScene.purchaseCounts[this.shopScene.sellPanel.idx - 1] < this.potionCounts[this.shopScene.sellPanel.idx - 1]) {
                                ++this.shopScene.purchaseCounts[this.shopScene.sellPanel.idx - 1];
                                this.shopScene.spentGold += ShopMenu.prices[this.shopScene.sellPanel.idx - 1] / 2;
                                this.shopScene.refreshSellItems();
                                break;
                            }
                            break;
                        }
                        case 1: {
                            if (this.shopScene.purchaseCounts[this.shopScene.sellPanel.idx - 1] > 0) {
                                --this.shopScene.purchaseCounts[this.shopScene.sellPanel.idx - 1];
                                this.shopScene.spentGold -= ShopMenu.prices[this.shopScene.sellPanel.idx - 1] / 2;
                                this.shopScene.refreshSellItems();
                                break;
                            }
                            break;
                        }
                        // Confirm commits the sale: each count falls by the amount chosen and gold
                        // rises by the credited total.
                        case 5: {
                            this.shopScene.panelReady = false;
                            this.shopScene.pendingRefresh = true;
                            for (int i = 0; i < 10; ++i) {
                                this.potionCounts[i] -= this.shopScene.purchaseCounts[i];
                            }
                            this.gold += this.shopScene.spentGold;
                            break;
                        }
                        // Back leaves counts and gold as they were; the pending amounts are zeroed
                        // the next time the top panel opens a trade.
                        case 6: {
                            this.shopScene.panelReady = false;
                            this.shopScene.pendingRefresh = true;
                            break;
                        }
                    }
                }
                else if (this.shopScene.listReady) {
                    // Item index from the visible row and the list's scroll offset: row 2 with
                    // firstItemIndex 3 is item 4.
                    final int item = this.shopScene.activePanel.idx + this.shopScene.firstItemIndex - 1;
                    switch (this.keyInput.facing) {
                        case 0: {
                            this.shopScene.activePanel.moveCursorUp();
                            break;
                        }
                        case 2: {
                            this.shopScene.activePanel.moveCursorDown();
                            break;
                        }
                        case 3: {
                            if (this.shopScene.purchaseCounts[item] > 0) {
                                --this.shopScene.purchaseCounts[item];
                                this.shopScene.spentGold -= ShopMenu.prices[item];
                                this.shopScene.refreshBuyItems();
                                break;
                            }
                            break;
                        }
                        case 1: {
                            // A unit is added only if the owned count plus pending units stays at
                            // 10 or below and the gold not yet committed covers one more. With 200
                            // gold, 150 pending and a price of 60, 50 is left and the unit is
                            // refused.
                            if (this.shopScene.purchaseCounts[item] < 10 - this.potionCounts[item] && this.gold - this.shopScene.spentGold >= ShopMenu.prices[item]) {
                                ++this.shopScene.purchaseCounts[item];
                                this.shopScene.spentGold += ShopMenu.prices[item];
                                this.shopScene.refreshBuyItems();
                                break;
                            }
                            break;
                        }
                        // Confirm commits the purchase: counts rise by the pending units and gold
                        // falls by their total price.
                        case 5: {
                            this.shopScene.listReady = false;
                            this.shopScene.pendingRefresh = true;
                            for (int j = 0; j < 10; ++j) {
                                this.potionCounts[j] += this.shopScene.purchaseCounts[j];
                            }
                            this.gold -= this.shopScene.spentGold;
                            break;
                        }
                        case 6: {
                            this.shopScene.listReady = false;
                            this.shopScene.pendingRefresh = true;
                            break;
                        }
                    }
                }
                else {
                    switch (this.keyInput.facing) {
                        case 0: {
                            this.shopScene.buyPanel.moveCursorUp();
                            break;
                        }
                        case 2: {
                            this.shopScene.buyPanel.moveCursorDown();
                            break;
                        }
                        // Back from the top panel leaves the shop for the map.
                        case 6: {
                            this.previousState = 6;
                            this.openMainMenu();
                            break;
                        }
                        case 5: {
                            // Each new trade starts with no pending units and no pending gold.
                            this.shopScene.spentGold = 0;
                            for (int k = 0; k < 10; ++k) {
                                this.shopScene.purchaseCounts[k] = 0;
                            }
                            switch (this.shopScene.buyPanel.idx) {
                                case 1: {
                                    this.shopScene.listReady = true;
                                    this.shopScene.pendingRefresh = true;
                                    // A new ScrollMenu is built for the buy list each time it is
                                    // opened, and refreshBuyItems fills it.
                                    this.shopScene.activePanel = new ScrollMenu(this.shopScene.visibleItemCount, 6, this.shopScene.visibleItemCount, true);
                                    this.shopScene.refreshBuyItems();
                                    break;
                                }
                                case 2: {
                                    this.shopScene.panelReady = true;
                                    this.shopScene.pendingRefresh = true;
                                    this.shopScene.refreshSellItems();
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case 5: {
                // Only confirm, and only while the panel is open, does anything in the dialog
                // state.
                if (this.messagePanel.state == 1 && this.keyInput.facing == 5) {
                    // The confirm is used up here, so the paths that return early do not act on it again.
                    this.keyInput.reset();
                    // Mode 0 is paged text: a confirm before the page is fully shown finishes it,
                    // and a confirm on a finished page acts on dialogId.
                    if (this.messagePanel.mode == 0) {
                        if (this.messagePanel.revealedChars == this.messagePanel.textLength && this.messagePanel.pageTicks == 3) {
                            // Each id listed below ends a conversation with a state change, a jump
                            // to another id or a menu. Any other id goes on to dialogId + 1, so a
                            // conversation is a run of consecutive ids ending at one of these.
                            switch (this.messagePanel.dialogId) {
                                case 6: {
                                    this.transitionScreen.setStage(3);
                                    this.setState(1);
                                    break;
                                }
                                case 9: {
                                    this.setState(3);
                                    this.battleScene.startPhase(1);
                                    break;
                                }
                                case 16: {
                                    this.setState(3);
                                    this.battleScene.startPhase(2);
                                    break;
                                }
                                case 27: {
                                    this.mapScene.player.place(17, 9, (byte)3);
                                    this.setState(3);
                                    break;
                                }
                                case 68: {
                                    this.mapScene.stageId = 61;
                                    this.openMainMenu();
                                    break;
                                }
                                case 96: {
                                    this.setState(6);
                                    this.mapScene.setStage(80);
                                    break;
                                }
                                case 99: {
                                    this.setState(3);
                                    break;
                                }
                                case 110: {
                                    this.setState(4);
                                    this.shopScene.setTradeMode(1);
                                    break;
                                }
                                case 111: {
                                    this.setState(4);
                                    this.shopScene.setTradeMode(2);
                                    break;
                                }
                                case 112: {
                                    this.setState(4);
                                    this.shopScene.setTradeMode(3);
                                    break;
                                }
                                case 120: {
                                    // Turns the player to the opposite facing, swapping 0 with 2
                                    // and 1 with 3, before returning to the map.
                                    switch (this.mapScene.player.facing) {
                                        case 0: {
                                            this.mapScene.player.facing = 2;
                                            break;
                                        }
                                        case 1: {
                                            this.mapScene.player.facing = 3;
                                            break;
                                        }
                                        case 2: {
                                            this.mapScene.player.facing = 0;
                                            break;
                                        }
                                        case 3: {
                                            this.mapScene.player.facing = 1;
                                            break;
                                        }
                                    }
                                    this.openMainMenu();
                                    break;
                                }
                                case 122: {
                                    this.itemMenu.setMenu(9);
                                    this.setState(8);
                                    // previousState is set after setState, which would otherwise
                                    // have recorded 5 here.
                                    this.previousState = 6;
                                    break;
                                }
                                case 123: {
                                    this.openMainMenu();
                                    // The fixed sprite 1 is placed at -1, -1 as the dialog closes.
                                    this.mapScene.findFixedSprite(1).place(-1, -1, (byte)2);
                                    break;
                                }
                                case 124: {
                                    this.openMainMenu();
                                    break;
                                }
                                case 2: {
                                    this.openMainMenu();
                                    break;
                                }
                                case 3: {
                                    this.messagePanel.showDialog(6);
                                    break;
                                }
                                case 4: {
                                    this.openMainMenu();
                                    break;
                                }
                                case 5: {
                                    this.openMainMenu();
                                    break;
                                }
                                default: {
                                    this.messagePanel.showDialog(this.messagePanel.dialogId + 1);
                                    break;
                                }
                            }
                        }
                        else {
                            // Reveal the whole page at once
                            this.messagePanel.revealedChars = this.messagePanel.textLength;
                            this.messagePanel.pageTicks = 3;
                            return;
                        }
                    }
                    else if (this.messagePanel.mode == 1) {
                        // Mode 1 shows up to three option lines; selectedOption picks what a
                        // confirm does next.
                        switch (this.messagePanel.selectedOption) {
                            case 0: {
                                this.openMainMenu();
                                break;
                            }
                            case 2: {
                                this.setState(3);
                                break;
                            }
                            case 3: {
                                this.setState(7);
                                break;
                            }
                            // Post-battle chain. Each confirm shows at most one message, a new
                            // skill or a level-up, and returns; selectedOption is not changed, so
                            // the next confirm runs the checks again. Once no member has anything
                            // left, phase picks the next scene.
                            case 1: {
                                // Notice icons left from the previous message are cleared first.
                                for (int i = 0; i < 2; ++i) {
                                    if (this.battleScene.units[i].present && this.battleScene.units[i].alive && this.battleScene.units[i].noticeIcon != 0) {
                                        this.battleScene.units[i].noticeIcon = 0;
                                        this.messagePanel.needsRedraw = true;
                                    }
                                }
                                for (int i = 0; i < 2; ++i) {
                                    if (this.battleScene.units[i].present && this.battleScene.units[i].alive) {
                                        // A skill comes with each even level, at index i * 5 +
                                        // level / 2 - 1: member 0 reaching level 6 learns skill 2,
                                        // and member 1 at level 8 learns skill 8. At an odd level
                                        // the index is never used, since the even test runs first;
                                        // member 0 at level 1 would give -1.
                                        final int skill = i * 5 + this.battleScene.units[i].level / 2 - 1;
                                        if (this.battleScene.units[i].level % 2 == 0 && !this.battleScene.learned[skill]) {
                                            this.battleScene.learned[skill] = true;
                                            this.messagePanel.options[0] = null;
                                            this.messagePanel.options[1] = new StringBuffer().append(this.battleScene.units[i].name).append("\u9886\u609f\u4e86\"").append(GameScreen.skillNames[skill]).append("\"").toString();
                                            this.messagePanel.options[2] = null;
                                            this.battleScene.units[i].noticeIcon = 2;
                                            this.messagePanel.needsRedraw = true;
                                            this.playShortSound(14);
                                            return;
                                        }
                                        final byte level = this.battleScene.units[i].level;
                                        // Exp needed to leave level L is expFactors[L - 1] times
                                        // levelWeights[L - 1]; no member goes past level 10 here.
                                        final int requiredExp = Battle.expFactors[level - 1] * Battle.levelWeights[level - 1];
                                        if (level < 10 && this.battleScene.units[i].exp >= requiredExp) {
                                            // setLevel(level) runs first so the base stats read
                                            // next are those of the current level. The surplus exp
                                            // is kept, setLevel(level + 1) runs, and the
                                            // differences are shown as the gains.
                                            this.battleScene.units[i].setLevel(level);
                                            final int baseHp = this.battleScene.units[i].baseHp;
                                            final int baseMp = this.battleScene.units[i].baseMp;
                                            final int baseAtk = this.battleScene.units[i].baseAtk;
                                            final int baseDef = this.battleScene.units[i].baseDef;
                                            this.battleScene.units[i].exp -= requiredExp;
                                            this.battleScene.units[i].setLevel((byte)(level + 1));
                                            this.messagePanel.options[0] = new StringBuffer().append(this.battleScene.units[i].name).append("\u5347\u7ea7").toString();
                                            this.messagePanel.options[1] = new StringBuffer().append("\u751f\u547d +").append(this.battleScene.units[i].baseHp - baseHp).append("  \u653b\u51fb +").append(this.battleScene.units[i].baseAtk - baseAtk).toString();
                                            this.messagePanel.options[2] = new StringBuffer().append("\u9b54\u6cd5 +").append(this.battleScene.units[i].baseMp - baseMp).append("  \u9632\u5fa1 +").append(this.battleScene.units[i].baseDef - baseDef).toString();
                                            return;
                                        }
                                    }
                                }
                                // Phase picks what follows the battle: 0 returns to the map, and 1
                                // to 5 each start their own transition stage.
                                switch (this.battleScene.phase) {
                                    case 0: {
                                        this.openMainMenu();
                                        break;
                                    }
                                    case 1: {
                                        for (int i = 0; i < 2; ++i) {
                                            // After phase 1, both members get state 5 and their
                                            // exp is set to 0 before transition stage 4.
                                            this.battleScene.units[i].state = 5;
                                            this.battleScene.units[i].exp = 0;
                                        }
                                        this.transitionScreen.setStage(4);
                                        this.setState(1);
                                        break;
                                    }
                                    case 2: {
                                        this.transitionScreen.setStage(6);
                                        this.setState(1);
                                        break;
                                    }
                                    case 3: {
                                        this.transitionScreen.setStage(8);
                                        this.setState(1);
                                        break;
                                    }
                                    case 4: {
                                        this.transitionScreen.setStage(10);
                                        this.setState(1);
                                        break;
                                    }
                                    case 5: {
                                        this.transitionScreen.setStage(11);
                                        this.setState(1);
                                        break;
                                    }
                                }
                                break;
                            }
                            // Victory rewards. selectedOption is set to 1 at the end, so the next
                            // confirm runs the skill and level checks above.
                            case 4: {
                                final int exp = this.battleScene.computeScore();
                                // Exp goes to the present and living members: it is halved when
                                // both qualify, with integer division, so 35 gives each 17;
                                // otherwise member 0 gets all of it if present and alive, else
                                // member 1 does.
                                if (this.battleScene.units[0].present && this.battleScene.units[0].alive) {
                                    if (this.battleScene.units[1].present && this.battleScene.units[1].alive) {
                                        this.battleScene.units[0].exp += exp / 2;
                                        this.battleScene.units[1].exp += exp / 2;
                                    }
                                    else {
                                        this.battleScene.units[0].exp += exp;
                                    }
                                }
                                else {
                                    this.battleScene.units[1].exp += exp;
                                }
                                final int averageBackLevel = this.battleScene.averageBackLevel();
                                this.messagePanel.options[0] = new StringBuffer().append("\u83b7\u5f97\u7ecf\u9a8c\u503c ").append(exp).toString();
                                // Coins are 3 times the average back-row level times the back
                                // count, plus 1 to 3. An average of 5 with a count of 2 gives 30
                                // plus 1 to 3, so 31 to 33.
                                final int coins = 3 * (averageBackLevel * this.battleScene.backCount) + this.randomRange(1, 3);
                                this.messagePanel.options[1] = new StringBuffer().append("\u83b7\u5f97\u91d1\u5e01 ").append(coins).toString();
                                this.gold += coins;
                                // The drop chance in percent equals the average back-row level, so
                                // an average of 5 drops a potion 5 times in 100. Averages up to 4
                                // draw from potions 1 to 4, up to 7 from 1 to 7, and higher from
                                // all 10.
                                if (this.randomRange(1, 100) <= averageBackLevel) {
                                    int potion;
                                    if (averageBackLevel <= 4) {
                                        potion = this.randomRange(1, 4);
                                    }
                                    else if (averageBackLevel <= 7) {
                                        potion = this.randomRange(1, 7);
                                    }
                                    else {
                                        potion = this.randomRange(1, 10);
                                    }
                                    this.messagePanel.options[2] = new StringBuffer().append("\u83b7\u5f97").append(GameScreen.potionNames[potion - 1]).append("\u4e00\u4e2a").toString();
                                    // The count rises only while below 10; the message line is set
                                    // either way.
                                    if (this.potionCounts[potion - 1] < 10) {
                                        ++this.potionCounts[potion - 1];
                                    }
                                }
                                this.messagePanel.selectedOption = 1;
                                break;
                            }
                            case 7: {
                                this.messagePanel.showDialog(123);
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 6: {
                // As in battle, the soft keys open menu 1 or 2; previousState becomes 6, so back
                // returns to the map.
                if (this.keyInput.facing == 7) {
                    this.setState(8);
                    this.itemMenu.setMenu(1);
                    break;
                }
                if (this.keyInput.facing == 8) {
                    this.setState(8);
                    this.itemMenu.setMenu(2);
                    break;
                }
                MapActor probeSprite;
                // Confirm probes for a sprite at the player's position. A storageMode 1 sprite
                // starts a conversation chosen by its kind, and for kinds 2, 3 and 9 also by
                // whether mapId is 7.
                if (this.keyInput.facing == 5 && (probeSprite = this.mapScene.probeSprite(this.mapScene.player.x, this.mapScene.player.y)) != null) {
                    if (probeSprite.storageMode == 1) {
                        this.setState(5);
                        switch (probeSprite.kind) {
                            case 5: {
                                this.messagePanel.showDialog(3);
                                break;
                            }
                            case 9: {
                                // Kind 9 away from map 7 still switches to state 5 but opens no
                                // new dialog.
                                if (this.mapScene.mapId == 7) {
                                    this.messagePanel.showDialog(0);
                                    break;
                                }
                                break;
                            }
                            case 2: {
                                if (this.mapScene.mapId == 7) {
                                    this.messagePanel.showDialog(5);
                                    break;
                                }
                                this.messagePanel.showDialog(110);
                                break;
                            }
                            case 4: {
                                this.messagePanel.showDialog(112);
                                break;
                            }
                            case 3: {
                                if (this.mapScene.mapId == 7) {
                                    this.messagePanel.showDialog(4);
                                    break;
                                }
                                this.messagePanel.showDialog(111);
                                break;
                            }
                            case 1: {
                                // The offer in dialog 122 is priced from member 0's level: level 4
                                // costs 200.
                                this.itemPrice = this.battleScene.units[0].level * 50;
                                this.messagePanel.showDialog(122);
                                break;
                            }
                        }
                    }
                    else if (probeSprite.storageMode == 2) {
                        // A storageMode 2 sprite is a chest holding the potion at index kind - 1.
                        // flagged marks it emptied; when the count is already 10 the chest is not
                        // flagged, so it can be opened again later.
                        this.setState(5);
                        this.messagePanel.options[0] = null;
                        this.messagePanel.options[2] = null;
                        if (probeSprite.flagged) {
                            this.messagePanel.options[1] = "\u7bb1\u5b50\u662f\u7a7a\u7684\uff01";
                        }
                        else if (this.potionCounts[probeSprite.kind - 1] == 10) {
                            this.messagePanel.options[1] = new StringBuffer().append(GameScreen.potionNames[probeSprite.kind - 1]).append("\u6570\u76ee\u5df2\u6ee1").toString();
                        }
                        else {
                            ++this.potionCounts[probeSprite.kind - 1];
                            this.messagePanel.options[1] = new StringBuffer().append("\u5f97\u5230").append(GameScreen.potionNames[probeSprite.kind - 1]).toString();
                            probeSprite.flagged = true;
                            this.playShortSound(12);
                        }
                        this.messagePanel.beginChoice(0);
                    }
                }
                break;
            }
            case 7: {
                // Facing 0 and 2 wrap menuIndex across 0 to 5. Confirm runs the row: 0 starts a
                // new game, 1 opens the load menu, 2 toggles sound, 3 and 4 open the two info
                // pages, and 5 exits.
                switch (this.keyInput.facing) {
                    case 0: {
                        if (this.menuIndex > 0) {
                            --this.menuIndex;
                            break;
                        }
                        this.menuIndex = 5;
                        break;
                    }
                    case 2: {
                        if (this.menuIndex < 5) {
                            ++this.menuIndex;
                            break;
                        }
                        this.menuIndex = 0;
                        break;
                    }
                    case 5: {
                        switch (this.menuIndex) {
                            case 1: {
                                this.itemMenu.setMenu(3);
                                this.setState(8);
                                break;
                            }
                            case 2: {
                                this.toggleSound();
                                break;
                            }
                            case 3: {
                                (this.infoScreen = new InfoScreen()).init(0);
                                this.setState(9);
                                break;
                            }
                            case 4: {
                                (this.infoScreen = new InfoScreen()).init(1);
                                this.setState(9);
                                break;
                            }
                            case 5: {
                                this.exitGame();
                                break;
                            }
                            case 0: {
                                this.startNewGame();
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 8: {
                // Back walks up the menu tree: menu 8 to 7 to 2, 6 to 5 to 2, 4 to 1, and menus 1
                // and 2 leave for previousState. Menu 3 returns to the title when opened from it
                // and to menu 1 otherwise; menu 9 closes through dialog 124.
                if (this.keyInput.facing == 6) {
                    switch (this.itemMenu.menuType) {
                        case 8: {
                            this.itemMenu.setMenu(7);
                            break;
                        }
                        case 7: {
                            this.itemMenu.setMenu(2);
                            break;
                        }
                        case 6: {
                            this.itemMenu.setMenu(5);
                            break;
                        }
                        case 5: {
                            this.itemMenu.setMenu(2);
                            break;
                        }
                        case 4: {
                            this.itemMenu.setMenu(1);
                            break;
                        }
                        case 1:
                        case 2: {
                            this.setState(this.previousState);
                            break;
                        }
                        case 3: {
                            if (this.previousState == 7) {
                                this.setState(7);
                                break;
                            }
                            this.itemMenu.setMenu(1);
                            break;
                        }
                        case 9: {
                            this.messagePanel.showDialog(124);
                            this.setState(5);
                            this.previousState = 6;
                            break;
                        }
                    }
                    break;
                }
                switch (this.keyInput.facing) {
                    case 0: {
                        this.itemMenu.menu.moveCursorUp();
                        break;
                    }
                    case 2: {
                        this.itemMenu.menu.moveCursorDown();
                        break;
                    }
                    case 5: {
                        switch (this.itemMenu.menuType) {
                            case 9: {
                                // Row 2 declines. Otherwise, the price is charged if gold covers
                                // it, and one random stat rises for every present member: HP and
                                // attack by itemPrice / 10 ± 2, MP and defence by itemPrice / 12 ±
                                // 1. At a price of 150, that is 13 to 17 or 11 to 13.
                                if (this.itemMenu.menu.idx != 2 && this.gold >= this.itemPrice) {
                                    this.gold -= this.itemPrice;
                                    int bonus = 0;
                                    switch (this.randomRange(1, 4)) {
                                        case 1: {
                                            this.messagePanel.options[1] = "\u751f\u547d\u4e0a\u9650";
                                            bonus = this.itemPrice / 10 + this.randomRange(-2, 2);
                                            for (int i = 0; i < 2; ++i) {
                                                if (this.battleScene.units[i].present) {
                                                    this.battleScene.units[i].bonusHp += bonus;
                                                }
                                            }
                                            break;
                                        }
                                        case 2: {
                                            this.messagePanel.options[1] = "\u9b54\u6cd5\u4e0a\u9650";
                                            bonus = this.itemPrice / 12 + this.randomRange(-1, 1);
                                            for (int i = 0; i < 2; ++i) {
                                                if (this.battleScene.units[i].present) {
                                                    this.battleScene.units[i].bonusMp += bonus;
                                                }
                                            }
                                            break;
                                        }
                                        case 3: {
                                            this.messagePanel.options[1] = "\u653b\u51fb\u529b";
                                            bonus = this.itemPrice / 10 + this.randomRange(-2, 2);
                                            for (int i = 0; i < 2; ++i) {
                                                if (this.battleScene.units[i].present) {
                                                    this.battleScene.units[i].bonusAtk += bonus;
                                                }
                                            }
                                            break;
                                        }
                                        case 4: {
                                            this.messagePanel.options[1] = "\u9632\u5fa1\u529b";
                                            bonus = this.itemPrice / 12 + this.randomRange(-1, 1);
                                            for (int i = 0; i < 2; ++i) {
                                                if (this.battleScene.units[i].present) {
                                                    this.battleScene.units[i].bonusDef += bonus;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                    this.messagePanel.options[1] = new StringBuffer().append(this.messagePanel.options[1]).append(" +").append(bonus).toString();
                                    this.messagePanel.options[0] = null;
                                    this.messagePanel.options[2] = null;
                                    this.messagePanel.beginChoice(7);
                                }
                                else {
                                    this.messagePanel.showDialog(124);
                                }
                                this.setState(5);
                                this.previousState = 6;
                                break;
                            }
                            case 8: {
                                // Rows in menu 8 match members 0 and 1; a disabled row does
                                // nothing.
                                if (this.itemMenu.menu.itemEnabled[this.itemMenu.menu.idx - 1]) {
                                    this.itemMenu.selectedIndex = this.itemMenu.menu.idx - 1;
                                    final int hp = this.battleScene.units[this.itemMenu.selectedIndex].hp;
                                    final int mp = this.battleScene.units[this.itemMenu.selectedIndex].mp;
                                    // chosenPotion is the 1-based potion picked in menu 7, and
                                    // selectedIndex is the member. HP and MP are read before
                                    // applyItem so the popup can show the change: popup kind 1 for
                                    // potions 1 and 3, 2 for potion 2, and 3 for potion 5.
                                    this.battleScene.units[this.itemMenu.selectedIndex].applyItem(this.itemMenu.chosenPotion);
                                    --this.potionCounts[this.itemMenu.chosenPotion - 1];
                                    // The menu closes to the state it was opened from before the
                                    // map popup fields are set; popupAge 0 restarts the popup.
                                    this.setState(this.previousState);
                                    switch (this.itemMenu.chosenPotion) {
                                        case 1:
                                        case 3: {
                                            this.mapScene.popupKind = 1;
                                            this.mapScene.popupValue = this.battleScene.units[this.itemMenu.selectedIndex].hp - hp;
                                            break;
                                        }
                                        case 2: {
                                            this.mapScene.popupKind = 2;
                                            this.mapScene.popupValue = this.battleScene.units[this.itemMenu.selectedIndex].mp - mp;
                                            break;
                                        }
                                        case 5: {
                                            this.mapScene.popupKind = 3;
                                            this.mapScene.popupValue = this.battleScene.units[this.itemMenu.selectedIndex].hp - hp;
                                            break;
                                        }
                                    }
                                    this.mapScene.popupAge = 0;
                                    break;
                                }
                                break;
                            }
                            case 7: {
                                // The potion is stored by its 1-based row, then menu 8 picks who
                                // receives it.
                                if (this.itemMenu.menu.itemEnabled[this.itemMenu.menu.idx - 1]) {
                                    this.itemMenu.chosenPotion = this.itemMenu.menu.idx;
                                    this.itemMenu.setMenu(8);
                                    break;
                                }
                                break;
                            }
                            case 5: {
                                // The chosen member is the row minus one; menu 6 opens for that
                                // member.
                                if (this.itemMenu.menu.itemEnabled[this.itemMenu.menu.idx - 1]) {
                                    this.itemMenu.selectedIndex = this.itemMenu.menu.idx - 1;
                                    this.itemMenu.setMenu(6);
                                    break;
                                }
                                break;
                            }
                            case 4: {
                                // Saves to the chosen slot, then calls setMenu(4) again after
                                // saveSlotLabels and saveSlotUsed have been updated.
                                this.saveGame(this.itemMenu.menu.idx);
                                this.itemMenu.setMenu(4);
                                break;
                            }
                            case 3: {
                                // A slot is loaded only if its row is enabled; deserializeState
                                // then switches to the map.
                                if (this.itemMenu.menu.itemEnabled[this.itemMenu.menu.idx - 1]) {
                                    this.loadGame(this.itemMenu.menu.idx);
                                    break;
                                }
                                break;
                            }
                            case 1: {
                                // Rows of menu 1: 1 resumes the previous state, 2 opens the save
                                // menu when enabled, 3 the load menu, 4 toggles sound and relabels
                                // its own row, 5 leaves for the title.
                                switch (this.itemMenu.menu.idx) {
                                    case 1: {
                                        this.setState(this.previousState);
                                        break;
                                    }
                                    case 2: {
                                        if (this.itemMenu.menu.itemEnabled[this.itemMenu.menu.idx - 1]) {
                                            this.itemMenu.setMenu(4);
                                        }
                                        break;
                                    }
                                    case 3: {
                                        this.itemMenu.setMenu(3);
                                        break;
                                    }
                                    case 4: {
                                        this.toggleSound();
                                        if (this.soundOn) {
                                            this.itemMenu.menu.items[3] = "\u97f3\u6548 \u5f00";
                                            break;
                                        }
                                        this.itemMenu.menu.items[3] = "\u97f3\u6548 \u5173 ";
                                        break;
                                    }
                                    case 5: {
                                        // Row 5 first writes slot 3 when the menu was opened from
                                        // the map, then goes to the title screen.
                                        if (this.previousState == 6) {
                                            this.saveGame(3);
                                        }
                                        this.setState(7);
                                        break;
                                    }
                                }
                                break;
                            }
                            case 2: {
                                // Rows of menu 2: 1 opens menu 5, and 2 opens the potion menu 7
                                // when enabled.
                                switch (this.itemMenu.menu.idx) {
                                    case 1: {
                                        this.itemMenu.setMenu(5);
                                        break;
                                    }
                                    case 2: {
                                        if (this.itemMenu.menu.itemEnabled[this.itemMenu.menu.idx - 1]) {
                                            this.itemMenu.setMenu(7);
                                            break;
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 9: {
                // Back returns to the title and drops the info screen; facing 0 and 2 scroll it.
                if (this.keyInput.facing == 6) {
                    this.setState(7);
                    this.infoScreen = null;
                    break;
                }
                switch (this.keyInput.facing) {
                    case 0: {
                        this.infoScreen.scroll(0);
                        break;
                    }
                    case 2: {
                        this.infoScreen.scroll(2);
                        break;
                    }
                }
                break;
            }
        }
        // On the map, held direction keys stay pressed until released
        if (this.screenState != 6 || (this.keyInput.facing != 0 && this.keyInput.facing != 2 && this.keyInput.facing != 3 && this.keyInput.facing != 1)) {
            this.keyInput.reset();
        }
    }

    /**
     * Writes the whole game in a fixed order: gold, Sprites.variant, Sprites.bonusFlag, ten potion
     * counts, both units, ten learned flags, then the map. deserializeState reads the same order,
     * so a field added to one must go into the other at the same place. Returns null if writing
     * fails.
     */
    private byte[] serializeState() {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeInt(this.gold);
            dataOutputStream.writeInt(Sprites.variant);
            dataOutputStream.writeInt(Sprites.bonusFlag);
            for (int i = 0; i < 10; ++i) {
                dataOutputStream.writeInt(this.potionCounts[i]);
            }
            for (int j = 0; j < 2; ++j) {
                this.battleScene.units[j].save(dataOutputStream);
            }
            for (int k = 0; k < 10; ++k) {
                dataOutputStream.writeBoolean(this.battleScene.learned[k]);
            }
            this.mapScene.save(dataOutputStream);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
            byteArrayOutputStream.close();
            return byteArray;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the layout written by serializeState into the live objects and then switches to the
     * map. If reading fails part way, the values read so far stay in place and the state is not
     * switched.
     */
    private void deserializeState(final byte[] data) {
        try {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            this.gold = dataInputStream.readInt();
            Sprites.variant = dataInputStream.readInt();
            Sprites.bonusFlag = dataInputStream.readInt();
            for (int i = 0; i < 10; ++i) {
                this.potionCounts[i] = dataInputStream.readInt();
            }
            for (int j = 0; j < 2; ++j) {
                // Each unit is given its kind, 1 or 2, before loading, as startNewGame does.
                this.battleScene.units[j].setKind(j + 1);
                this.battleScene.units[j].load(dataInputStream);
            }
            for (int k = 0; k < 10; ++k) {
                this.battleScene.learned[k] = dataInputStream.readBoolean();
            }
            this.mapScene.load(dataInputStream);
            this.setState(6);
            dataInputStream.close();
            byteArrayInputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Writes the current game into the slot's record, then rewrites the index in record 1. slot
     * counts from 1: slots 1 and 2 come from the save menu, and slot 3 is written by menu 1 row 5.
     * The store is opened without create, so it must already exist.
     */
    public final void saveGame(final int slot) {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStoreUtil.openRecordStore("records", false);
            final byte[] serializeState = this.serializeState();
            // setRecord needs an existing record ID; the default IDs 2 to 4 were added when the
            // store was first created.
            recordStore.setRecord(this.saveRecordIds[slot - 1], serializeState, 0, serializeState.length);
            this.saveSlotUsed[slot - 1] = true;
            // Only the two player slots get a label with the map name and save time; slot 3 keeps
            // its fixed label. MONTH is zero-based, hence the + 1. mapId is 1-based into mapNames.
            if (slot <= 2) {
                final Calendar instance = Calendar.getInstance();
                // Label format: map name, a space, year-month-day, a space, then hour:minute.
                this.saveSlotLabels[slot - 1] = new StringBuffer().append(GameMap.mapNames[this.mapScene.mapId - 1]).append(" ").append(instance.get(Calendar.YEAR)).append("-").append(instance.get(Calendar.MONTH) + 1).append("-").append(instance.get(Calendar.DAY_OF_MONTH)).append(" ").append(instance.get(Calendar.HOUR_OF_DAY)).append(":").append(instance.get(Calendar.MINUTE)).toString();
            }
            // The index is written after the game data, so a slot is marked used only after its
            // data write has returned.
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (int i = 0; i < 3; ++i) {
                dataOutputStream.writeBoolean(this.saveSlotUsed[i]);
                dataOutputStream.writeInt(this.saveRecordIds[i]);
                dataOutputStream.writeUTF(this.saveSlotLabels[i]);
            }
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
            byteArrayOutputStream.close();
            recordStore.setRecord(1, byteArray, 0, byteArray.length);
            recordStore.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // A failed write still closes the store.
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            }
            catch (Exception ex2) {
            }
        }
    }
    /**
     * Reads the slot's record and closes the store before deserializeState switches the state. Any
     * error is only logged, and the current game keeps running.
     */
    public final void loadGame(final int slot) {
        try {
            final RecordStore openRecordStore = RecordStoreUtil.openRecordStore("records", false);
            final byte[] record = openRecordStore.getRecord(this.saveRecordIds[slot - 1]);
            openRecordStore.closeRecordStore();
            this.deserializeState(record);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops the music and sets stageId to -2; run sees it at its next loop check, leaves the loop
     * and tells the MIDlet to exit.
     */
    public final void exitGame() {
        this.soundPlayer.stop();
        this.mapScene.stageId = -2;
    }
    
    static {
        // Seeded once from the clock when the class loads.
        GameScreen.random = new Random(System.currentTimeMillis());
    }
}
