/*
 * Holds one battle unit's stats, status effects, movement and hit display, for a party member or
 * an enemy. setKind resets the unit, picks its size and skills by kind and calls setLevel, which
 * derives base stats from the level and refills hp and mp. Status bits in statusFlags are set by
 * addStatus, counted once per turn by updateStatus and cleared by removeStatus, which also
 * reverses their stat changes. applySkill and applyItem route their effects through these methods,
 * and moveToward and advance shift the position. load reads back the fields in the order save
 * writes them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Hero {
    // 名字
    public String name = null;

    // 等级
    public byte level;

    // 生命值
    public int hp;
    /**
     * Maximum hp is baseHp plus bonusHp, as getMaxHp returns; status 128 triples baseHp while it
     * lasts.
     */
    public int baseHp;
    public int bonusHp;

    // 魔法值
    public int mp;
    /**
     * Maximum mp is baseMp plus bonusMp; status 128 triples baseMp as well.
     */
    public int baseMp;
    public int bonusMp;

    // 攻击力
    public int baseAtk;
    public int bonusAtk;
    /**
     * getDefense adds bonusDef to baseDef; status 32 doubles baseDef and removeStatus(32) halves
     * it back.
     */
    public int baseDef;
    public int bonusDef;

    // 经验值
    public int exp = 0;
    public int noticeIcon = 0;

    // 人物是否在场
    public boolean present;

    // 人物是否存活
    public boolean alive;

    /**
     * Set by updateStatus at the start of the unit's turn and cleared by resetTurn and revive.
     */
    public boolean acting;

    public boolean targeted;
    public boolean fleeing = false;

    // 状态值
    public int statusFlags;
    public int turnDelay;

    public int waitTimer;
    /**
     * Each timer counts turns in updateStatus, and its status ends when the timer equals the
     * duration. A duration of -1 never matches, so a status added that way lasts until something
     * removes it.
     */
    public int sleepTimer;
    public int sleepDuration;
    public int confusionTimer;
    public int confusionDuration;
    public int boostTimer;
    public int boostDuration;
    public int immuneTimer;
    public int immuneDuration;
    public int invisibleTimer;
    public int invisibleDuration;

    /**
     * Current drawing position; draw centres the hit text on posX and places it above posY minus
     * height.
     */
    public int posX;
    public int posY;

    // 开始移动点
    public int homeX;
    public int homeY;

    // 目标移动点
    private int targetX;
    private int targetY;


    /**
     * Set by setKind: fixed for kinds 1, 2 and 30, read from Battle.frameRects for the other
     * kinds.
     */
    public int width;
    public int height;

    /**
     * advance steps 10 px in this direction.
     */
    public boolean facingRight;
    /**
     * updateAnimation toggles between 0 and 1 and leaves any other value alone; advance sets 4.
     */
    public byte state;

    /**
     * Both change only while bit 1 or bit 8 is set: animFrame moves on every 7 animation ticks.
     */
    public int animStep = 0;
    public int animFrame = 0;

    /**
     * Last amount passed to takeDamage; draw shows a negative value as a green gain.
     */
    public int lastDamage;
    /**
     * -1 means nothing to show, 0 a miss, 1 a normal hit and 2 a double hit; draw reads it.
     */
    public int hitResult;
    /**
     * Kinds 1, 2 and 30 get a name and a fixed size; the other kinds take their size from
     * Battle.frameRects.
     */
    public int kind;

    private int frameTick;

    /**
     * Ten skill slots, indexed 0 to 9, filled by setKind; countSkills returns how many are true.
     */
    public boolean[] learnedSkills;

    public Hero() {
        this.learnedSkills = new boolean[10];
    }

    /**
     * Clears all per-battle state and status timers, then configures the unit by kind. Bonuses are
     * zeroed before setLevel runs, so a unit set up here starts with hp and mp equal to its base
     * maxima.
     */
    public final void setKind(int kind) {
        this.kind = kind;
        this.state = 0;
        this.alive = true;
        this.acting = false;
        this.targeted = false;
        this.statusFlags = 0;
        this.waitTimer = 0;
        this.sleepTimer = 0;
        this.confusionTimer = 0;
        this.boostTimer = 0;
        this.immuneTimer = 0;
        this.frameTick = 0;
        this.animStep = 0;
        this.hitResult = -1;
        this.bonusHp = 0;
        this.bonusMp = 0;
        this.bonusAtk = 0;
        this.bonusDef = 0;
        this.turnDelay = 10;
        int i2;
        switch (this.kind) {
            case 1:
                this.name = "\u6d77\u5170";
                this.setLevel((byte) 1);
                this.width = 21;
                this.height = 40;
                this.facingRight = true;
                for (i2 = 0; i2 < 5; i2++) {
                    this.learnedSkills[i2] = true;
                }
                for (i2 = 5; i2 < 10; i2++) {
                    this.learnedSkills[i2] = false;
                }
                return;
            // Kind 30 shares the stats and skills of kind 2 but starts facing left.
            case 2:
            case 30:
                this.name = "\u660e\u96c5";
                this.setLevel((byte) 3);
                this.width = 19;
                this.height = 40;
                if (this.kind == 2) {
                    this.facingRight = true;
                } else {
                    this.facingRight = false;
                }
                for (i2 = 0; i2 < 5; i2++) {
                    this.learnedSkills[i2] = false;
                }
                for (i2 = 5; i2 < 10; i2++) {
                    this.learnedSkills[i2] = true;
                }
                return;
            // Kinds 10 to 18 get level kind - 9, so kind 12 is level 3; kinds 19, 20 and 21 get
            // levels 5, 7 and 10. Any other kind skips setLevel and keeps its previous level and
            // stats.
            default:
                if (this.kind >= 10 && this.kind <= 18) {
                    this.setLevel((byte) (this.kind - 9));
                } else if (this.kind == 19) {
                    this.setLevel((byte) 5);
                } else if (this.kind == 20) {
                    this.setLevel((byte) 7);
                } else if (this.kind == 21) {
                    this.setLevel((byte) 10);
                }
                this.facingRight = false;
                // Each enemy kind owns six entries of Battle.frameRects starting at (kind - 10) *
                // 6: width is entry 1 minus entry 0 and height entry 5 minus entry 4, so kind 12
                // reads entries 12 to 17.
                int i3 = (this.kind - 10) * 6;
                this.width = Battle.frameRects[i3 + 1] - Battle.frameRects[i3];
                this.height = Battle.frameRects[i3 + 5] - Battle.frameRects[i3 + 4];
                int i4;
                for (i4 = 0; i4 < 10; i4++) {
                    this.learnedSkills[i4] = false;
                }
                switch (this.kind) {
                    case 10:
                        this.learnedSkills[7] = true;
                        return;
                    case 11:
                        this.learnedSkills[7] = true;
                        return;
                    case 12:
                        this.learnedSkills[7] = true;
                        return;
                    case 13:
                        this.learnedSkills[5] = true;
                        this.learnedSkills[7] = true;
                        return;
                    case 14:
                        this.learnedSkills[7] = true;
                        return;
                    case 15:
                        this.learnedSkills[5] = true;
                        this.learnedSkills[7] = true;
                        return;
                    case 16:
                        this.learnedSkills[8] = true;
                        return;
                    case 17:
                        this.learnedSkills[5] = true;
                        this.learnedSkills[8] = true;
                        this.learnedSkills[9] = true;
                        return;
                    case 18:
                        this.learnedSkills[8] = true;
                        this.learnedSkills[9] = true;
                        return;
                    case 19:
                    case 20:
                    case 21:
                        // Kinds 19 to 21 learn the odd slots 1, 3, 5, 7 and 9.
                        this.learnedSkills[9] = this.learnedSkills[7] = this.learnedSkills[5] = this.learnedSkills[3] = this.learnedSkills[1] = true;
                        return;
                    default:
                        return;
                }
        }
    }

    public final int countSkills() {
        int i = 0;
        for (int i2 = 0; i2 < 10; i2++) {
            if (this.learnedSkills[i2]) {
                i++;
            }
        }
        return i;
    }

    /**
     * Recomputes the base stats from level by kind, then refills hp and mp to the new maxima with
     * bonuses included. For kind 1 at level 2 this gives hp 125, mp 75, attack 35 and defense 18.
     * Kinds 19 to 21 use fixed values and ignore level.
     */
    public final void setLevel(byte level) {
        // The base stats set below replace any doubling or tripling, so those statuses end too.
        this.removeStatus(32);
        this.removeStatus(128);
        this.level = level;
        switch (this.kind) {
        case 1:
            this.baseHp = this.level * 25 + 75;
            this.baseMp = this.level * 15 + 45;
            this.baseAtk = this.level * 25 - 15;
            this.baseDef = this.level * 12 - 6;
            break;
        case 2:
        case 30:
            this.baseHp = this.level * 20 + 30;
            this.baseMp = this.level * 25 + 75;
            this.baseAtk = this.level * 20 - 11;
            this.baseDef = this.level * 12 - 7;
            break;
        case 19:
            this.baseHp = 300;
            this.baseMp = 100;
            this.baseAtk = 100;
            this.baseDef = 50;
            break;
        case 20:
            this.baseHp = 600;
            this.baseMp = 200;
            this.baseAtk = 180;
            this.baseDef = 80;
            break;
        case 21:
            this.baseHp = 900;
            this.baseMp = 400;
            this.baseAtk = 250;
            this.baseDef = 120;
            break;
        // The default covers the enemy kinds 10 to 18 and any other kind: level 3 gives hp 37, mp
        // 40, attack 35 and defense 27.
        default:
            this.baseHp = 19 + this.level * 6;
            this.baseMp = 10 + this.level * 10;
            this.baseAtk = this.level * 15 - 10;
            this.baseDef = this.level * 12 - 9;
            break;
        }
        this.hp = this.getMaxHp();
        this.mp = this.getMaxMp();
    }

    /**
     * Puts the unit back on its home point and clears the hit display.
     */
    public final void resetBattle() {
        this.posX = this.homeX;
        this.posY = this.homeY;
        this.state = 0;
        this.lastDamage = 0;
        this.hitResult = -1;
    }

    /**
     * Runs once at the start of the unit's turn: marks it acting, counts each timed status and
     * ends it when its timer reaches its duration, and applies the damage of status 4.
     */
    public final void updateStatus() {
        this.acting = true;
        if ((this.statusFlags & 0x80) != 0) {
            this.boostTimer++;
            if (this.boostTimer == this.boostDuration) {
                this.removeStatus(128);
            }
        }
        if ((this.statusFlags & 0x40) != 0) {
            this.immuneTimer++;
            if (this.immuneTimer == this.immuneDuration) {
                this.removeStatus(64);
            }
        }
        // Status 4 takes a tenth of current hp each turn, so 95 hp loses 9; below 10 hp it deals
        // nothing.
        if ((this.statusFlags & 4) != 0) {
            this.hitResult = 1;
            this.takeDamage(this.hp / 10);
        }
        if ((this.statusFlags & 1) != 0) {
            this.sleepTimer++;
            if (this.sleepTimer == this.sleepDuration) {
                this.removeStatus(1);
            }
        }
        if ((this.statusFlags & 8) != 0) {
            this.confusionTimer++;
            if (this.confusionTimer == this.confusionDuration) {
                this.removeStatus(8);
            }
        }
        if ((this.statusFlags & 0x10) != 0) {
            this.invisibleTimer++;
            if (this.invisibleTimer == this.invisibleDuration) {
                this.removeStatus(16);
            }
        }
        // Status 32 is dropped on the unit's next update, so the doubled defense lasts only until
        // then.
        if ((this.statusFlags & 0x20) != 0) {
            this.removeStatus(32);
        }
    }

    /**
     * Clears the turn state and returns the unit home through resetBattle.
     */
    public final void resetTurn() {
        this.hitResult = -1;
        this.acting = false;
        this.waitTimer = 0;
        this.resetBattle();
    }

    /**
     * Sets the far end of the path that moveToward follows; the home point is the other end.
     */
    public final void setTarget(int x, int y) {
        this.targetX = x;
        this.targetY = y;
    }

    /**
     * status is a single status bit and duration its length in turns. If the bit is already set,
     * nothing changes, the duration is not refreshed, and the call is reported as a miss.
     */
    public final void addStatus(int status, int duration) {
        if ((this.statusFlags & status) != 0) {
            this.hitResult = 0;
            return;
        }
        // Statuses 1, 4 and 8 are refused while bit 64 is set, and this is also reported as a
        // miss. Adding 64 itself runs clearStatus.
        switch (status) {
        case 1:
            if ((this.statusFlags & 0x40) != 0) {
                this.hitResult = 0;
                return;
            }
            this.sleepTimer = 0;
            this.sleepDuration = duration;
            break;
        case 4:
            if ((this.statusFlags & 0x40) != 0) {
                this.hitResult = 0;
                return;
            }
            break;
        case 8:
            if ((this.statusFlags & 0x40) != 0) {
                this.hitResult = 0;
                return;
            }
            this.confusionTimer = 0;
            this.confusionDuration = duration;
            break;
        case 16:
            this.invisibleTimer = 0;
            this.invisibleDuration = duration;
            break;
        // Doubling is reversed by removeStatus(32): a defense of 27 becomes 54 and returns to 27.
        case 32:
            this.baseDef *= 2;
            break;
        case 64:
            this.immuneTimer = 0;
            this.immuneDuration = duration;
            this.clearStatus();
            break;
        // Tripling raises the maxima but not the current hp or mp; removeStatus(128) divides by 3
        // and then clamps them.
        case 128:
            this.baseHp *= 3;
            this.baseMp *= 3;
            this.boostTimer = 0;
            this.boostDuration = duration;
            break;
        }
        // The bit is set only after the checks above pass, so a refused call leaves the flags
        // unchanged.
        this.statusFlags |= status;
    }

    /**
     * Returns at once if none of the bits in status are set. Only 32 and 128 carry stat changes to
     * undo.
     */
    public final void removeStatus(int status) {
        if ((this.statusFlags & status) == 0) {
            return;
        }
        switch (status) {
        case 32:
            this.baseDef /= 2;
            break;
        // Dividing by 3 reverses the tripling, so 225 becomes 75; hp and mp are then clamped to
        // the lower maxima.
        case 128:
            this.baseHp /= 3;
            this.baseMp /= 3;
            if (this.hp > this.getMaxHp()) {
                this.hp = this.getMaxHp();
            }
            if (this.mp > this.getMaxMp()) {
                this.mp = this.getMaxMp();
            }
            break;
        }
        // status ^ 0xFFFFFFFF is ~status, which clears only the bits in status.
        this.statusFlags &= status ^ 0xFFFFFFFF;
    }

    /**
     * Applies the effect of skill number skill to this unit as its target; unlisted numbers do
     * nothing. Skills 1, 2, 5 and 9 also call advance, which shifts the unit 10 px and sets state
     * 4. Skill 10 fully restores the unit and marks it alive.
     */
    public final void applySkill(int skill) {
        switch (skill) {
        default:
            break;
        case 3:
            this.addStatus(128, 5);
            break;
        case 4:
            this.addStatus(64, 5);
            break;
        // Duration -1 never equals the timer, so the status lasts until it is cleared, for example
        // by skill 7 or by status 64.
        case 5:
            this.addStatus(8, -1);
            this.advance();
            break;
        case 6:
            // Heals 30% of max hp, so a maximum of 150 heals 45, capped at the maximum.
            this.hp += this.getMaxHp() * 3 / 10;
            if (this.hp > this.getMaxHp()) {
                this.hp = this.getMaxHp();
            }
            break;
        case 7:
            this.clearStatus();
            break;
        case 10:
            this.mp = this.getMaxMp();
            this.hp = this.getMaxHp();
            this.state = 0;
            this.alive = true;
            break;
        case 8:
            this.addStatus(1, 3);
            break;
        case 9:
            this.addStatus(4, -1);
            this.advance();
            break;
        case 1:
        case 2:
            this.advance();
            break;
        }
    }

    /**
     * Removes bits 4, 1, 8 and 2, none of which change stats; bits 16, 32, 64 and 128 are kept.
     */
    public final void clearStatus() {
        this.removeStatus(4);
        this.removeStatus(1);
        this.removeStatus(8);
        this.removeStatus(2);
    }

    /**
     * Applies item number potion to this unit. Items 1 to 4 heal with a cap at the maxima, 5 fully
     * restores and revives, 10 deals a fixed 300 shown as a normal hit, and 6 and 10 also call
     * advance.
     */
    public final void applyItem(int potion) {
        switch (potion) {
        case 1:
            this.hp += 50;
            if (this.hp > this.getMaxHp()) {
                this.hp = this.getMaxHp();
            }
            break;
        case 2:
            this.mp += 20;
            if (this.mp > this.getMaxMp()) {
                this.mp = this.getMaxMp();
            }
            break;
        case 3:
            this.hp += 100;
            if (this.hp > this.getMaxHp()) {
                this.hp = this.getMaxHp();
            }
            break;
        case 10:
            this.takeDamage(300);
            this.lastDamage = 300;
            this.hitResult = 1;
            this.advance();
            break;
        case 4:
            this.hp += 25;
            if (this.hp > this.getMaxHp()) {
                this.hp = this.getMaxHp();
            }
            this.mp += 25;
            if (this.mp > this.getMaxMp()) {
                this.mp = this.getMaxMp();
            }
            break;
        case 5:
            this.hp = this.getMaxHp();
            this.mp = this.getMaxMp();
            this.state = 0;
            this.alive = true;
            break;
        case 6:
            this.addStatus(8, 3);
            this.advance();
            break;
        case 9:
            this.addStatus(64, 5);
            break;
        case 7:
            this.addStatus(16, 4);
            break;
        // Item 8 changes nothing on the unit.
        case 8:
            break;
        }
    }

    /**
     * When forward is true, moves 20 px per call along x from home toward the target; when false,
     * back home. y is interpolated on the straight line. From (0,0) toward (100,50), the first step
     * gives (20,10). Returns true once it snaps onto the end point.
     */
    public final boolean moveToward(boolean forward) {
        int x;
        int y;
        int x2;
        int y2;
        if (forward) {
            x = this.homeX;
            y = this.homeY;
            x2 = this.targetX;
            y2 = this.targetY;
        } else {
            x = this.targetX;
            y = this.targetY;
            x2 = this.homeX;
            y2 = this.homeY;
        }

        // Comparing posX with the end x sets the step direction, so the unit moves toward x2 from
        // either side. posY is recomputed from the line through (x, y) and (x2, y2) rather than
        // stepped.
        if (this.posX < x2) {
            if (this.posX + 20 < x2) {
                this.posX += 20;
                this.posY = y + (this.posX - x) * (y2 - y) / (x2 - x);
                return false;
            }
            // Within 20 px the unit snaps onto the end point, so the path ends exactly there.
            this.posX = x2;
            this.posY = y2;
            return true;
        } else {
            if (this.posX - 20 > x2) {
                this.posX -= 20;
                this.posY = y + (this.posX - x) * (y2 - y) / (x2 - x);
                return false;
            }
            this.posX = x2;
            this.posY = y2;
            return true;
        }
    }

    /**
     * Resolves an attack by hero on this unit, where i is a bonus percentage on the attacker's
     * attack. Returns 0 for a miss, 1 for a hit and 2 for double damage, and stores the same value
     * in hitResult.
     */
    public final int attack(Hero hero, int i) {
        // While bit 16 is set on the defender, attacks miss.
        if ((this.statusFlags & 0x10) != 0) {
            this.lastDamage = 0;
            this.hitResult = 0;
            return 0;
        }
        int i2;
        int i3;
        int i4;
        int atk = hero.getAttack();
        // Damage is attack * (100 + i) / (10 * defense), clamped at 0, plus
        // GameScreen.randomRange(1, 5). Attack 35, i 0 and defense 27 give 3500 / 270 = 12 before
        // the random part.
        if ((i2 = atk * (100 + i) / (10 * this.getDefense())) < 0) {
            i2 = 0;
        }
        i3 = i2 + GameScreen.randomRange(1, 5);
        // i and i2 are reused as the miss and double chances in percent, chosen from the
        // attacker's level minus this unit's level. A gap of -2 or less gives 30 and 5; -1 to 1
        // gives 10 and 10; 2 to 3 gives 5 and 20; 4 or more gives 0 and 40.
        if ((i4 = hero.level - level) <= -2) {
            i = 30;
            i2 = 5;
        } else if (i4 <= 1) {
            i = 10;
            i2 = 10;
        } else if (i4 <= 3) {
            i = 5;
            i2 = 20;
        } else {
            i = 0;
            i2 = 40;
        }
        // The miss roll comes first, and only a hit rolls for double damage.
        if (GameScreen.randomRange(1, 100) <= i) {
            this.lastDamage = 0;
            this.hitResult = 0;
            return 0;
        }
        if (GameScreen.randomRange(1, 100) <= i2) {
            this.takeDamage(2 * i3);
            this.hitResult = 2;
            return 2;
        }
        this.takeDamage(i3);
        this.hitResult = 1;
        return 1;
    }

    /**
     * hp is clamped at 0. A negative amount raises hp with no cap, and draw then shows it as a
     * gain.
     */
    public final void takeDamage(int amount) {
        this.lastDamage = amount;
        this.hp -= amount;
        if (this.hp <= 0) {
            this.hp = 0;
        }
    }

    public final int getAttack() {
        return this.baseAtk + this.bonusAtk;
    }

    public final int getDefense() {
        return this.baseDef + this.bonusDef;
    }

    public final int getMaxHp() {
        return this.baseHp + this.bonusHp;
    }

    public final int getMaxMp() {
        return this.baseMp + this.bonusMp;
    }

    /**
     * Brings the unit back into play with all statuses ended. A unit at 0 hp returns with half its
     * unboosted baseHp, so 125 gives 62.
     */
    public final void revive() {
        this.present = true;
        this.alive = true;
        // The stat changes of statuses 32 and 128 are undone before the flags are cleared below.
        this.removeStatus(32);
        this.removeStatus(128);
        if (this.hp == 0) {
            this.hp = this.baseHp / 2;
        }
        this.acting = false;
        this.targeted = false;
        this.fleeing = false;
        this.statusFlags = 0;
    }

    /**
     * Called once per animation tick: state flips between 0 and 1 every fourth call. While bit 1
     * or bit 8 is set, animFrame also moves on every seventh call.
     */
    public final void updateAnimation() {
        this.frameTick++;
        if (this.frameTick == 4) {
            this.frameTick = 0;
            if (this.state == 0) {
                this.state = 1;
            } else if (this.state == 1) {
                this.state = 0;
            }
        }
        if ((this.statusFlags & 1) != 0 || (this.statusFlags & 8) != 0) {
            this.animStep++;
            if (this.animStep >= 7) {
                this.animStep = 0;
                this.animFrame++;
                // Bit 1 wins over bit 8, so the unit cycles through two frames instead of three.
                if ((this.statusFlags & 1) != 0) {
                    this.animFrame %= 2;
                    return;
                }
                this.animFrame %= 3;
            }
        }
    }

    /**
     * Shifts the unit 10 px the way it faces and sets state 4. updateAnimation leaves state 4
     * alone, so it stays until something such as resetBattle resets state.
     */
    public final void advance() {
        if (this.facingRight) {
            this.posX += 10;
        } else {
            this.posX -= 10;
        }
        this.state = 4;
    }

    /**
     * Draws nothing while hitResult is negative. A miss draws a fixed red string, a negative
     * lastDamage a green gain and hitResult 1 the damage in red. Any other result passes
     * -lastDamage to Sprites.drawNumber.
     */
    public final void draw(Graphics g) {
        if (this.hitResult < 0) {
            return;
        }
        // The text's bottom sits 10 px above the unit's top edge, since posY is taken as the
        // unit's bottom.
        int n = this.posY - this.height - 10;
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        if (this.hitResult == 0) {
            g.setColor(255, 0, 0);
            g.drawString("\u672a\u51fb\u4e2d", this.posX, n, Graphics.BOTTOM | Graphics.HCENTER);
            return;
        }
        if (this.lastDamage < 0) {
            g.setColor(0, 255, 0);
            g.drawString("+" + -this.lastDamage, this.posX, n, Graphics.BOTTOM | Graphics.HCENTER);
            return;
        }
        if (this.hitResult == 1) {
            g.setColor(255, 0, 0);
            g.drawString("-" + this.lastDamage, this.posX, n, Graphics.BOTTOM | Graphics.HCENTER);
            return;
        }
        Sprites.drawNumber(g, -this.lastDamage, this.posX, n);
    }

    /**
     * Writes 12 ints and 2 booleans in the order load reads them, so the two methods must change
     * together. Kind, name, statuses and position are not written.
     */
    public final void save(DataOutputStream out) throws IOException {
        // Statuses are not saved, so their stat changes end before the stats are written.
        this.removeStatus(32);
        this.removeStatus(128);
        out.writeInt(this.level);
        out.writeInt(this.hp);
        out.writeInt(this.baseHp);
        out.writeInt(this.bonusHp);
        out.writeInt(this.mp);
        out.writeInt(this.baseMp);
        out.writeInt(this.bonusMp);
        out.writeInt(this.baseAtk);
        out.writeInt(this.bonusAtk);
        out.writeInt(this.baseDef);
        out.writeInt(this.bonusDef);
        out.writeInt(this.exp);
        out.writeBoolean(this.present);
        out.writeBoolean(this.alive);
    }

    public final void load(DataInputStream in) throws IOException {
        // level is written as an int and narrowed back to a byte here.
        this.level = (byte)in.readInt();
        this.hp = in.readInt();
        this.baseHp = in.readInt();
        this.bonusHp = in.readInt();
        this.mp = in.readInt();
        this.baseMp = in.readInt();
        this.bonusMp = in.readInt();
        this.baseAtk = in.readInt();
        this.bonusAtk = in.readInt();
        this.baseDef = in.readInt();
        this.bonusDef = in.readInt();
        this.exp = in.readInt();
        this.present = in.readBoolean();
        this.alive = in.readBoolean();
    }
}
