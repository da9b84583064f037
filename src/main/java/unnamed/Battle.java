/*
 * Runs a turn-based fight between up to two player units (slots 0-1 of units) and up to three
 * enemies (slots 2 to 1 + backCount). startPhase or layoutUnits sets up the field. update is then
 * called once per frame and drives a state machine: state 2 charges every unit's waitTimer until
 * one may act, state 3 shows the command slots and panels for a player unit, state 4 moves a
 * target cursor, and state 1 plays the chosen action. An action starts in applyAction,
 * applySpecial or the melee path of update and marks its targets with the targeted flag.
 * tickAction and paint read these flags and the castStep and effectTimer counters, and
 * checkBattleEnd settles the turn, clears the flags, returns to state 2 and may open the defeat,
 * victory or main-menu screens on GameScreen.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Slots 0-1 of units are the player side, counted by frontCount, and slots 2 onward are enemies,
 * counted by backCount. Most loops and indexes rely on this split, and cursor stores a slot number
 * plus one.
 */
public final class Battle {

    // MP cost of each skill (index = skill - 1).
    public static final int[] mpCosts = {5, 5, 5, 5, 5, 5, 5, 5, 5, 5};

    public static final int[] expFactors = {3, 6, 9, 20, 30, 50, 60, 80, 100, 120};
    // Score weight per enemy level (1-10).
    public static final int[] levelWeights = {3, 10, 15, 25, 30, 35, 40, 45, 50, 60};
    // Enemy sprite frames: per kind, four x edges followed by top and bottom.
    public static final int[] frameRects = {
            406, 421, 438, 456, 0, 21,
            389, 405, 426, 441, 39, 58,
            360, 375, 389, 406, 0, 26,
            298, 317, 338, 362, 0, 27,
            282, 315, 349, 388, 35, 58,
            217, 241, 265, 298, 0, 28,
            214, 235, 257, 282, 29, 58,
            144, 167, 188, 217, 0, 33,
            146, 162, 179, 204, 32, 58,
            637, 678, 717, 780, 0, 58,
            489, 529, 570, 633, 0, 58,
            0, 40, 80, 145, 0, 58
    };
    // Sprite frames as x, y, width, height.
    public static final int[] spriteRects = {
            0, 0, 22, 50, 23, 0, 21, 50, 44, 0, 23, 50, 67, 0, 39, 50,
            106, 0, 21, 50, 225, 39, 52, 10, 127, 0, 18, 50, 145, 0,
            18, 50, 163, 0, 22, 50, 185, 0, 23, 50, 208, 0, 21, 50,
            227, 25, 50, 12
    };

    // Mode slots, then the normal and highlighted overlays.
    private static final int[] panelRects = {
            104, 48, 10, 13, 114, 44, 10, 12,
            66, 45, 10, 11, 114, 66, 10, 10,
            232, 122, 20, 20, 252, 127, 24, 22
    };

    /**
     * Owning screen, used here for the map scene (enemy level range and background choice), gold,
     * the message panel, the transition screen and game state changes.
     */
    private GameScreen game;

    /**
     * Battle setup chosen by startPhase: 0 is a random encounter and 1-5 are fixed lineups.
     * checkBattleEnd handles a loss in phase 1 by going to the transition screen instead of
     * showing the game-over message.
     */
    public int phase = 0;
    /**
     * Always five slots, created once in the constructor and reused from battle to battle; present
     * says whether a slot takes part in the current fight.
     */
    public Hero[] units = null;
    /**
     * Ten flags; startPhase(3) copies the first five onto the last five.
     */
    public boolean[] learned = null;
    /**
     * Number of slots in use on each side. The scans in findActingUnit, findTargetedUnit,
     * countBack, averageBackLevel and the enemy paint loop stop at 2 + backCount, so slots past
     * that bound are ignored even if their flags are set.
     */
    public int frontCount, backCount;

    /**
     * Battle state read by update and paint: 1 plays an action, 2 charges turn timers, 3 shows the
     * command menu for a player unit, 4 shows the target cursor.
     */
    public int state;
    /**
     * Slot index plus one of the unit under the target cursor in state 4, so 3-5 for enemies and
     * 1-2 for the player side; paint reads units[cursor - 1].
     */
    public int cursor;
    /**
     * Step of the melee attack (stage 0 in mode 1): 1 walks the actor to the target, 2 plays the
     * strike frames, 3 walks back. checkBattleEnd resets it to 0.
     */
    public int subState;
    /**
     * Action number within mode: 0 is the melee attack and 1-10 a skill (mode 1) or special (mode
     * 3). It selects the cast and effect lengths in update and the effect that paint draws.
     */
    public int stage;

    /**
     * Counts calls during the strike in subState 2; the actor's frame changes every second call,
     * and paint draws the knob with frame tick + 1.
     */
    private byte tick = 0;
    /**
     * True while a player unit's command slots are on screen in state 3; applyAction and
     * applySpecial clear it when a choice starts.
     */
    public boolean hasPopup = false;
    /**
     * Selected command slot, 1-4, highlighted by drawSlots. In state 1, mode 1 runs the melee or a
     * skill, mode 2 plays the flashIndex countdown, mode 3 runs a special through applyItem, and
     * mode 4 runs tickAction(0, 15), whose effect steps move fleeing targets.
     */
    public int mode = 1;

    /**
     * paint and update test showSkillPanel before showItemPanel, so if both were set only the
     * skill panel would be drawn and ticked.
     */
    public boolean showSkillPanel = false;
    public boolean showItemPanel = false;
    public ScrollMenu skillPanel = null;
    public ScrollMenu itemPanel = null;

    /**
     * Cast-phase counter for tickAction; nonzero means the cast animation is running. applyAction
     * and applySpecial start it at 1, and tickAction zeroes it on the step where effects land.
     */
    public int castStep;
    /**
     * Effect-phase counter: tickAction sets it to 1 when the cast ends and back to 0 when the turn
     * ends. paint passes its value as the effect frame.
     */
    public int effectTimer;
    /**
     * Divides calls to tickAction by four. applyAction and applySpecial reset it so the first
     * animation step comes exactly four calls after the action starts.
     */
    public int frameTick;
    /**
     * Divides mode 2 calls by four while flashIndex counts up.
     */
    public int blinkTick;

    /**
     * Frame of the player icon drawn over the actor in mode 2. layoutUnits sets it to 0. When it
     * is nonzero, update raises it every four calls and at 4 sets it to 0 and ends the turn, so
     * frames up to 3 show for four calls each.
     */
    public int flashIndex;
    /**
     * Set by applySpecial(8) when at least one enemy rolled to flee; update then gives stage 8 an
     * effect length of 15 steps instead of 0.
     */
    public boolean fled;

