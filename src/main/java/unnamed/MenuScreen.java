/*
 * Builds and draws the pop-up menu for one menu type, reading its labels from GameScreen state.
 * setMenu fills a new ScrollMenu with labels and per-item enabled flags and sets dirty. draw then
 * repaints the screen underneath once, chosen by game.previousState, and draws the panel on every
 * call. update only drives the menu's blinking.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen {
    public ScrollMenu menu;
    /**
     * The type most recently passed to setMenu.
     */
    public int menuType;
    /**
     * Index into game.battleScene.units of the unit whose details type 6 lists; set it before
     * calling setMenu(6).
     */
    public int selectedIndex;
    public int chosenPotion;
    /**
     * When true, draw repaints the background before the panel and then clears the flag.
     */
    public boolean dirty;
    private GameScreen game;
    
    public MenuScreen(GameScreen game) {
    	this.menu = null;
        this.dirty = false;
        this.game = game;
    }
    
    /**
     * Types 1 and 2 and type 9 have fixed labels, 3 and 4 use the save slot labels, 5 and 8 list
     * unit names, 6 lists one unit's stats and 7 lists item counts. Any other value keeps the old
     * menu but still sets dirty.
     */
    public final void setMenu(final int menuType) {
        this.menuType = menuType;
        switch (menuType) {
            case 1: {
                //游戏菜单
                (this.menu = new ScrollMenu(5, 4, 5, true)).items[0] = "继续游戏";
                this.menu.items[1] = "存储进度";
                this.menu.items[2] = "读取进度";
                if (game.soundOn) {
                    this.menu.items[3] = "音效 开";
                }
                else {
                    this.menu.items[3] = "音效 关";
                }
                this.menu.items[4] = "主菜单";
                for (int i = 0; i < 5; ++i) {
                    this.menu.itemEnabled[i] = true;
                }
                // Item 1 is disabled when previousState is 3, the state in which draw repaints the
                // battle scene.
                if (game.previousState == 3) {
                    this.menu.itemEnabled[1] = false;
                    break;
                }
                break;
            }
            case 2: {
                //Item菜单
                (this.menu = new ScrollMenu(3, 5, 3, true)).items[0] = "属性";
                this.menu.items[1] = "道具";
                this.menu.items[2] = "金钱 " + game.gold;
                for (int i = 0; i < 3; ++i) {
                    this.menu.itemEnabled[i] = true;
                }
                // As in type 1, item 1 is disabled when the menu opens from state 3.
                if (game.previousState == 3) {
                    this.menu.itemEnabled[1] = false;
                    break;
                }
                break;
            }
            case 3: {
                // Three slots, each enabled only when game.saveSlotUsed marks it as used.
                this.menu = new ScrollMenu(3, 10, 3, true);
                for (int i = 0; i < 3; i++) {
                    this.menu.items[i] = game.saveSlotLabels[i];
                }
                for (int i = 0; i < 3; ++i) {
                    if (game.saveSlotUsed[i]) {
                        this.menu.itemEnabled[i] = true;
                    }
                    else {
                        this.menu.itemEnabled[i] = false;
                    }
                }
                break;
            }
            case 4: {
                // Only the first two slot labels are listed here, and both are enabled whether or
                // not they are used.
                this.menu = new ScrollMenu(2, 10, 2, true);
                for (int i = 0; i < 2; i++) {
                    this.menu.items[i] = game.saveSlotLabels[i];
                    this.menu.itemEnabled[i] = true;
                }
                break;
            }
            case 8:
            case 5: {
                //选择人物
                this.menu = new ScrollMenu(2, 2, 2, true);
                for (int i = 0; i < 2; ++i) {
                    this.menu.items[i] = game.battleScene.units[i].name;
                    if (game.battleScene.units[i].present) {
                        this.menu.itemEnabled[i] = true;
                    }
                    else {
                        this.menu.itemEnabled[i] = false;
                    }
                }
                break;
            }
            case 6: {
                (this.menu = new ScrollMenu(7, 6, 7, true)).items[0] = "     " + game.battleScene.units[this.selectedIndex].name;
                this.menu.items[1] = "等级 " + game.battleScene.units[this.selectedIndex].level;
                this.menu.items[2] = "生命 " + game.battleScene.units[this.selectedIndex].hp + " / " + game.battleScene.units[this.selectedIndex].getMaxHp();
                this.menu.items[3] = "魔法 " + game.battleScene.units[this.selectedIndex].mp + " / " + game.battleScene.units[this.selectedIndex].getMaxMp();
                this.menu.items[4] = "攻击 " + game.battleScene.units[this.selectedIndex].baseAtk + " + " + game.battleScene.units[this.selectedIndex].bonusAtk;
                this.menu.items[5] = "防御 " + game.battleScene.units[this.selectedIndex].baseDef + " + " + game.battleScene.units[this.selectedIndex].bonusDef;
                // The experience target is expFactors[level - 1] * levelWeights[level - 1], so
                // level must be at least 1.
                final int i = Battle.expFactors[game.battleScene.units[this.selectedIndex].level - 1] * Battle.levelWeights[game.battleScene.units[this.selectedIndex].level - 1];
                this.menu.items[6] = "经验 " + game.battleScene.units[this.selectedIndex].exp + " / " + i;
                for (int j = 0; j < 7; ++j) {
                    this.menu.itemEnabled[j] = true;
                }
                break;
            }
            case 7: {
                //道具界面
                this.menu = new ScrollMenu(5, 6, 10, true);
                for (int i = 0; i < 10; ++i) {
                    this.menu.itemEnabled[i] = false;
                    if (game.potionCounts[i] != 0) {
                        if (i == 0 || i == 1 || i == 2 || i == 4) {
                            this.menu.itemEnabled[i] = true;
                        }
                    }
                    this.menu.items[i] = GameScreen.potionNames[i] + "   " + game.potionCounts[i];
                }
                break;
            }
            case 9: {
                (this.menu = new ScrollMenu(2, 1, 2, true)).items[0] = "是";
                this.menu.items[1] = "否";
                for (int i = 0; i < 2; ++i) {
                    this.menu.itemEnabled[i] = true;
                }
                break;
            }
        }
        this.dirty = true;
    }
    
    public final void update() {
        this.menu.tickBlink();
    }
    
    public final void draw(final Graphics graphics) {
        if (this.dirty) {
            // For any previousState other than 6, 3 and 7, whatever was drawn before stays as the
            // background.
            if (game.previousState == 6) {
                game.mapScene.render(graphics);
            }
            else if (game.previousState == 3) {
                game.battleScene.paint(graphics);
            }
            else if (game.previousState == 7) {
                graphics.setColor(0, 78, 152);
                graphics.fillRect(0, 0, 176, 208);
            }
            this.dirty = false;
        }
        // Anchor 3 is HCENTER with VCENTER, so the panel is centred on (88, 104), the middle of
        // the 176 by 208 screen.
        this.menu.drawPanel(graphics, 88, 104, 3);
    }
}
