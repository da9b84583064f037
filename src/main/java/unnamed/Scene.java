/*
 * Runs the game's scripted cutscenes as timelines. setStage picks a numbered script and restarts
 * its clock, tick advances that clock one step per call and fires the actions set for that step,
 * and render draws the frame for the current stage. tick writes fields such as subPhase,
 * showOverlay, fadeAlpha, colorSelect, the waypoint list and the effect positions, and render
 * reads them to decide what to show. Scripts move sprites and the camera through game.mapScene,
 * open dialogs through game.messagePanel, and hand control back with setState, openMainMenu or
 * selectChapter. setStage must run before tick or render, because stages 3 and 10 allocate the
 * arrays their rendering reads.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Scene {

    /**
     * Script number chosen by setStage; tick and render both switch on it. A number with no case,
     * such as 5 or 0, does nothing beyond the counter reset in setStage.
     */
    private int stage;
    private GameScreen game;
    /**
     * Counts calls within one step; time advances when it reaches 1, and it then goes back to 0.
     */
    private int subCounter;
    /**
     * Steps since the last setStage. Each script tests it in a chain of if-branches, so the order
     * of those branches decides what runs at steps that match no exact value.
     */
    private int time;
    /**
     * Set only by stage 3, on odd steps 1 to 5; render then shifts the whole map by 6 pixels.
     */
    private boolean shakeScreen;
    /**
     * Parallel to actors: render case 3 draws actors[i] only while actorVisible[i] is true. Both
     * arrays stay null until setStage(3) builds them.
     */
    private boolean[] actorVisible;
    private MapActor[] actors;
    /**
     * Fixed map sprites fetched from mapScene by id (5, 9 and 7). Scripts fetch them again after a
     * map change instead of keeping the old reference.
     */
    private MapActor waitress;
    private MapActor companion;
    private MapActor herald;
    /**
     * Chooses which picture render draws inside a stage, such as the icon screen, the map or a
     * plain white screen.
     */
    private int subPhase;
    /**
     * Number of LINE_DATA triplets drawLines shows; it runs from 0 to 6 during a reveal.
     */
    private int iconsShown;
    private boolean showOverlay;
    /**
     * Read only by render case 11: 0 gives a black overlay, any other value a white one.
     */
    private int colorSelect;
    /**
     * Overlay alpha, stepped by 30. Eight steps up from 0 reach 240, and eight steps down from 255
     * reach 15.
     */
    private int fadeAlpha;
    /**
     * How many (x, y) tile pairs from wpData drawWaypoints shows. wpData holds four ints, so the
     * scripts use at most 2.
     */
    private int wpCount;
    /**
     * Built by setStage(10). Entries 0 and 1 are drawn at (effectX, effectY), and entry 2 is drawn
     * 8 pixels to the left.
     */
    private boolean[] effectVisible;
    /**
     * Screen-pixel anchor that the effect's moves are measured from; tick rebases it when the
     * curve ends.
     */
    private int effectBaseX;
    private int effectBaseY;
    private int effectX;
    private int effectY;
    /**
     * Index into the curve: effectStep n puts the effect 8n right and n squared down from the
     * anchor.
     */
    private int effectStep;
    private int[] wpData;
    // Triplets of (icon, x, y) revealed one by one in the intro sequence
    private static final int[] LINE_DATA = {3, 44, 111, 2, 91, 39, 1, 45, 63, 2, 82, 144, 3, 140, 70, 1, 135, 103};

    /**
     * Starts at stage 0, which tick and render ignore, and leaves the per-stage arrays null.
     * wpData has room for two tile pairs.
     */
    public Scene(GameScreen gs) {
        this.stage = 0;
        this.actors = null;
        this.actorVisible = null;
        this.effectVisible = null;
        this.game = gs;
        this.wpData = new int[4];
    }

    /**
     * Switches to script s and restarts its clock at 0, so the next tick runs step 1. Each case
     * sets the fields and sprite positions its script expects at the start; fields a case leaves
     * alone keep their values from the previous script. tick also calls this while it runs (stage
     * 8 chains into 9) and breaks right after, so the rest of that tick does not see the new
     * stage.
     */
    public final void setStage(int s) {
        this.stage = s;
        this.subCounter = 0;
        this.time = 0;
        switch (s) {
            case 1: {
                this.game.playShortSound(17);
                this.subPhase = 0;
                this.iconsShown = 0;
                this.showOverlay = false;
                break;
            }
            case 2: {
                this.subPhase = 0;
                break;
            }
            case 3: {
                this.shakeScreen = false;
                // A fresh trio of walkers each time stage 3 starts, all hidden until tick turns
                // their flags on at steps 15, 19 and 23.
                this.actors = new MapActor[3];
                this.actorVisible = new boolean[3];
                int i = 0;
                while (i < 3) {
                    this.actors[i] = new MapActor(this.game.mapScene, 2, 4, 1, 6);
                    this.actorVisible[i] = false;
                    ++i;
                }
                // Sprite 5 and sprite 9 are the ones stage 3 turns, walks and parks.
                this.waitress = this.game.mapScene.findFixedSprite(5);
                this.companion = this.game.mapScene.findFixedSprite(9);
                break;
            }
            case 4: {
                this.subPhase = 0;
                this.showOverlay = false;
                // Sets the player's x directly, without place, before the battle picture is shown.
                this.game.mapScene.player.x = 20;
                break;
            }
            case 6: {
                this.companion = this.game.mapScene.findFixedSprite(9);
                break;
            }
            case 7: {
                this.companion = this.game.mapScene.findFixedSprite(9);
                // Puts the companion at tile (30, 10) facing 1 before stage 7 walks it down, and
                // clears the flag on the first enemy.
                this.companion.place(30, 10, (byte)1);
                this.game.mapScene.enemies[0].flagged = false;
                break;
            }
            case 8: {
                this.companion = this.game.mapScene.findFixedSprite(9);
                this.showOverlay = false;
                this.subPhase = 0;
                break;
            }
            case 9: {
                // The player is placed before updateCamera, and the companion two tiles below at
                // (7, 20), ready for the walk in stage 9.
                this.game.mapScene.player.place(7, 18, (byte)2);
                this.game.mapScene.updateCamera();
                this.companion = this.game.mapScene.findFixedSprite(9);
                this.companion.place(7, 20, (byte)0);
                // Hides both waypoints until step 21 fills wpData.
                this.wpCount = 0;
                this.showOverlay = false;
                break;
            }
            case 10: {
                this.game.mapScene.player.place(13, 5, (byte)1);
                this.companion = this.game.mapScene.findFixedSprite(9);
                this.companion.place(17, 5, (byte)3);
                // All three effects start hidden and effectStep is 0, so the curve later begins at
                // the anchor.
                this.effectVisible = new boolean[3];
                for (int i = 0; i < 3; ++i) {
                    this.effectVisible[i] = false;
                }
                this.effectStep = 0;
                break;
            }
            case 11: {
                // Last case in the switch, so no break is needed at its end.
                this.subPhase = 0;
                this.showOverlay = false;
                this.wpCount = 0;
            }
        }
    }

    /**
     * Runs one step of the current script. An exact time match wins, and a range branch such as
     * time <= 13 also catches any earlier step that no branch above it matched, so gaps can still
     * run a range action. A branch that opens a dialog pairs it with setState(5). Every script
     * except 8 ends with setState or openMainMenu; stage 8 chains into stage 9 instead.
     */
    public final void tick() {
        if (++this.subCounter != 1) {
            return;
        }
        this.subCounter = 0;
        ++this.time;
        switch (this.stage) {
            case 1: {
                // Six reveals, four steps apart, one for each triplet in LINE_DATA. drawLines
                // reads iconsShown * 3 entries, so iconsShown must never exceed 6.
                if (this.time == 2 || this.time == 6 || this.time == 10 || this.time == 14 || this.time == 18 || this.time == 22) {
                    ++this.iconsShown;
                    break;
                }
                if (this.time == 25) {
                    // Dialog 118 follows the last reveal, three steps after it.
                    this.game.messagePanel.showDialog(118);
                    this.game.setState(5);
                    break;
                }
                if (this.time == 26) {
                    // Black overlay at alpha 0; steps 27 to 34 raise it to 240.
                    this.fadeAlpha = 0;
                    this.showOverlay = true;
                    break;
                }
                if (this.time >= 27 && this.time <= 34) {
                    this.fadeAlpha += 30;
                    break;
                }
                if (this.time == 35) {
                    // With the screen fully black, loads map 4 with the camera at (13, 4) and sets
                    // subPhase 1, so render shows the map with the yellow marks. Steps 36 to 38
                    // lower the overlay only to 165, and it stays there until step 49.
                    this.subPhase = 1;
                    this.fadeAlpha = 255;
                    this.game.mapScene.showMessage = true;
                    this.game.mapScene.enterMap(4);
                    this.game.mapScene.cameraX = 13;
                    this.game.mapScene.cameraY = 4;
                    break;
                }
                if (this.time >= 36 && this.time <= 38) {
                    this.fadeAlpha -= 30;
                    break;
                }
                if (this.time == 49) {
                    // Full black again while mapScene moves to its stage 90 and the game saves
                    // slot 3; steps 50 to 57 then lower alpha to 15.
                    this.fadeAlpha = 255;
                    this.subPhase = 2;
                    this.game.mapScene.setStage(90);
                    this.game.saveGame(3);
                    break;
                }
                if (this.time >= 50 && this.time <= 57) {
                    this.fadeAlpha -= 30;
                    break;
                }
                if (this.time == 58) {
                    // Overlay off before dialog 121, and the next step hands over with
                    // setState(6).
                    this.showOverlay = false;
                    this.game.mapScene.showMessage = false;
                    this.game.messagePanel.showDialog(121);
                    this.game.setState(5);
                    break;
                }
                if (this.time != 59) break;
                this.game.setState(6);
                break;
            }
            case 2: {
                // Image 16 shows for steps 1 to 29 and image 17 from step 30; step 60 hands over
                // with setState(7).
                if (this.time == 30) {
                    this.subPhase = 1;
                    break;
                }
                if (this.time != 60) break;
                this.game.setState(7);
                break;
            }
            case 3: {
                // Three jolts: shake on at steps 1, 3 and 5 and off at 2, 4 and 6.
                if (this.time == 1 || this.time == 3 || this.time == 5) {
                    this.shakeScreen = true;
                    break;
                }
                if (this.time == 2 || this.time == 4 || this.time == 6) {
                    this.shakeScreen = false;
                    break;
                }
                if (this.time == 10) {
                    // Sprites.variant goes 1 and then 2, and the sound plays with the second
                    // change.
                    Sprites.variant = 1;
                    break;
                }
                if (this.time == 12) {
                    this.game.playShortSound(6);
                    Sprites.variant = 2;
                    break;
                }
                if (this.time == 15) {
                    // First walker appears at 15, steps right three times (16 to 18) and down once
                    // at 19, when the second walker appears.
                    this.actorVisible[0] = true;
                    break;
                }
                if (this.time >= 16 && this.time <= 18) {
                    this.actors[0].moveRight();
                    break;
                }
                if (this.time == 19) {
                    this.actors[0].moveDown();
                    this.actorVisible[1] = true;
                    break;
                }
                if (this.time >= 20 && this.time <= 25) {
                    // Second walker steps down six times (20 to 25); the third walker appears at
                    // 23, midway through.
                    this.actors[1].moveDown();
                    if (this.time != 23) break;
                    this.actorVisible[2] = true;
                    break;
                }
                if (this.time == 26) {
                    // Waitress, player and companion all face direction 3 with overlay 1 for steps
                    // 26 and 27; step 28 clears the overlays.
                    this.waitress.facing = 3;
                    this.waitress.overlay = 1;
                    this.game.mapScene.player.facing = 3;
                    this.game.mapScene.player.overlay = 1;
                    this.companion.facing = 3;
                    this.companion.overlay = 1;
                    break;
                }
                if (this.time == 28) {
                    this.waitress.overlay = 0;
                    this.game.mapScene.player.overlay = 0;
                    this.companion.overlay = 0;
                    break;
                }
                if (this.time >= 30 && this.time <= 35) {
                    // Waitress walks six tiles right (30 to 35) and is moved to (-1, -1), off the
                    // tile grid, at 36.
                    this.waitress.moveRight();
                    break;
                }
                if (this.time == 36) {
                    this.waitress.place(-1, -1, (byte)0);
                    break;
                }
                if (this.time >= 41 && this.time <= 49) {
                    // Second walker steps right nine times, 41 to 49.
                    this.actors[1].moveRight();
                    break;
                }
                if (this.time == 50) {
                    // Companion shows overlay 1 for steps 50 and 51.
                    this.companion.overlay = 1;
                    break;
                }
                if (this.time == 52) {
                    this.companion.overlay = 0;
                    break;
                }
                if (this.time == 53) {
                    // After dialog 7 the player steps down three times and left four times, and
                    // step 61 starts battle phase 1 with setState(3).
                    this.game.messagePanel.showDialog(7);
                    this.game.setState(5);
                    break;
                }
                if (this.time >= 54 && this.time <= 56) {
                    this.game.mapScene.player.moveDown();
                    break;
                }
                if (this.time >= 57 && this.time <= 60) {
                    this.game.mapScene.player.moveLeft();
                    break;
                }
                if (this.time != 61) break;
                this.game.battleScene.startPhase(1);
                this.game.setState(3);
                break;
            }
            case 4: {
                if (this.time == 3) {
                    // Dialog 10 plays over the battle picture drawn by render in subPhase 0.
                    this.game.messagePanel.showDialog(10);
                    this.game.setState(5);
                    break;
                }
                if (this.time == 5) {
                    this.showOverlay = true;
                    this.fadeAlpha = 0;
                    break;
                }
                // Also runs at steps 1, 2 and 4, before the overlay is on. The reset to 0 at step
                // 5 discards those increments, leaving the eight steps 6 to 13 that end at 240.
                if (this.time <= 13) {
                    this.fadeAlpha += 30;
                    break;
                }
                if (this.time == 14) {
                    // Overlay off and subPhase 1 gives a plain white screen behind the choice at
                    // step 15.
                    this.showOverlay = false;
                    this.subPhase = 1;
                    break;
                }
                if (this.time == 15) {
                    // Only the middle option gets text; the other two are cleared before
                    // beginChoice(6).
                    this.game.messagePanel.options[0] = null;
                    this.game.messagePanel.options[1] = "\u4e00\u5e74\u4e4b\u540e";
                    this.game.messagePanel.options[2] = null;
                    this.game.messagePanel.beginChoice(6);
                    this.game.setState(5);
                    break;
                }
                if (this.time == 16) {
                    // Full white overlay while mapScene switches to its stage 50, and subPhase 2
                    // draws the map underneath; steps 17 to 24 lower alpha to 15.
                    this.showOverlay = true;
                    this.fadeAlpha = 255;
                    this.subPhase = 2;
                    this.game.mapScene.setStage(50);
                    break;
                }
                if (this.time <= 24) {
                    this.fadeAlpha -= 30;
                    break;
                }
                if (this.time == 25) {
                    this.game.messagePanel.showDialog(11);
                    this.game.setState(5);
                    break;
                }
                if (this.time != 26) break;
                // After dialog 11, returns to the main menu and saves slot 3.
                this.game.openMainMenu();
                this.game.saveGame(3);
                break;
            }
            case 6: {
                if (this.time == 1) {
                    this.game.messagePanel.showDialog(17);
                    this.game.setState(5);
                    break;
                }
                // Steps 2 to 6 walk the companion five tiles left, then steps 7 to 18 twelve tiles
                // down.
                if (this.time <= 6) {
                    this.companion.moveLeft();
                    break;
                }
                if (this.time <= 18) {
                    this.companion.moveDown();
                    break;
                }
                if (this.time == 19) {
                    // Companion moved off the grid to (-1, -1) before dialog 19.
                    this.companion.place(-1, -1, (byte)0);
                    this.game.messagePanel.showDialog(19);
                    this.game.setState(5);
                    break;
                }
                if (this.time != 20) break;
                // Last step: enables trigger 1, returns to the menu and sets mapScene.stageId to
                // 51.
                this.game.mapScene.triggers[1].active = true;
                this.game.openMainMenu();
                this.game.mapScene.stageId = 51;
                break;
            }
            case 7: {
                if (this.time >= 1 && this.time <= 13) {
                    // Companion walks thirteen tiles down, then is placed at (14, 10) for dialog
                    // 20.
                    this.companion.moveDown();
                    break;
                }
                if (this.time == 14) {
                    this.game.mapScene.showMessage = false;
                    this.companion.place(14, 10, (byte)1);
                    this.game.messagePanel.showDialog(20);
                    this.game.setState(5);
                    break;
                }
                if (this.time != 15) break;
                // Returns to the menu and sets mapScene.stageId to 52.
                this.game.openMainMenu();
                this.game.mapScene.stageId = 52;
                break;
            }
            case 8: {
                if (this.time == 1) {
                    this.game.messagePanel.showDialog(28);
                    this.game.setState(5);
                    // previousState is written after setState(5), so 6 is the value left in it
                    // whatever setState stored.
                    this.game.previousState = 6;
                    break;
                }
                if (this.time == 3) {
                    this.game.messagePanel.showDialog(21);
                    this.game.setState(5);
                    this.game.previousState = 6;
                    break;
                }
                if (this.time == 4) {
                    // Fetches the companion again and starts a white overlay at alpha 0.
                    this.companion = this.game.mapScene.findFixedSprite(9);
                    this.fadeAlpha = 0;
                    this.showOverlay = true;
                    break;
                }
                // Reached at steps 2, 5, 6 and 7, since 1, 3 and 4 match above, so the companion
                // steps up four times.
                if (this.time <= 7) {
                    this.companion.moveUp();
                    break;
                }
                if (this.time <= 15) {
                    // Steps 8 to 15 walk both right together while the white overlay rises to 240.
                    this.game.mapScene.player.moveRight();
                    this.companion.moveRight();
                    this.fadeAlpha += 30;
                    break;
                }
                if (this.time == 16) {
                    // Overlay off and subPhase 1 gives a plain white screen for dialog 30.
                    this.showOverlay = false;
                    this.subPhase = 1;
                    break;
                }
                if (this.time == 17) {
                    this.game.messagePanel.showDialog(30);
                    this.game.setState(5);
                    break;
                }
                if (this.time == 19) {
                    // Under a full overlay, loads map 1, places the player at (7, 23) and the
                    // companion two tiles below it, and returns render to the map with subPhase 0.
                    this.fadeAlpha = 255;
                    this.showOverlay = true;
                    this.game.mapScene.enterMap(1);
                    this.game.mapScene.player.place(7, 23, (byte)0);
                    this.game.mapScene.updateCamera();
                    this.companion = this.game.mapScene.findFixedSprite(9);
                    this.companion.place(7, 25, (byte)0);
                    this.subPhase = 0;
                    break;
                }
                if (this.time <= 29) {
                    // Runs at 18, taking alpha from 240 to 210 while the overlay is off, and at 20
                    // to 29. From 255 the ninth step at 28 would give -15, so the clamp holds
                    // alpha at 0 for the last two steps.
                    this.game.mapScene.player.moveUp();
                    this.companion.moveUp();
                    this.fadeAlpha -= 30;
                    if (this.fadeAlpha >= 0) break;
                    this.fadeAlpha = 0;
                    break;
                }
                if (this.time != 30) break;
                // Ends by chaining into stage 9, which resets time to 0 and places the player and
                // companion again.
                this.showOverlay = false;
                this.game.mapScene.player.moveDown();
                this.setStage(9);
                break;
            }
            case 9: {
                if (this.time == 1) {
                    // Turns off the map's message display before dialog 48; previousState is then
                    // forced to 6 as in stage 8.
                    this.game.mapScene.showMessage = false;
                    this.game.messagePanel.showDialog(48);
                    this.game.setState(5);
                    this.game.previousState = 6;
                    break;
                }
                if (this.time <= 14) {
                    // Steps 2 to 14 walk the companion thirteen tiles down before it is moved off
                    // the grid at 15.
                    this.companion.moveDown();
                    break;
                }
                if (this.time == 15) {
                    this.companion.place(-1, -1, (byte)0);
                    break;
                }
                if (this.time <= 18) {
                    // Player steps left at 16 to 18 and up at 19.
                    this.game.mapScene.player.moveLeft();
                    break;
                }
                if (this.time == 19) {
                    this.game.mapScene.player.moveUp();
                    break;
                }
                if (this.time == 21) {
                    // Waypoints at tiles (6, 16) and (7, 16): the first shows at step 21, both at
                    // step 22.
                    this.wpData[0] = 6;
                    this.wpData[1] = 16;
                    this.wpData[2] = 7;
                    this.wpData[3] = 16;
                    this.wpCount = 1;
                    break;
                }
                if (this.time == 22) {
                    this.wpCount = 2;
                    break;
                }
                if (this.time == 23) {
                    this.game.mapScene.player.moveDown();
                    this.game.messagePanel.showDialog(54);
                    this.game.setState(5);
                    break;
                }
                if (this.time == 24) {
                    this.showOverlay = true;
                    this.fadeAlpha = 0;
                    break;
                }
                // Also runs at step 20, before the overlay is on. Step 24 resets alpha to 0, so
                // steps 25 to 32 end at 240.
                if (this.time <= 32) {
                    this.fadeAlpha += 30;
                    break;
                }
                if (this.time == 33) {
                    // Under full black, the player goes back to (7, 18) and the waypoints are
                    // hidden; steps 34 to 40 then lower alpha seven times, to 45.
                    this.fadeAlpha = 255;
                    this.game.mapScene.player.place(7, 18, (byte)2);
                    this.wpCount = 0;
                    break;
                }
                if (this.time <= 40) {
                    this.fadeAlpha -= 30;
                    break;
                }
                if (this.time == 41) {
                    // Choice screen with only the middle option set, as in stage 4.
                    this.game.messagePanel.options[0] = null;
                    this.game.messagePanel.options[1] = "\u7b2c\u4e8c\u5929\u6e05\u6668";
                    this.game.messagePanel.options[2] = null;
                    this.game.messagePanel.beginChoice(6);
                    this.game.setState(5);
                    break;
                }
                if (this.time == 42) {
                    this.fadeAlpha = 0;
                    this.showOverlay = false;
                    this.game.messagePanel.showDialog(56);
                    this.game.setState(5);
                    break;
                }
                if (this.time == 43) {
                    // Companion re-enters at (7, 25) and walks up ten tiles, steps 44 to 53.
                    this.companion.place(7, 25, (byte)2);
                    break;
                }
                if (this.time <= 53) {
                    this.companion.moveUp();
                    break;
                }
                if (this.time == 54) {
                    this.game.messagePanel.showDialog(57);
                    this.game.setState(5);
                    break;
                }
                if (this.time != 55) break;
                // Ends by enabling trigger 2, returning to the menu, setting stageId 60 and saving
                // slot 3.
                this.companion.place(-1, -1, (byte)0);
                this.game.mapScene.triggers[2].active = true;
                this.game.openMainMenu();
                this.game.mapScene.stageId = 60;
                this.game.saveGame(3);
                break;
            }
            case 10: {
                if (this.time == 1) {
                    this.game.messagePanel.showDialog(69);
                    this.game.setState(5);
                    break;
                }
                if (this.time == 2) {
                    // Black fade: steps 3 to 10 raise alpha to 240.
                    this.showOverlay = true;
                    this.fadeAlpha = 0;
                    break;
                }
                if (this.time <= 10) {
                    this.fadeAlpha += 30;
                    break;
                }
                if (this.time == 11) {
                    // Under full black, loads map 8 and places both actors. The effect anchor is
                    // the screen position of tile (4, 5); with the camera at (1, 2) it would be
                    // (48, 48). It is worked out once, so later camera moves do not shift the
                    // effect.
                    this.fadeAlpha = 255;
                    this.game.mapScene.enterMap(8);
                    this.game.mapScene.player.place(5, 8, (byte)3);
                    this.game.mapScene.updateCamera();
                    this.companion = this.game.mapScene.findFixedSprite(9);
                    this.companion.place(3, 8, (byte)1);
                    this.effectVisible[0] = true;
                    this.effectBaseX = (4 - this.game.mapScene.cameraX) * 16;
                    this.effectBaseY = (5 - this.game.mapScene.cameraY) * 16;
                    this.effectX = this.effectBaseX;
                    this.effectY = this.effectBaseY;
                    break;
                }
                // Eight steps down from 255 end at 15, just before the overlay is switched off at
                // time 20.
                if (this.time <= 19) {
                    this.fadeAlpha -= 30;
                    break;
                }
                if (this.time == 20) {
                    this.showOverlay = false;
                    this.game.messagePanel.showDialog(83);
                    this.game.setState(5);
                    break;
                }
                if (this.time == 21) {
                    // Player steps down, is moved off the grid at 22, and the companion walks four
                    // tiles right (23 to 26) and seven up (27 to 33).
                    this.game.mapScene.player.moveDown();
                    break;
                }
                if (this.time == 22) {
                    this.game.mapScene.player.place(-1, -1, (byte)0);
                    break;
                }
                if (this.time <= 26) {
                    this.companion.moveRight();
                    break;
                }
                if (this.time <= 33) {
                    this.companion.moveUp();
                    break;
                }
                // Steps 34 to 37 give effectStep 1 to 4, so x moves by 8, 16, 24 and 32 and y by
                // 1, 4, 9 and 16 from the anchor.
                if (this.time <= 37) {
                    // effect flies right along a falling curve
                    ++this.effectStep;
                    this.effectX = this.effectBaseX + this.effectStep * 8;
                    this.effectY = this.effectBaseY + this.effectStep * this.effectStep;
                    break;
                }
                if (this.time == 38) {
                    // The landing point becomes the new anchor.
                    this.effectBaseX = this.effectX;
                    this.effectBaseY = this.effectY;
                    break;
                }
                if (this.time == 39) {
                    // Steps 39 to 44 bounce the effect by 8, 4 and then 2 pixels, each up and then
                    // back down, so effectY ends where the curve landed.
                    this.effectY -= 8;
                    break;
                }
                if (this.time == 40) {
                    this.effectY += 8;
                    break;
                }
                if (this.time == 41) {
                    this.effectY -= 4;
                    break;
                }
                if (this.time == 42) {
                    this.effectY += 4;
                    break;
                }
                if (this.time == 43) {
                    this.effectY -= 2;
                    break;
                }
                if (this.time == 44) {
                    this.effectY += 2;
                    break;
                }
                if (this.time == 45) {
                    // Effect 0 is replaced by effect 1 at the same spot, and effect 2 joins it one
                    // step later.
                    this.effectVisible[0] = false;
                    this.effectVisible[1] = true;
                    break;
                }
                if (this.time == 46) {
                    this.effectVisible[2] = true;
                    break;
                }
                if (this.time == 47) {
                    this.companion.moveDown();
                    break;
                }
                if (this.time == 48) {
                    // Companion shows overlay 1 from step 48 to 50; step 51 clears it and hides
                    // effect 2.
                    this.companion.overlay = 1;
                    break;
                }
                if (this.time == 51) {
                    this.companion.overlay = 0;
                    this.effectVisible[2] = false;
                    break;
                }
                if (this.time == 52) {
                    this.game.messagePanel.showDialog(85);
                    this.game.setState(5);
                    break;
                }
                if (this.time == 54) {
                    this.game.messagePanel.showDialog(113);
                    this.game.setState(5);
                    break;
                }
                if (this.time == 56) {
                    this.game.messagePanel.showDialog(86);
                    this.game.setState(5);
                    break;
                }
                if (this.time == 58) {
                    // Player comes back at (4, 8) facing 0.
                    this.game.mapScene.player.place(4, 8, (byte)0);
                    break;
                }
                // Catches every step up to 60 not matched above, including 49, 50, 53, 55 and 57
                // while the player is still at (-1, -1). The place at 58 sets the position again
                // before the last two steps.
                if (this.time <= 60) {
                    this.game.mapScene.player.moveUp();
                    break;
                }
                if (this.time == 61) {
                    this.game.messagePanel.showDialog(87);
                    this.game.setState(5);
                    break;
                }
                if (this.time <= 67) {
                    // Companion walks down from 62 to 67 and is moved off the grid at 68; the
                    // player then steps down at 69 to 71.
                    this.companion.moveDown();
                    break;
                }
                if (this.time == 68) {
                    this.companion.place(-1, -1, (byte)0);
                    break;
                }
                if (this.time <= 71) {
                    this.game.mapScene.player.moveDown();
                    break;
                }
                if (this.time == 73) {
                    this.game.mapScene.enterMap(1);
                    this.game.mapScene.player.place(3, 3, (byte)2);
                    this.game.mapScene.updateCamera();
                    // Looked up again after enterMap and updateCamera, rather than reusing the
                    // reference taken before the map change.
                    this.companion = this.game.mapScene.findFixedSprite(9);
                    this.companion.place(7, 4, (byte)2);
                    break;
                }
                // Also runs at step 72, before the map change. From 74 to 93 the companion walks
                // twenty tiles down from (7, 4).
                if (this.time <= 93) {
                    this.companion.moveDown();
                    break;
                }
                if (this.time == 94) {
                    this.companion.place(-1, -1, (byte)0);
                    this.game.messagePanel.showDialog(94);
                    this.game.setState(5);
                    break;
                }
                if (this.time == 96) {
                    this.game.messagePanel.showDialog(95);
                    this.game.setState(5);
                    break;
                }
                if (this.time != 97) break;
                // Ends by marking battle unit 1 not present, enabling trigger 0, returning to the
                // menu, setting stageId 80 and saving slot 3.
                this.game.battleScene.units[1].present = false;
                this.game.mapScene.triggers[0].active = true;
                this.game.openMainMenu();
                this.game.mapScene.stageId = 80;
                this.game.saveGame(3);
                break;
            }
            case 11: {
                if (this.time == 1) {
                    this.game.messagePanel.showDialog(100);
                    this.game.setState(5);
                    break;
                }
                if (this.time == 2) {
                    // colorSelect 1 makes this fade white; steps 3 to 10 raise it to 240.
                    this.colorSelect = 1;
                    this.showOverlay = true;
                    this.fadeAlpha = 0;
                    break;
                }
                if (this.time <= 10) {
                    this.fadeAlpha += 30;
                    break;
                }
                if (this.time == 11) {
                    // Under full white, loads map 1, places the player and shows both waypoints
                    // from stage 9, and fetches sprite 7 for the herald walk.
                    this.fadeAlpha = 255;
                    this.game.mapScene.enterMap(1);
                    this.game.mapScene.player.place(7, 18, (byte)2);
                    this.game.mapScene.updateCamera();
                    this.wpData[0] = 6;
                    this.wpData[1] = 16;
                    this.wpData[2] = 7;
                    this.wpData[3] = 16;
                    this.wpCount = 2;
                    this.herald = this.game.mapScene.findFixedSprite(7);
                    break;
                }
                if (this.time <= 19) {
                    this.fadeAlpha -= 30;
                    break;
                }
                if (this.time == 20) {
                    this.fadeAlpha = 0;
                    this.showOverlay = false;
                    this.game.messagePanel.showDialog(114);
                    this.game.setState(5);
                    break;
                }
                if (this.time == 21) {
                    // Herald enters at (7, 25), walks up ten tiles (22 to 31), speaks at 32, walks
                    // back down ten tiles (33 to 42) and is moved off the grid at 43.
                    this.herald.place(7, 25, (byte)0);
                    break;
                }
                if (this.time <= 31) {
                    this.herald.moveUp();
                    break;
                }
                if (this.time == 32) {
                    this.game.messagePanel.showDialog(101);
                    this.game.setState(5);
                    break;
                }
                if (this.time <= 42) {
                    this.herald.moveDown();
                    break;
                }
                if (this.time == 43) {
                    this.herald.place(-1, -1, (byte)0);
                    break;
                }
                if (this.time <= 60) {
                    // Player walks up seventeen tiles (44 to 60) and down ten (61 to 70).
                    this.game.mapScene.player.moveUp();
                    break;
                }
                if (this.time <= 70) {
                    this.game.mapScene.player.moveDown();
                    break;
                }
                if (this.time == 72) {
                    this.game.messagePanel.showDialog(115);
                    this.game.setState(5);
                    break;
                }
                if (this.time == 73) {
                    // colorSelect 0 switches the next fade to black.
                    this.colorSelect = 0;
                    this.showOverlay = true;
                    this.fadeAlpha = 0;
                    break;
                }
                // Also reached at step 71, while the overlay is off. Step 73 resets alpha, so
                // steps 74 to 81 end at 240.
                if (this.time <= 81) {
                    this.fadeAlpha += 30;
                    break;
                }
                if (this.time == 82) {
                    // Overlay off and subPhase 1 replays the icon reveal of stage 1: iconsShown
                    // restarts at 0 and reaches 6 by step 106.
                    this.showOverlay = false;
                    this.iconsShown = 0;
                    this.subPhase = 1;
                    this.game.playShortSound(17);
                    break;
                }
                if (this.time == 86 || this.time == 90 || this.time == 94 || this.time == 98 || this.time == 102 || this.time == 106) {
                    ++this.iconsShown;
                    break;
                }
                if (this.time == 110) {
                    this.game.messagePanel.showDialog(116);
                    this.game.setState(5);
                    break;
                }
                if (this.time == 111) {
                    this.fadeAlpha = 0;
                    this.colorSelect = 0;
                    this.showOverlay = true;
                    break;
                }
                // Also reached at gap steps such as 83 to 85 and 107 to 109, with the overlay off.
                // The reset at 111 makes steps 112 to 119 end at 240.
                if (this.time <= 119) {
                    this.fadeAlpha += 30;
                    break;
                }
                if (this.time == 120) {
                    // Under full black, sets Sprites.bonusFlag, places sprites 1 to 5 around tile
                    // (10, 19), fixes the camera at (5, 12), moves the player off the grid and
                    // moves the second waypoint to (5, 18).
                    this.fadeAlpha = 255;
                    this.subPhase = 2;
                    Sprites.bonusFlag = 1;
                    this.game.mapScene.findFixedSprite(1).place(10, 20, (byte)2);
                    this.game.mapScene.findFixedSprite(2).place(9, 19, (byte)2);
                    this.game.mapScene.findFixedSprite(3).place(11, 19, (byte)2);
                    this.game.mapScene.findFixedSprite(4).place(12, 19, (byte)2);
                    // Sprite 5 is placed at (10, 18) and then takes one step right and one down.
                    MapActor v4 = this.game.mapScene.findFixedSprite(5);
                    v4.place(10, 18, (byte)2);
                    v4.moveRight();
                    v4.moveDown();
                    this.companion = this.game.mapScene.findFixedSprite(9);
                    this.game.mapScene.cameraX = 5;
                    this.game.mapScene.cameraY = 12;
                    this.game.mapScene.player.place(-1, -1, (byte)0);
                    this.wpData[2] = 5;
                    this.wpData[3] = 18;
                    break;
                }
                // Only step 121 reaches here, one step down to 225; step 122 turns the overlay
                // off.
                if (this.time <= 121) {
                    this.fadeAlpha -= 30;
                    break;
                }
                if (this.time == 122) {
                    this.showOverlay = false;
                    // Companion enters at (7, 25), walks up seven tiles (123 to 129) and one right
                    // at 130.
                    this.companion.place(7, 25, (byte)0);
                    break;
                }
                if (this.time <= 129) {
                    this.companion.moveUp();
                    break;
                }
                if (this.time == 130) {
                    this.companion.moveRight();
                    break;
                }
                if (this.time == 131) {
                    this.game.messagePanel.showDialog(105);
                    this.game.setState(5);
                    break;
                }
                if (this.time == 133) {
                    this.game.messagePanel.showDialog(117);
                    this.game.setState(5);
                    break;
                }
                if (this.time == 135) {
                    this.game.messagePanel.showDialog(106);
                    this.game.setState(5);
                    break;
                }
                if (this.time == 136) {
                    this.fadeAlpha = 0;
                    this.colorSelect = 1;
                    this.showOverlay = true;
                    break;
                }
                // Also reached at steps 132 and 134. The reset at 136 makes steps 137 to 144 end
                // at 240 before the chapter change at 145.
                if (this.time <= 144) {
                    this.fadeAlpha += 30;
                    break;
                }
                if (this.time != 145) break;
                this.game.setState(2);
                this.game.selectChapter(1);
            }
        }
    }

    /**
     * Draws one frame for the current stage from the fields tick left behind, and writes no Scene
     * field. subPhase picks the background of a stage. When showOverlay is set, a full-screen fill
     * at fadeAlpha goes on top, black or white depending on the stage; stage 11 picks the colour
     * by colorSelect. The 176 by 208 fills match the overlay size in drawFadeOverlay.
     */
    public final void render(Graphics g) {
        switch (this.stage) {
            case 1: {
                if (this.subPhase == 0) {
                    this.drawLines(g);
                } else if (this.subPhase == 1) {
                    this.game.mapScene.render(g);
                    g.setColor(255, 255, 50);
                    // Tile (14, 8) in screen pixels plus offsets of 6 and 22; with the camera at
                    // (13, 4) set at step 35, the first mark starts at (22, 86).
                    int x = (14 - this.game.mapScene.cameraX) * 16 + 6;
                    int y = (8 - this.game.mapScene.cameraY) * 16 + 22;
                    int i = 0;
                    // Four marks, each four 2x2 dots over a short line. x steps by 14, plus
                    // another 24 after the second mark, so starting from 22 the marks sit at 22,
                    // 36, 74 and 88.
                    while (i < 4) {
                        g.fillRect(x, y, 2, 2);
                        g.fillRect(x + 3, y, 2, 2);
                        g.fillRect(x, y + 3, 2, 2);
                        g.fillRect(x + 3, y + 3, 2, 2);
                        g.drawLine(x, y + 6, x + 4, y + 6);
                        x += 14;
                        if (i == 1) {
                            x += 24;
                        }
                        ++i;
                    }
                } else if (this.subPhase == 2) {
                    this.game.mapScene.render(g);
                }
                if (!this.showOverlay) break;
                this.drawFadeOverlay(g, this.fadeAlpha, 0, 0, 0);
                break;
            }
            case 2: {
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, 176, 208);
                Image img = this.subPhase == 0 ? Sprites.images[16] : Sprites.images[17];
                // Anchor 3 is HCENTER plus VCENTER, so the image is centred on (88, 104), the
                // middle of the 176 by 208 area.
                g.drawImage(img, 88, 104, 3);
                break;
            }
            case 3: {
                // translate adds to the current offset, so the offset is undone first; otherwise
                // each shaking frame would add another 6 pixels. The black fill shows in the strip
                // the shifted map leaves bare.
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, 208);
                if (this.shakeScreen) {
                    g.translate(6, 6);
                }
                this.game.mapScene.render(g);
                int i = 0;
                while (i < 3) {
                    if (this.actorVisible[i]) {
                        this.actors[i].draw(g);
                    }
                    ++i;
                }
                break;
            }
            case 4: {
                if (this.subPhase == 0) {
                    // Battle picture under the white fade of stage 4, then a white screen, then
                    // the map.
                    this.game.battleScene.paint(g);
                } else if (this.subPhase == 1) {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, 176, 208);
                } else {
                    this.game.mapScene.render(g);
                }
                if (!this.showOverlay) break;
                this.drawFadeOverlay(g, this.fadeAlpha, 255, 255, 255);
                break;
            }
            case 6: 
            case 7: {
                this.game.mapScene.render(g);
                break;
            }
            case 8: {
                // subPhase 0 draws the map with an optional white overlay, 1 draws a plain white
                // screen, and any other value draws nothing.
                if (this.subPhase == 0) {
                    this.game.mapScene.render(g);
                    if (!this.showOverlay) break;
                    this.drawFadeOverlay(g, this.fadeAlpha, 255, 255, 255);
                    break;
                }
                if (this.subPhase != 1) break;
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, 176, 208);
                break;
            }
            case 9: {
                this.game.mapScene.render(g);
                // Waypoints go over the map but under the black overlay.
                this.drawWaypoints(g);
                if (!this.showOverlay) break;
                this.drawFadeOverlay(g, this.fadeAlpha, 0, 0, 0);
                break;
            }
            case 10: {
                this.game.mapScene.render(g);
                // Effects show only while mapId is 8. Their coordinates are screen pixels worked
                // out once, at time 11.
                if (this.game.mapScene.mapId == 8) {
                    int i = 0;
                    while (i < 2) {
                        if (this.effectVisible[i]) {
                            Sprites.drawEffect(g, i + 1, this.effectX, this.effectY);
                        }
                        ++i;
                    }
                    // The third effect uses the same point shifted 8 pixels left.
                    if (this.effectVisible[2]) {
                        Sprites.drawEffect(g, 3, this.effectX - 8, this.effectY);
                    }
                }
                if (!this.showOverlay) break;
                this.drawFadeOverlay(g, this.fadeAlpha, 0, 0, 0);
                break;
            }
            case 11: {
                if (this.subPhase == 0) {
                    this.game.mapScene.render(g);
                    this.drawWaypoints(g);
                } else if (this.subPhase == 1) {
                    this.drawLines(g);
                } else {
                    this.game.mapScene.render(g);
                    this.drawWaypoints(g);
                    // In subPhase 2, weapon icon 1 is also drawn at tile (10, 21).
                    Sprites.drawWeapon(g, 1, (10 - this.game.mapScene.cameraX) * 16, (21 - this.game.mapScene.cameraY) * 16);
                }
                if (!this.showOverlay) break;
                if (this.colorSelect == 0) {
                    this.drawFadeOverlay(g, this.fadeAlpha, 0, 0, 0);
                    break;
                }
                this.drawFadeOverlay(g, this.fadeAlpha, 255, 255, 255);
            }
        }
    }

    // Fills the whole screen with a translucent colour
    private void drawFadeOverlay(Graphics g, int alpha, int r, int gr, int b) {
        // Polygon corners span the same 176 by 208 area the scripts fill.
        // DirectGraphics.fillPolygon takes an ARGB colour, which the plain Graphics fills lack,
        // and the colour passed is GameScreen.packColor(alpha, r, gr, b).
        int[] xPts = new int[]{0, 176, 176, 0};
        int[] yPts = new int[]{0, 0, 208, 208};
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.fillPolygon(xPts, 0, yPts, 0, 4, GameScreen.packColor(alpha, r, gr, b));
    }

    private void drawWaypoints(Graphics g) {
        // Draws weapon icon 2 on each of the first wpCount tile pairs, at (tile - camera) * 16.
        // For example, tile (6, 16) with the camera at (2, 10) lands at (64, 96).
        if (this.wpCount == 0) {
            return;
        }
        int i = 0;
        while (i < this.wpCount) {
            Sprites.drawWeapon(g, 2, (this.wpData[i * 2] - this.game.mapScene.cameraX) * 16, (this.wpData[i * 2 + 1] - this.game.mapScene.cameraY) * 16);
            ++i;
        }
    }

    /**
     * Clears to black and draws the first iconsShown icons from LINE_DATA, each at its own (x, y).
     */
    private void drawLines(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 208);
        int i = 0;
        // iconsShown counts revealed triplets. Values above 6 would index past LINE_DATA.
        while (i < this.iconsShown) {
            int j = i * 3;
            // j is the start of the triplet: icon id, then x and y in screen pixels, passed
            // unchanged to drawSmallIcon.
            Sprites.drawSmallIcon(g, LINE_DATA[j], LINE_DATA[j + 1], LINE_DATA[j + 2]);
            ++i;
        }
    }
}