    /**
     * Builds the five reusable slots and both menus once; frontCount and backCount keep their
     * default 0 until startPhase or layoutUnits fills them.
     */
    public Battle(GameScreen owner) {
        this.game = owner;

        units = new Hero[5];
        for (int i = 0; i < 5; i++) {
            units[i] = new Hero();
        }

        learned = new boolean[10];
        skillPanel = new ScrollMenu(5, 2, 7, true);
        itemPanel = new ScrollMenu(5, 6, 11, true);

        blinkTick = 0;
        // Starts at 1; layoutUnits sets it to 0 when a battle is laid out.
        flashIndex = 1;
    }

    /**
     * Sets up a battle. Phase 0 keeps whichever of slots 0-1 are already present and then rolls
     * random enemies. Phases 1-5 revive fixed player and enemy lineups, give enemies their kinds
     * through setKind, and then call layoutUnits without random enemies.
     */
    public final void startPhase(int phase) {
        this.phase = phase;
        frontCount = 0;
        // Slots 2-4 are marked absent before every setup, and frontCount is recounted, so nothing
        // is carried over from the last battle's counts.
        for (int i = 2; i < 5; ++i)units[i].present = false;
        if (phase == 0) {
            for (int i = 0; i < 2; i++) {
                // In phase 0 only player slots that are already present are revived and counted,
                // so a one-member party gives frontCount 1.
                if (units[i].present) {
                    units[i].revive();
                    frontCount++;
                }
            }
            layoutUnits(true);
            return;
        }
        // Phases 2 and 5 set slot 1 absent, so only slot 0 fights on the player side.
        switch (phase) {
            case 1: {
                units[0].revive();
                units[1].revive();
                frontCount = 2;
                backCount = 3;
                for (int i = 2; i < 2 + backCount; i++) {
                    units[i].setKind(15);
                    units[i].revive();
                }
                break;
            }
            case 2: {
                units[0].revive();
                units[1].present = false;
                frontCount = 1;
                backCount = 1;
                // Kind 30 is outside both the player range (up to 2) and the enemy range (10-21)
                // of drawIcon, so it is drawn with the mirrored frames from the player sheet.
                units[2].setKind(30);
                units[2].setLevel((byte) 1);
                units[2].revive();
                break;
            }
            case 3: {
                units[0].revive();
                units[1].revive();
                // Slot 1 gets its HP and MP set to getMaxHp and getMaxMp and is then brought to
                // slot 0's level; learned flags 0-4 are copied onto 5-9.
                units[1].hp = units[1].getMaxHp();
                units[1].mp = units[1].getMaxMp();
                units[1].setLevel(units[0].level);
                for (int i = 0; i < 5; i++) {
                    learned[i + 5] = learned[i];
                }
                frontCount = 2;
                backCount = 3;
                units[2].setKind(12);
                units[3].setKind(19);
                units[4].setKind(13);
                for (int i = 2; i < 5; i++) units[i].revive();
                break;
            }
            case 4: {
                units[0].revive();
                units[1].revive();
                frontCount = 2;
                backCount = 3;
                units[2].setKind(15);
                units[3].setKind(20);
                units[4].setKind(13);
                for (int i = 2; i < 5; i++) units[i].revive();
                break;
            }
            case 5: {
                units[0].revive();
                units[1].present = false;
                frontCount = 1;
                backCount = 3;
                units[2].setKind(18);
                units[3].setKind(21);
                units[4].setKind(17);
                for (int i = 2; i < 5; i++) units[i].revive();
                break;
            }
        }
        // Runs after the lineup is set so layoutUnits places units for the final frontCount and
        // backCount.
        layoutUnits(false);
    }

    /**
     * Places the units on their home spots for the current frontCount and backCount, optionally
     * rolling a random enemy group first, and enters the turn-timer state (2). Example: backCount
     * 2 puts slots 2 and 3 at x 54, y 84 and y 153.
     */
    public final void layoutUnits(boolean randomEnemies) {
        state = 2;
        flashIndex = 0;
        if (randomEnemies) {
            // 1 to 3 enemies, each of a kind between minEnemyLevel + 9 and maxEnemyLevel + 9 of the
            // current map scene (kinds 10 to 18 are levels 1 to 9).
            backCount = GameScreen.randomRange(1, 3);
            for (int i = 2; i < 2 + backCount; i++) {
                units[i].setKind(GameScreen.randomRange(game.mapScene.minEnemyLevel + 9, game.mapScene.maxEnemyLevel + 9));
                units[i].revive();
            }
        }
        // Player units stand on the right at x 132 and enemies on the left. One player is centred
        // at y 124, two are 69 px apart; three enemies are 52 px apart, with the middle one pushed
        // right to x 59.
        units[0].homeX = 132;
        units[1].homeX = 132;
        switch (frontCount) {
            case 1:
                units[0].homeY = 124;
                break;
            case 2:
                units[0].homeY = 89;
                units[1].homeY = 158;
                break;
        }
        switch (backCount) {
            case 1:
                units[2].homeX = 54;
                units[2].homeY = 119;
                break;
            case 2:
                units[2].homeX = 54;
                units[2].homeY = 84;
                units[3].homeX = 54;
                units[3].homeY = 153;
                break;
            case 3:
                units[2].homeX = 39;
                units[2].homeY = 67;
                units[3].homeX = 59;
                units[3].homeY = 119;
                units[4].homeX = 39;
                units[4].homeY = 171;
                break;
        }
        // Runs last, for all five slots, once every home position has been assigned.
        for (int i = 0; i < 5; i++)units[i].resetBattle();
    }

