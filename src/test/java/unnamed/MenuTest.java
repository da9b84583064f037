/*
 * Integration tests of the system menu (screen state 8, menu type 1), the item menu (type 2) and
 * its sub-menus, pausing through hideNotify and showNotify, and the title menu (screen state 7).
 * They share one running game and run in a fixed order, each starting where the last one left off.
 * The last test leaves the game on the title. Menu idx counts rows from 1 while items and
 * itemEnabled count from 0, so row n is items[n - 1].
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The system and item menus, pause, and the title entries, in the started game. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuTest extends InGame {
    private final MenuScreen menus = game.itemMenu;

    /** Moves the open menu's cursor to a row and confirms it. */
    private void choose(int row, int menuType) {
        phone.choose(row);
        // Some rows close the menu screen rather than opening another menu type, and the wait
        // accepts either outcome.
        Phone.waitFor("row " + row, () -> game.screenState != 8 || menus.menuType == menuType);
    }

    private void systemMenu() {
        // Soft left on the map opens the system menu.
        phone.press(Phone.SOFT_LEFT, "system menu", () -> game.screenState == 8 && menus.menuType == 1);
    }

    @Test
    @Order(1)
    void theSystemMenuSavesWithTheMapAndTimeAndSwitchesSound() {
        Phone.waitFor("the map", () -> game.screenState == 6);
        systemMenu();
        // Saving is allowed on the map.
        assertTrue(menus.menu.itemEnabled[1]);
        // Row 4 switches the sound; the first switch turns it off, so the game starts with sound
        // on, and item 3's label changes text with the setting.
        choose(4, 1);
        assertFalse(game.soundOn);
        assertEquals("\u97f3\u6548 \u5173 ", menus.menu.items[3]);
        phone.press(Phone.FIRE, "sound on", () -> game.soundOn);
        assertEquals("\u97f3\u6548 \u5f00", menus.menu.items[3]);
        // choose only moves down, so the cursor is put back to row 1 first; one tap then reaches
        // row 2, the save list (type 4).
        menus.menu.idx = 1;
        choose(2, 4);
        phone.press(Phone.FIRE, "save in slot 1", () -> game.saveSlotUsed[0]);
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // The slot label begins with the current map's name and the year, and it is also the first
        // row of the save list.
        assertTrue(game.saveSlotLabels[0].startsWith(GameMap.mapNames[6] + " " + year), game.saveSlotLabels[0]);
        assertEquals(game.saveSlotLabels[0], menus.menu.items[0]);
        phone.press(Phone.SOFT_RIGHT, "back", () -> menus.menuType == 1);
        // In the load list (type 3) only the filled slot 1 is enabled.
        choose(3, 3);
        assertTrue(menus.menu.itemEnabled[0]);
        assertFalse(menus.menu.itemEnabled[1]);
        phone.press(Phone.SOFT_RIGHT, "back", () -> menus.menuType == 1);
        // Row 1, item 0, returns to the map.
        menus.menu.idx = 1;
        phone.press(Phone.FIRE, "continue", () -> game.screenState == 6);
    }

    @Test
    @Order(2)
    void theItemMenuShowsStatusUsesPotionsAndShowsTheGold() {
        Hero member = game.battleScene.units[0];
        game.potionCounts[0] = 2;
        game.potionCounts[3] = 1;
        member.hp = 10;
        // Soft right opens the item menu, where item 2 shows the gold.
        phone.press(Phone.SOFT_RIGHT, "item menu", () -> game.screenState == 8 && menus.menuType == 2);
        assertEquals("\u91d1\u94b1 " + game.gold, menus.menu.items[2]);
        choose(1, 5);
        // Row 1 leads to the member list (type 5), where member 1 is disabled because it is not in
        // the party; confirming member 0 shows its status (type 6): level 1, hp 10 over its
        // maximum, exp 0 over 9.
        assertFalse(menus.menu.itemEnabled[1], "member 1 is not with the party");
        phone.press(Phone.FIRE, "status", () -> menus.menuType == 6);
        assertEquals("\u7b49\u7ea7 1", menus.menu.items[1]);
        assertEquals("\u751f\u547d 10 / " + member.getMaxHp(), menus.menu.items[2]);
        assertEquals("\u7ecf\u9a8c 0 / 9", menus.menu.items[6]);
        phone.press(Phone.SOFT_RIGHT, "back", () -> menus.menuType == 5);
        phone.press(Phone.SOFT_RIGHT, "back", () -> menus.menuType == 2);
        choose(2, 7);
        assertTrue(menus.menu.itemEnabled[0]);
        // In the potion list (type 7), potion 3 has stock yet is disabled because it is for battle
        // only.
        assertFalse(menus.menu.itemEnabled[3], "potion 4 is for battle");
        phone.press(Phone.FIRE, "first potion", () -> menus.menuType == 8);
        // Choosing a member (type 8) uses the potion and goes back to the map: hp 60, one potion
        // left, and a popup of kind 1 showing 50.
        phone.press(Phone.FIRE, "on member 0", () -> game.screenState == 6);
        assertEquals(60, member.hp);
        assertEquals(1, game.potionCounts[0]);
        assertEquals(1, game.mapScene.popupKind);
        assertEquals(50, game.mapScene.popupValue);
    }

    @Test
    @Order(3)
    void hidingPausesIntoTheSystemMenuAndSoundComesBackOnlyIfItWasOn() {
        Phone.waitFor("the map", () -> game.screenState == 6);
        // Hiding the game pauses it into the system menu and turns sound off; showing it again
        // turns sound back on only if it was on when hidden.
        game.hideNotify();
        assertEquals(8, game.screenState);
        assertEquals(1, menus.menuType);
        assertFalse(game.soundOn);
        game.showNotify();
        assertTrue(game.soundOn);
        game.toggleSound();
        game.hideNotify();
        game.showNotify();
        assertFalse(game.soundOn);
        game.toggleSound();
        menus.menu.idx = 1;
        phone.press(Phone.FIRE, "continue", () -> game.screenState == 6);
    }

    @Test
    @Order(4)
    void theSystemMenuCannotSaveInBattleButCanAfterAnEscape() {
        phone.encounter();
        systemMenu();
        // In a fight the save row is disabled, and soft right goes back to the fight (screen state
        // 3).
        assertFalse(menus.menu.itemEnabled[1]);
        phone.press(Phone.SOFT_RIGHT, "back to the fight", () -> game.screenState == 3);
        phone.escape();
        assertEquals(6, game.screenState);
        systemMenu();
        // After escaping to the map, saving is allowed again.
        assertTrue(menus.menu.itemEnabled[1], "saving on the map after an escape");
        menus.menu.idx = 1;
        phone.press(Phone.FIRE, "continue", () -> game.screenState == 6);
    }

    @Test
    @Order(5)
    void theMainMenuEntrySavesToSlot3AndTheTitleWrapsAndSwitchesSound() {
        Phone.waitFor("the map", () -> game.screenState == 6);
        // Slot 3 is cleared first, so the main-menu row must fill it again on the way to the
        // title.
        game.saveSlotUsed[2] = false;
        systemMenu();
        choose(5, 1);
        Phone.waitFor("the title", () -> game.screenState == 7);
        assertTrue(game.saveSlotUsed[2]);
        // The title cursor wraps from entry 0 up to 5 and from 5 down to 0; entry 2 switches the
        // sound off and on.
        phone.press(Phone.UP, "wrap up", () -> Phone.<Integer>field(game, "menuIndex") == 5);
        phone.press(Phone.DOWN, "wrap down", () -> Phone.<Integer>field(game, "menuIndex") == 0);
        phone.press(Phone.DOWN, "load entry", () -> Phone.<Integer>field(game, "menuIndex") == 1);
        phone.press(Phone.DOWN, "sound entry", () -> Phone.<Integer>field(game, "menuIndex") == 2);
        phone.press(Phone.FIRE, "sound off", () -> !game.soundOn);
        phone.press(Phone.FIRE, "sound on", () -> game.soundOn);
    }
}