    // Advances a skill animation: castFrames for the cast, then effectFrames for the effect.
    private void tickAction(int castFrames, int effectFrames) {
        // Returns -1 when no unit has acting set; the code below indexes units with it, so an
        // acting unit must exist whenever an action runs.
        int actor = findActingUnit();
        // Animation steps advance once every four calls. The cast phase runs castStep from 1
        // up to castFrames + 1. The effect phase then runs effectTimer from 1 up to effectFrames +
        // 1 and ends the turn. With tickAction(3, 4) that is 3 steps (12 calls) of cast and 4
        // steps (16 calls) of effect. With effectFrames 0 the turn ends one step after the effects
        // land.
        ++frameTick;
        if (frameTick == 4) {
            frameTick = 0;
            // castStep and effectTimer are never both nonzero: the cast branch runs first and
            // hands over by zeroing castStep and setting effectTimer to 1.
            if (castStep != 0) {
                ++castStep;
                if ((mode == 1 || mode == 3) && stage >= 1 && stage <= 10) {
                    // Caster pose: after the first step castStep is 2, so frame 3 shows; one
                    // step later the unit is back on frame 0.
                    if (castStep <= 2) units[actor].state = (byte) (castStep + 1);
                    else if (castStep == 3) units[actor].state = 0;
                }
                // Effects land once, on the last cast step, and only on units flagged targeted by
                // the targeting methods.
                if (castStep >= castFrames + 1) {
                    // The caster is set back to frame 0 on the landing step whatever pose it
                    // reached. With castFrames 2 the landing step is castStep 3, the same step on
                    // which the pose code resets it.
                    units[actor].state = 0;
                    if (mode == 1 && stage >= 1 && stage <= 10) {
                        if (stage == 1 || stage == 2) {
                            for (int i = 0; i < 5; i++) {
                                if (units[i].present && units[i].alive && units[i].targeted) {
                                    // Same call shape as the basic hit: the target's attack()
                                    // receives the acting unit, with 40 for stage 1 and 30 for
                                    // stage 2. applySkill() then also runs for the stage.
                                    if (stage == 1)
                                        units[i].attack(units[actor], 40);
                                    else
                                        units[i].attack(units[actor], 30);
                                }
                            }
                        }
                        // applySkill runs on every present target, including one that fell to the
                        // hit just above, because this loop does not test alive.
                        for (int i = 0; i < 5; i++) {
                            if (units[i].present && units[i].targeted) units[i].applySkill(stage);
                        }
                    } else if (mode == 3 && stage >= 1 && stage <= 10) {
                        for (int i = 0; i < 5; i++) {
                            if (units[i].present && units[i].targeted) units[i].applyItem(stage);
                        }
                    }
                    // Zeroing castStep and starting effectTimer at 1 moves the next steps into the
                    // effect branch; paint switches from cast drawing to effect drawing on these
                    // same fields.
                    castStep = 0;
                    effectTimer = 1;
                }
            } else if (effectTimer != 0) {
                ++effectTimer;
                // Targets with fleeing set walk away on every effect step. Enemies leave the
                // battle on the last step; slots 0-1 stay for checkBattleEnd, which then opens the
                // main menu.
                if (mode == 3 && stage == 8 || mode == 4) {
                    for (int i = 0; i < 5; i++) {
                        if (units[i].present && units[i].alive && units[i].targeted && units[i].fleeing) {
                            units[i].moveToward(true);
                            if (effectTimer >= effectFrames + 1 && i >= 2) units[i].present = false;
                        }
                    }
                }
                // checkBattleEnd reads the targeted flags to settle the turn, so nothing in the
                // effect branch may clear them before this call.
                if (effectTimer >= effectFrames + 1) {
                    effectTimer = 0;
                    checkBattleEnd();
                }
            }
        }
    }

    // ---------------------------------------------------------------
    // Draw a unit sprite of the given kind and frame.
    // ---------------------------------------------------------------
    public static final void drawIcon(Graphics g, int kind, byte frame, int x, int y, int anchor) {
        // Example: kind 2, frame 3 gives j = (6 + 3) * 4 = 36, the rect x 185, y 0, width 23,
        // height 50. Kinds 1 and 2 use rects 0-5 and 6-11 of the twelve in spriteRects.
        if (kind <= 2) {
            // Player sprites: 6 frames each
            // Rect index = ((kind-1)*6 + frame) * 4
            int j = ((kind - 1) * 6 + frame) * 4;
            Sprites.drawImageAligned(g, Sprites.images[12],
                    spriteRects[j], spriteRects[j + 1], spriteRects[j + 2], spriteRects[j + 3],
                    x, y, anchor);
        } else if (kind >= 10 & kind <= 21) {

            // Enemy kinds 10-21 have three frames, each spanning two adjacent x edges, so frame must
            // end up 0-2. Frame 3 reuses 2, frame 4 reuses 0, and frame 5 draws nothing.
            if (frame == 4) {
                frame = 0;
            } else if (frame == 3) {
                frame = 2;
            } else if (frame == 5) {
                return;
            }

            // Enemy sprites: 6 values per kind
            // X edge index = (kind-10)*6 + frame
            // Top/bottom index = (kind-10)*6 + 4
            int srcBase = (kind - 10) * 6 + frame;
            int dstBase = (kind - 10) * 6 + 4;
            Sprites.drawImageAligned(g, Sprites.images[11],
                    frameRects[srcBase], frameRects[dstBase],
                    frameRects[srcBase + 1] - frameRects[srcBase],
                    frameRects[dstBase + 1] - frameRects[dstBase],
                    x, y, anchor);
        } else {

            // Other kinds: mirrored sprites
            // Rect index = 24 + frame*4
            int j = 24 + frame * 4;
            // Frames 0-5 give j from 24 to 44, so these kinds reuse kind 2's rects 6-11, drawn
            // mirrored.
            Sprites.drawImageMirrored(g, Sprites.images[12],
                    spriteRects[j], spriteRects[j + 1], spriteRects[j + 2], spriteRects[j + 3],
                    x, y, anchor);
        }
    }

    // ---------------------------------------------------------------
    // Draw a vertical 6-pixel-spaced column of status icons,
    // one for each set bit of the flags.
    // ---------------------------------------------------------------
    public static final void drawBits(Graphics g, int x, int y, int flags) {
        // Scans the low eight bits from value 1 upward, and only set bits take space. Example:
        // flags 5 (bit values 1 and 4) draws two icons, at y and y + 6.
        int drawY = y;
        int bit = 1;

        for (int iter = 0; iter < 8; ++iter) {
            if ((flags & bit) != 0) {
                Sprites.drawStatusBit(g, bit, x, drawY);
                drawY += 6; // next icon 6 pixels lower
            }
            bit *= 2;
        }
    }

    // ---------------------------------------------------------------
    // Draw a status-specific overlay icon on a unit.
    // Bit 0 (1): drawFlagIcon, centered above
    // Bit 3 (8): drawRoundIcon, at left edge, above
    // ---------------------------------------------------------------
    public static final void drawStatus(Graphics g, Hero hero) {
        // Bit 0 takes priority: when bits 0 and 3 are both set only the flag icon draws. Both
        // icons sit 7 px above posY - height, and animFrame + 1 makes the frame number 1-based.
        if ((hero.statusFlags & 1) != 0) {
            // Bit 0: centered above the sprite
            Sprites.drawFlagIcon(g, hero.animFrame + 1,
                    hero.posX + hero.width / 2,
                    hero.posY - hero.height - 7);
        } else if ((hero.statusFlags & 8) != 0) {
            // Bit 3: aligned with left edge (anchor stays at posX)
            Sprites.drawRoundIcon(g, hero.animFrame + 1,
                    hero.posX,
                    hero.posY - hero.height - 7);
        }
    }

    /**
     * Draws the four command slots 23 px apart, at x 54, 77, 100 and 123 and y 183. Each is a slot
     * image from panelRects entries 0-3 with a frame on top; slot i + 1 equal to mode gets the
     * highlighted rect at index 20, the others the rect at index 16.
     */
    public final void drawSlots(Graphics g) {
        int slotX = 54;
        for (int i = 0; i < 4; i++) {
            int base = i * 4;
            Sprites.drawImageAligned(g, Sprites.images[3],
                    panelRects[base], panelRects[base + 1],
                    panelRects[base + 2], panelRects[base + 3],
                    slotX, 183, 3);

            int j;
            if (mode == i + 1) {
                j = 20; // highlighted slot
            } else {
                j = 16; // normal
            }

            Sprites.drawImageAligned(g, Sprites.images[3],
                    panelRects[j], panelRects[j + 1],
                    panelRects[j + 2], panelRects[j + 3],
                    slotX, 183, 3);
            slotX += 23;
        }
    }

    /**
     * Draws one frame from the shared fields in layers: background, effects beneath the sprites,
     * player units with their HUD, living enemies, and then the cursor, the menu or the effects on
     * top. Several branches return early, and everything after them is skipped for that frame.
     */
    public final void paint(Graphics g) {
        Image image;

        // Map 4 and maps 1, 6 and 7 have their own backgrounds; every other map uses images[0].
        if (this.game.mapScene.mapId == 4) {
            image = Sprites.images[2];
        } else if (this.game.mapScene.mapId == 1 || this.game.mapScene.mapId == 6 || this.game.mapScene.mapId == 7) {
            image = Sprites.images[1];
        } else {
            image = Sprites.images[0];
        }

        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the background image starts at the origin.
        g.drawImage(image, 0, 0, 20);
        // Either index can be -1; the branches below that read units[actor] or units[target]
        // expect an acting or targeted unit to be flagged.
        int actor = findActingUnit();
        int target = findTargetedUnit();

        // Effects drawn in this block are painted before the unit sprites and so appear behind
        // them; the state 1 block at the end draws over them.
        if (state == 1) {
            if (mode == 1 && (stage == 1 || stage == 2)) {
                if (effectTimer != 0) {
                    for (int i = 0; i < 5; i++) {
                        if (units[i].present && units[i].alive && units[i].targeted) {
                            Sprites.drawGlowBar(g,
                                    effectTimer,
                                    units[i].homeX,
                                    units[i].homeY, 2);
                        }
                    }
                }
            } else if ((mode == 1 && stage == 4 || mode == 3 && stage == 9)) {
                if (castStep != 0)
                    Sprites.drawGlowBar(g, castStep, units[actor].homeX,
                            units[actor].homeY, 4);
            } else if (mode == 1 && stage == 7) {
                if (effectTimer != 0)
                    Sprites.drawGlowBar(g, effectTimer, units[target].homeX,
                            units[target].homeY, 7);
            }
        }

        // Player HUD: i * 176 / 2 is 88 per slot, so names are placed at x 15 and 103 and the bars
        // at x 44 and 132.
        for (int i = 0; i < 2; i++) {
            if (units[i].present) {
                Sprites.drawHealthBar(g, units[i].posX, units[i].posY);
                drawIcon(g, i + 1,
                        units[i].state, units[i].posX, units[i].posY, 33);
                // The portrait for status bit 0x10 shows only while the unit stands exactly on its
                // home spot; the melee path in update removes this bit once the actor has walked
                // back.
                if ((units[i].statusFlags & 0x10) != 0 &&
                        units[i].posX == units[i].homeX &&
                        units[i].posY == units[i].homeY) {
                    Sprites.drawPortrait(g, units[i].homeX, units[i].homeY);
                }
                drawBits(g, units[i].posX + units[i].width / 2 + 5, units[i].posY - 25, units[i].statusFlags);
                drawStatus(g, units[i]);
                units[i].draw(g);
                // The icon appears only over the acting unit with status bit 0x20 while flashIndex
                // is nonzero, that is, while the mode 2 countdown runs.
                if (i == actor && (units[i].statusFlags & 0x20) != 0 && flashIndex != 0) {
                    Sprites.drawPlayerIcon(g, flashIndex, units[i].homeX, units[i].homeY - units[i].height / 2);
                }
                // Name text
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
                int textX = 15 + i * 176 / 2;
                // Anchor 65 is Graphics.BASELINE | Graphics.HCENTER, so the name is centred on
                // textX with its baseline at y 15.
                g.drawString(units[i].name, textX, 15, 65);
                // HP/MP bars
                g.setColor(255, 255, 0);
                Sprites.drawProgressBar(g, 44 + i * 176 / 2, 6, units[i].hp,
                        units[i].getMaxHp(), units[i].mp, units[i].getMaxMp(), false);
                if (units[i].noticeIcon != 0) {
                    Sprites.drawWideIcon(g, units[i].noticeIcon,
                            units[i].homeX - 6, units[i].homeY - units[i].height - 5);
                }
            }
        }

        // Enemies are drawn only while alive, so one that checkBattleEnd marks fallen or fled
        // disappears. Its status bits go left of the sprite, mirroring the player side's offset to
        // the right.
        for (int i = 2; i < 2 + backCount; i++) {
            if (units[i].alive) {
                // Back-rank units
                Sprites.drawHealthBar(g, units[i].posX, units[i].posY);
                drawIcon(g, units[i].kind, units[i].state, units[i].posX, units[i].posY, 33);
                Sprites.drawProgressBar(g, units[i].homeX - units[i].width / 2 - 22,
                        units[i].homeY - units[i].height, units[i].hp, units[i].getMaxHp(), units[i].mp, units[i].getMaxMp(), true);
                drawBits(g, units[i].posX - units[i].width / 2 - 5,
                        units[i].posY - 25, units[i].statusFlags);
                drawStatus(g, units[i]);
                units[i].draw(g);
            }
        }
        // The knob is drawn beside a player attacker only during the melee strike, while the
        // attacker shows frame 2.
        if (state == 1 && stage == 0 && subState == 2 && (actor == 0 || actor == 1) &&
                units[actor].state == 2) {
            Sprites.drawKnob(g, tick + 1, units[actor].posX - units[actor].width / 2 - 16,
                    units[actor].posY - units[actor].height / 2);
        }
        // Target selection draws only the cursor over slot cursor - 1 and returns, skipping the
        // menu and effect layers.
        if (state == 4) {
            Sprites.drawCursor(g, units[cursor - 1].homeX,
                    units[cursor - 1].homeY - units[cursor - 1].height - 10);
            return;
        }
        // Command menu: cursor over the actor, then the four slots, then at most one panel.
        if (state == 3) {
            Sprites.drawCursor(g, units[actor].homeX, units[actor].homeY - units[actor].height - 10);
            if (hasPopup) {
                drawSlots(g);

                if (showSkillPanel) {
                    skillPanel.drawPanel(g, 0, 0, 20);
                    return;
                }

                if (showItemPanel) {
                    itemPanel.drawPanel(g, 0, 0, 20);
                    return;
                }
            }
        } else {
            // Top-layer effects: the helper is chosen by mode and stage, and the frame passed is
            // the current castStep or effectTimer.
            if (state == 1) {
                if (mode == 1 && stage == 1) {
                    if (castStep != 0)
                        Sprites.drawLeaf(g, castStep,
                                units[actor].homeX, units[actor].homeY - units[actor].height / 2);
                    if (effectTimer != 0) {
                        Sprites.drawHudFrame(g, effectTimer,
                                units[target].homeX, units[target].homeY);
                        return;
                    }
                } else if (mode == 1 && stage == 2) {
                    if (castStep != 0)
                        Sprites.drawLeaf(g, castStep,
                                units[actor].homeX, units[actor].homeY - units[actor].height / 2);
                    if (effectTimer != 0) {
                        for (int i = 0; i < 5; i++) {
                            if (units[i].present && units[i].alive && units[i].targeted) {
                                Sprites.drawHudFrame(g, effectTimer,
                                        units[i].homeX, units[i].homeY);
                            }
                        }
                        return;
                    }
                } else if (mode == 1 && stage == 3) {
                    if (castStep != 0)
                        Sprites.drawStatusIcon(g, castStep, units[actor].homeX, units[actor].homeY - units[actor].height / 2);
                } else if (mode == 1 && stage == 4 || mode == 3 && stage == 9) {
                    if (castStep != 0) {
                        Sprites.drawDot(g, castStep, units[actor].homeX, units[actor].homeY - units[actor].height - 8);
                        return;
                    }
                } else if (mode == 1 && stage == 5 || mode == 3 && stage == 6) {
                    if (castStep != 0) Sprites.drawSymbol(g, castStep, units[actor].homeX, units[actor].homeY - units[actor].height / 2);
                } else if (mode == 1 && stage == 6 || mode == 3 && (stage == 1 || stage == 3)) {
                    if (effectTimer != 0) Sprites.drawBadge(g, effectTimer, units[target].homeX, units[target].homeY);
                } else if (mode == 1 && stage == 7) {
                    if (effectTimer != 0) Sprites.drawLabel(g, effectTimer, units[target].homeX, units[target].homeY);
                } else if (mode == 1 && stage == 8) {
                    if (effectTimer != 0) Sprites.drawMark(g, effectTimer, units[target].homeX, units[target].homeY - units[actor].height / 2);
                } else if (mode == 1 && stage == 9) {
                    if (effectTimer != 0) {
                        for (int i = 0; i < 5; i++) {
                            if (units[i].present && units[i].alive && units[i].targeted) {
                                Sprites.drawPickup(g, effectTimer, units[i].homeX, units[i].homeY - units[i].height / 2);
                            }
                        }
                    }
                } else if (mode == 1 && stage == 10 || mode == 3 && stage == 5) {
                    // This pair runs tickAction(2, 8), so effectTimer takes the values 1-8: steps
                    // 1-4 show the badge and steps 5-8 the status icon with frames 1-4.
                    if (effectTimer >= 1 && effectTimer <= 4) {
                        Sprites.drawBadge(g, effectTimer, units[target].homeX, units[target].homeY);
                    } else if (effectTimer >= 5 && effectTimer <= 8) {
                        Sprites.drawStatusIcon(g, effectTimer - 4, units[target].homeX, units[target].homeY - units[actor].height / 2);
                    }
                } else if (mode == 3 && stage == 2) {
                    if (effectTimer != 0)
                        Sprites.drawBigDigit(g, effectTimer, units[target].homeX, units[target].homeY);
                } else if (mode == 3 && stage == 4) {
                    if (effectTimer != 0)
                        Sprites.drawMenuIcon(g, effectTimer, units[target].homeX, units[target].homeY);
                } else if (mode == 3 && stage == 10) {
                    if (effectTimer != 0) {
                        for (int i = 0; i < 5; i++) {
                            if (units[i].present && units[i].alive && units[i].targeted) {
                                Sprites.drawHudFrame(g, effectTimer, units[i].homeX, units[i].homeY);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called once per frame. Animates every standing unit and then advances the state: state 1
     * steps the chosen action with cast and effect lengths set per mode and stage, state 2 charges
     * turn timers and starts the next turn, and state 3 only ticks the open panel.
     */
    public final void update() {
        for (int i = 0; i < 5; i++) if (units[i].present && units[i].alive) units[i].updateAnimation();
        switch (state) {
            case 1: {
                if (mode == 2) {
                    if (flashIndex != 0) {
                        ++blinkTick;
                        if (blinkTick == 4) {
                            blinkTick = 0;
                            ++flashIndex;
                            if (flashIndex == 4) {
                                flashIndex = 0;
                                checkBattleEnd();
                            }
                        }
                    }
                } else if (mode == 1) {
                    // Stage 0 is the melee attack, run here in three subStates; the other stages
                    // hand their timing to tickAction.
                    switch (stage) {
                        case 0: {
                            int actor = findActingUnit();
                            int target = findTargetedUnit();
                            switch (subState) {
                                case 1: {
                                    // moveToward(true) is polled every call and its true result
                                    // ends the approach; the actor then takes strike frame 2, and
                                    // the target's advance() is called once.
                                    if (units[actor].moveToward(true)) {
                                        subState = 2;
                                        tick = 0;
                                        units[actor].state = 2;
                                        units[target].advance();
                                    }
                                    break;
                                }
                                case 2: {
                                    // Frames change every second call. Example: subState 2 starts
                                    // with frame 2 and tick 0; after two calls frame 3 is set, and
                                    // two calls later the hit lands and the actor returns to frame
                                    // 0.
                                    tick++;
                                    if (tick == 2) {
                                        if (units[actor].state == 3) {
                                            subState = 3;
                                            units[actor].state = 0;
                                            // On a 20% roll a player attacker adds a side effect:
                                            // slot 0 calls addStatus(1, 2) on the target, and slot
                                            // 1 takes 1-10 gold and reports it through the message
                                            // panel with game state 5. Enemy attackers get no
                                            // extra effect.
                                            if (GameScreen.randomRange(1, 100) <= 20) { // 随机20%
                                                if (actor == 0) {
                                                    units[target].addStatus(1, 2);
                                                } else if (actor == 1) {
                                                    int rr2 = GameScreen.randomRange(1, 10);
                                                    this.game.gold += rr2;
                                                    this.game.messagePanel.options[0] = null;
                                                    this.game.messagePanel.options[1] = new StringBuffer().append("偷取钱币 ").append(rr2).toString();
                                                    this.game.messagePanel.options[2] = null;
                                                    this.game.messagePanel.beginChoice(2);
                                                    this.game.setState(5);
                                                }
                                            }
                                            // The melee hit passes 0 where skills 1 and 2 pass 40
                                            // and 30, and it runs whether or not the roll above
                                            // succeeded.
                                            units[target].attack(units[actor], 0);
                                        } else {
                                            units[actor].state = (byte) (units[actor].state + 1);
                                        }
                                        tick = 0;
                                    }
                                    break;
                                }
                                case 3: {
                                    // Once the walk back ends, the target is reset, status bit 16
                                    // is removed from the actor, and the turn is settled by
                                    // checkBattleEnd.
                                    if (units[actor].moveToward(false)) {
                                        units[target].resetBattle();
                                        if ((units[actor].statusFlags & 0x10) != 0)
                                            units[actor].removeStatus(16);
                                        checkBattleEnd();
                                    }
                                    break;
                                }
                            }
                            return;
                        }
                        case 1:
                        case 2: {
                            tickAction(3, 4);
                            return;
                        }
                        case 3:
                        case 4:
                        case 5: {
                            // Twenty calls in all: four cast steps with castStep 2-5, then one
                            // effect step that ends the turn, so paint sees effectTimer only at 1.
                            tickAction(4, 0);
                            return;
                        }
                        case 6:
                        case 8:
                        case 9: {
                            tickAction(2, 4);
                            return;
                        }
                        case 7: {
                            tickAction(2, 3);
                            return;
                        }
                        case 10: {
                            // Two cast steps, then eight effect steps whose effectTimer values 1-8
                            // paint splits between badge and status-icon frames.
                            tickAction(2, 8);
                            return;
                        }
                    }
                } else if (mode == 3) {
                    switch (stage) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 10: {
                            tickAction(2, 4);
                            return;
                        }
                        case 5: {
                            tickAction(2, 8);
                            return;
                        }
                        case 6:
                        case 9: {
                            tickAction(4, 0);
                            return;
                        }
                        case 7: {
                            tickAction(2, 0);
                            return;
                        }
                        // When some enemy fled, the effect lasts 15 steps so fleeing enemies can
                        // walk off; otherwise the turn ends on the step after the effect lands.
                        case 8: {
                            if (fled) {
                                tickAction(2, 15);
                                return;
                            }
                            tickAction(2, 0);
                            return;
                        }
                    }
                } else if (mode == 4) {
                    // With castFrames 0 any running cast step ends at once. During the 15 effect
                    // steps fleeing targets walk away, and a fleeing player slot ends the battle
                    // through checkBattleEnd and openMainMenu.
                    tickAction(0, 15);
                }
                break;
            }
            case 2: {
                int picked = 0;
                for (int i = 0; i < 5; i++) {
                    if (units[i].present && units[i].alive) {
                        units[i].waitTimer++;
                        // Every standing unit keeps charging on each call, but picked lets only
                        // the first to reach turnDelay act, so two turns never start in one
                        // call.
                        if (units[i].waitTimer >= units[i].turnDelay && picked == 0) {
                            picked = 1;
                            // updateStatus runs once as the turn begins, before status bits 1 and
                            // 8 are read.
                            units[i].updateStatus();

                            // Status bit 1 makes the unit lose its turn: checkBattleEnd is called
                            // with no action started, which sets state back to 2.
                            if ((units[i].statusFlags & 1) != 0) {
                                checkBattleEnd();
                            } else {
                                int j;

                                if ((units[i].statusFlags & 8) != 0) { // Confused: attack a random unit of the same side
                                    // Up to ten random draws on the unit's own side; k != i stops
                                    // it from picking itself. A player unit with no living partner
                                    // fails all ten draws and falls through to its normal turn
                                    // below.
                                    for (j = 0; j < 10; j++) {
                                        int k = 0;
                                        if (i < 2) {
                                            k = GameScreen.randomRange(0, 1);
                                        } else {
                                            k = GameScreen.randomRange(2, 4);
                                        }
                                        if (units[k].present && units[k].alive && k != i) {
                                            state = 1;
                                            subState = 1;
                                            stage = 0;
                                            mode = 1;
                                            units[k].targeted = true;
                                            // The attacker's destination is the target's home,
                                            // moved left by half of each unit's width.
                                            units[i].setTarget(
                                                    units[k].homeX - units[k].width / 2 -
                                                            units[i].width / 2,
                                                    units[k].homeY);
                                            break;
                                        }
                                    }
                                    // continue keeps scanning the other slots, so they still gain
                                    // waitTimer this call, while picked stops them from acting.
                                    if (j < 10) continue;
                                }

                                // A player unit opens the command menu in state 3 with the first
                                // slot selected; update then only ticks the panels until state
                                // changes.
                                if (i < 2) {
                                    state = 3;
                                    hasPopup = true;
                                    mode = 1;
                                    showSkillPanel = false;
                                    showItemPanel = false;
                                } else { // Enemy turn
                                    mode = 1;
                                    int attempts = 0;
                                    // On a 20% roll the enemy uses a skill: skillRoll picks the
                                    // n-th learned skill, counting learnedSkills in index order.
                                    // Example: learned indexes 1 and 4 with skillRoll 2 give
                                    // attIdx 4 and applyAction(5).
                                    if (GameScreen.randomRange(1, 100) <= 20) {
                                        int skillRoll = GameScreen.randomRange(1, units[i].countSkills());
                                        int k = 0;
                                        int attIdx = 0;
                                        for (; attIdx < 10; ++attIdx) {
                                            if (units[i].learnedSkills[attIdx] && ++k == skillRoll) break;
                                        }
                                        state = 1;
                                        // If the MP cost from mpCosts is not covered, attempts
                                        // stays 0 and the enemy falls back to a basic attack.
                                        if (units[i].mp >= mpCosts[attIdx]) {
                                            attempts = 1;
                                            applyAction(attIdx + 1);
                                        }
                                    }
                                    // Melee fallback: selectAttack flags a player target, then the
                                    // enemy walks toward it in subState 1.
                                    if (attempts == 0) { // Basic attack
                                        state = 1;
                                        subState = 1;
                                        stage = 0;
                                        selectAttack();
                                        int target = findTargetedUnit();
                                        units[i].setTarget(
                                                units[target].homeX - units[target].width / 2 -
                                                        units[i].width / 2,
                                                units[target].homeY);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 3: {
                if (hasPopup) {
                    if (showSkillPanel) {
                        skillPanel.tickBlink();
                        return;
                    }

                    if (showItemPanel) {
                        itemPanel.tickBlink();
                    }
                }
                break;
            }
        }
    }

    /**
     * Steps cursor through enemy slots 3 to 2 + backCount with wraparound and stops on the first
     * living one; after backCount tries it stops on the last slot tried. Example with backCount 3:
     * forward from 5 gives 3 + 3 % 3 = 3, and backward from 3 gives 3 + 2 % 3 = 5.
     */
    public final void moveCursor(boolean isEnemy) {
        int i;

        if (isEnemy) {
            // Forward: skip dead enemies
            for (i = 0; i < backCount; i++) {
                cursor = 3 + (cursor - 2) % backCount;
                if (units[cursor - 1].alive) return;
            }
        } else {
            // Backward: skip dead enemies
            for (i = 0; i < backCount; i++) {
                cursor = 3 + (cursor - 4 + backCount) % backCount;
                if (units[cursor - 1].alive) return;
            }
        }
    }

    /**
     * Scans player slots 0 to frontCount - 1 and then enemy slots 2 to 1 + backCount and returns
     * the first slot with acting set, so a player slot wins when several are set; -1 if none.
     */
    public final int findActingUnit() {
        for (int i = 0; i < frontCount; i++) {
            if (units[i].acting) return i;
        }
        for (int i = 2; i < 2 + backCount; i++) {
            if (units[i].acting) return i;
        }
        return -1;
    }

    /**
     * Same scan for the unit flagged targeted (the current target); -1 when none is found.
     */
    public final int findTargetedUnit() {
        // With several units flagged, single-target drawing in paint uses the first one found
        // here, and player slots come first.
        for (int i = 0; i < frontCount; i++) {
            if (units[i].targeted) return i;
        }
        for (int i = 2; i < 2 + backCount; i++) {
            if (units[i].targeted) return i;
        }
        return -1;
    }

    /**
     * Settles the turn: back to state 2, resetTurn on the actor, each targeted unit handled, and
     * then defeat checked before victory.
     */
    public final void checkBattleEnd() {
        subState = 0;
        state = 2;
        int actor = findActingUnit();
        // The actor's slot is indexed directly, so an acting unit must exist when this runs.
        units[actor].resetTurn();
        // Only units targeted this turn are settled. A fleeing target leaves: slots 0-1 end the
        // battle through openMainMenu, enemies just drop out. Other targets get resetBattle. Any
        // target at 0 HP falls with frame 5, which drawIcon skips for enemy kinds.
        for (int i = 0; i < 5; i++) {
            if (units[i].alive && units[i].targeted) {
                if (units[i].fleeing) {
                    if (i < 2) {
                        this.game.openMainMenu();
                        return;
                    }
                    units[i].alive = false;
                } else {
                    units[i].resetBattle();
                }
                if (units[i].hp == 0) {
                    units[i].alive = false;
                    units[i].state = 5;
                }
                // Clearing targeted here lets the targeting methods and findTargetedUnit start
                // fresh on the next turn.
                units[i].targeted = false;
            }
        }
        // Defeat is checked first, so if both sides fall in one turn the loss counts. In phase 1 a
        // loss goes to the transition screen (stage 4, game state 1) instead of the game-over
        // message.
        if (countFront() == 0) {
            if (phase == 1) {
                this.game.transitionScreen.setStage(4);
                this.game.setState(1);
                return;
            }
            this.game.messagePanel.options[0] = null;
            this.game.messagePanel.options[1] = "游戏结束";
            this.game.messagePanel.options[2] = null;
            this.game.messagePanel.beginChoice(3);
            this.game.setState(5);
            return;
        }
        // Victory needs every enemy slot up to 2 + backCount to have alive cleared, whether it
        // fell or fled; the message panel opens with choice 4 and game state 5.
        if (countBack() == 0) {
            this.game.messagePanel.options[0] = null;
            this.game.messagePanel.options[1] = "战斗胜利";
            this.game.messagePanel.options[2] = null;
            this.game.messagePanel.beginChoice(4);
            this.game.setState(5);
        }
    }

    // ---------------------------------------------------------------
    // selectBackRow  --  enter target selection on the back row.
    //
    // Moves to state 4 and sets cursor to the first living enemy.
    // ---------------------------------------------------------------
    public final void selectBackRow() {
        state = 4;
        // Only alive is tested. If no enemy slot is alive, cursor keeps its previous value while
        // state is already 4.
        for (int i = 2; i < 5; i++) {
            if (units[i].alive) {
                cursor = i + 1;
                return;
            }
        }
    }

    // ---------------------------------------------------------------
    // selectFrontRow  --  enter target selection on the front row.
    //
    // Moves to state 4 and sets cursor to the first living front unit.
    // ---------------------------------------------------------------
    public final void selectFrontRow() {
        state = 4;
        // If neither player slot is present and alive, cursor keeps its previous value.
        for (int i = 0; i < 2; i++) {
            if (units[i].present && units[i].alive) {
                cursor = i + 1;
                return;
            }
        }
    }

    // ---------------------------------------------------------------
    // cycleFront  --  move the cursor to the next front-row unit.
    //
    // Fallen units are skipped, except for stage 10 in mode 1
    // and stage 5 in mode 3.
    // ---------------------------------------------------------------
    public final void cycleFront() {
        for (int i = 0; i < 2; i++) {
            // cursor % 2 + 1 toggles between 1 and 2, and there are at most two tries, so with one
            // player present the cursor comes back to the same slot. Fallen but present units stay
            // selectable for skill 10 and special 5.
            cursor = cursor % 2 + 1;
            if (units[cursor - 1].present) {
                if (units[cursor - 1].alive || mode == 1 && stage == 10) return;
                if (mode == 3 && stage == 5) return;
            }
        }
    }

    // ---------------------------------------------------------------
    // activateFront  --  target all living front-row units.
    //
    // Starts the action (state 1).
    // ---------------------------------------------------------------
    public final void activateFront() {
        state = 1;

        // Unlike selectAttack, every living player slot is flagged, so tickAction applies the
        // effect to each of them.
        for (int i = 0; i < 2; i++) {
            if (units[i].alive) {
                units[i].targeted = true;
            }
        }
    }

    // ---------------------------------------------------------------
    // activateBack  --  target all living back-row units.
    //
    // Starts the action (state 1).
    // ---------------------------------------------------------------
    public final void activateBack() {
        state = 1;
        // Every living enemy up to 2 + backCount is flagged, so tickAction applies the effect to
        // each.
        for (int i = 2; i < 2 + backCount; i++) {
            if (units[i].alive) {
                units[i].targeted = true;
            }
        }
    }

    // ---------------------------------------------------------------
    // applyAction(int skill)  --  start a skill of the acting unit.
    //
    // Pays the MP cost and chooses the targets for the skill.
    // ---------------------------------------------------------------
    public final void applyAction(int skill) {
        hasPopup = false;
        showSkillPanel = false;
        castStep = 1;
        effectTimer = 0;
        frameTick = 0;
        int actor = findActingUnit();
        // The cost comes from mpCosts. MP is clamped at 0 because this method does not itself
        // check that the unit can pay.
        units[actor].mp = units[actor].mp - mpCosts[skill - 1];
        // Example: mp 3 and cost 5 give -2, clamped to 0, and the skill still goes ahead.
        if (units[actor].mp < 0) units[actor].mp = 0;
        // The mode field is not changed here; callers set it first (the enemy turn sets it to 1).
        this.stage = skill;
        // Targeting depends on the actor's side: a player choosing a single target enters cursor
        // selection (state 4), while an enemy picks one automatically. Skills 1 and 8 hit one
        // opponent, 2, 5 and 9 every opponent, 3 and 4 the caster, and 6, 7 and 10 one ally.
        switch (skill) {
            case 1, 8 -> {
                if (actor < 2) selectBackRow();
                else selectAttack();
            }
            case 2, 5, 9 -> {
                if (actor < 2) activateBack();
                else activateFront();
            }
            case 3, 4 -> {
                state = 1;
                units[actor].targeted = true;
            }
            case 6, 7, 10 -> {
                if (actor < 2) selectFrontRow();
                else selectWeakest();
            }
        }
    }

    // ---------------------------------------------------------------
    // applySpecial(int potion)  --  start a special action of the acting unit.
    //
    // Chooses the targets for the given special.
    // ---------------------------------------------------------------
    public final void applySpecial(int potion) {
        // Unlike applyAction, no MP is spent. Specials 1-5 and 7 pick a player unit with the
        // cursor, 6, 8 and 10 hit every living enemy, and 9 targets the actor itself; any other
        // number leaves state and targets unchanged.
        hasPopup = false;
        showItemPanel = false;
        castStep = 1;
        effectTimer = 0;
        frameTick = 0;
        int actor = findActingUnit();
        this.stage = potion;
        if (potion >= 1 && potion <= 5 || potion == 7) {
            selectFrontRow();
        } else {
            if (potion == 6 || potion == 8 || potion == 10) {
                activateBack();
                if (potion == 8) {
                    // Reset on every use of special 8, so a previous use cannot stretch this one's
                    // effect length.
                    fled = false;
                    for (int i = 2; i < 2 + backCount; i++) {
                        // Each standing enemy flees on a roll below 70 out of 1-100, walking to
                        // 120 px left of its home. fled records whether any fled, so update
                        // gives the effect 15 steps to let them walk off instead of 0.
                        if (units[i].alive && GameScreen.randomRange(1, 100) < 70) {
                            units[i].fleeing = true;
                            fled = true;
                            units[i].setTarget(units[i].homeX - 120, units[i].homeY);
                        }
                    }
                }
                return;
            }
            if (potion == 9) {
                state = 1;
                units[actor].targeted = true;
            }
        }
    }

    // ---------------------------------------------------------------
    // selectAttack  --  choose a front-row target for an enemy.
    //
    // With one living front unit, target it. With two, prefer the first
    // at half HP or below, else the one with the lower defense.
    // ---------------------------------------------------------------
    public final void selectAttack() {
        state = 1;
        // With no living player unit nothing is flagged, although state is already 1.
        switch (countFront()) {
            default -> {
            }
            case 1 -> {
                for (int i = 0; i < 2; i++) {
                    if (units[i].present && units[i].alive) {
                        units[i].targeted = true;
                        return;
                    }
                }
            }
            case 2 -> {
                int lowest = 0;
                for (int i = 0; i < 2; i++) {
                    // Slot 0 is checked first. Example: with max HP 100, hp 50 qualifies (50 <=
                    // 50) and hp 51 does not; if neither qualifies, a tie in getDefense goes to
                    // slot 0.
                    if (units[i].hp <= units[i].getMaxHp() / 2) {
                        lowest = 1;
                        units[i].targeted = true;
                        break;
                    }
                }
                if (lowest == 0) {
                    if (units[0].getDefense() <= units[1].getDefense()) {
                        units[0].targeted = true;
                        return;
                    }
                    units[1].targeted = true;
                }
            }
        }
    }

    // ---------------------------------------------------------------
    // selectWeakest  --  target the first living back-row unit
    // with at most 10000 HP.
    // ---------------------------------------------------------------
    public final void selectWeakest() {
        state = 1;
        int i;
        // The loop has an empty body; its condition does the search, stopping at the first alive
        // enemy slot with hp at most 10000.
        for (i = 2; i < 2 + backCount && (!units[i].alive || units[i].hp > 10000); i++) ;
        units[i].targeted = true;
    }

    // ---------------------------------------------------------------
    // Count living front-row units (player side, slots 0-1).
    // ---------------------------------------------------------------
    public final int countFront() {
        int n = 0;
        for (int i = 0; i < 2; i++) {
            // Both present and alive are required, so a player slot left out of the battle never
            // counts.
            if (units[i].present && units[i].alive)
                n = n + 1;
        }
        return n;
    }

    // ---------------------------------------------------------------
    // Count living back-row units (enemy side, slots 2-4).
    // ---------------------------------------------------------------
    public final int countBack() {
        int n = 0;
        for (int i = 2; i < 2 + backCount; i++) {
            // Only alive is tested; a fled enemy counts 0 because checkBattleEnd clears alive for
            // it.
            if (units[i].alive)
                n = n + 1;
        }
        return n;
    }

    // ---------------------------------------------------------------
    // averageBackLevel() -- Calculate average level of enemy units
    // ---------------------------------------------------------------
    public final int averageBackLevel() {
        int total = 0;

        // Sum levels of all back-row enemies
        for (int i = 2; i < 2 + backCount; i++) {
            // Every enemy slot up to 2 + backCount counts, fallen or fled, and the division
            // truncates. Example: levels 2, 3 and 3 sum to 8, and 8 / 3 gives 2.
            total += units[i].level;
        }

        // Calculate average
        return total / backCount;
    }

    // ---------------------------------------------------------------
    // computeScore() -- Compute experience score based on battle outcome
    // ---------------------------------------------------------------
    public final int computeScore() {
        // Example: players at levels 5 and 6 average 5, and enemies at levels 3 and 4 average 3.
        // The weights are 15 + 25 = 40, and diff 2 gives 40 * 7 / 10 = 28.
        int score;

        // Calculate average level of player's front-line units
        int playerAvg;
        // A unit absent from the battle (present false) is left out. When unit 0 is absent, unit
        // 1's level is used alone.
        if (units[0].present) {
            if (units[1].present) {
                playerAvg = (units[0].level + units[1].level) / 2;
            } else {
                playerAvg = units[0].level;
            }
        } else {
            playerAvg = units[1].level;
        }

        // Calculate enemy average level
        int enemyAvg = averageBackLevel();

        // Sum weighted levels of present enemies (levelWeights based)
        score = 0;
        // levelWeights has ten entries, so each counted enemy level must be 1-10.
        for (int i = 2; i < 2 + backCount; i++) {
            // Enemies that left the battle (present false) add no weight; fallen enemies still
            // count.
            if (units[i].present) {
                // Look up weight value based on level
                score += levelWeights[units[i].level - 1];
            }
        }

        // Adjust score based on level difference
        int diff = playerAvg - enemyAvg;
        // Multiplying before dividing keeps integer precision: 40 * 7 / 5 = 56. Bands: diff -3 or
        // lower gives 140%, -1 to -2 gives 120%, 0 leaves the score unchanged, 1 to 2 gives 70%,
        // and 3 or more gives 20%.
        if (diff < -2) {
            score = score * 7 / 5; // 140% - player much weaker
        } else if (diff < 0) {
            score = score * 6 / 5; // 120% - player slightly weaker
        } else if (diff == 0) {
            // Score unchanged - evenly matched
        } else if (diff <= 2) {
            score = score * 7 / 10; // 70% - player slightly stronger
        } else {
            score /= 5; // 20% - player much stronger
        }

        return score;
    }

}
