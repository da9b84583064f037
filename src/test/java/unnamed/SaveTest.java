/*
 * End-to-end test on the emulated phone. A new game is started into the bar, and its state is
 * changed while paused. It is then saved to slot 1 from the system menu and the MIDlet is quit
 * through the title. After a fresh start it checks the slot label, which slots can be chosen, and
 * that each changed value loads back.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

/** Saving on the map, leaving the game, and loading the save after the MIDlet starts again. */
class SaveTest {
    /**
     * Reassigned after the restart, so the after-each stop always ends whichever emulator is
     * running.
     */
    private Phone phone;

    @AfterEach
    void stop() {
        phone.stop();
    }

    @Test
    void aSaveLoadsBackAfterTheMidletStartsAgain() throws Exception {
        phone = Phone.start();
        GameScreen game = phone.game;
        phone.newGameToBar();
        // Read before skill 3 is applied, so after loading the member's max HP must equal its
        // value from before the skill.
        int maxHp = game.battleScene.units[0].getMaxHp();
        phone.paused(() -> {
            // What skill 3 leaves on member 0 when a fight ends within its five turns.
            game.battleScene.units[0].applySkill(3);
            game.gold = 777;
            game.potionCounts[4] = 3;
            game.battleScene.units[1].revive();
            game.battleScene.units[0].exp = 5;
            game.battleScene.learned[2] = true;
            game.mapScene.player.place(4, 6, (byte) 1);
        });
        // SOFT_LEFT opens the system menu (state 8), and its entry 2 opens the slot list in save
        // mode (menuType 4).
        phone.press(Phone.SOFT_LEFT, "system menu", () -> game.screenState == 8);
        phone.choose(2);
        Phone.waitFor("slots", () -> game.itemMenu.menuType == 4);
        phone.press(Phone.FIRE, "save in slot 1", () -> game.saveSlotUsed[0]);
        // Kept to compare with the label the restarted game reads from storage.
        String label = game.saveSlotLabels[0];
        // Back returns to the system menu list (menuType 1), whose entry 5 leads to the title
        // (state 7); title entry 5 then ends the MIDlet.
        phone.press(Phone.SOFT_RIGHT, "back", () -> game.itemMenu.menuType == 1);
        phone.choose(5);
        Phone.waitFor("the title", () -> game.screenState == 7);
        phone.titleEntry(5);
        Phone.waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);

        // The new Phone runs a new MIDlet instance, so nothing carries over in memory and every
        // value below must come from the save.
        phone = Phone.restart();
        GameScreen again = phone.game;
        phone.toTitle();
        assertEquals(label, again.saveSlotLabels[0]);
        phone.titleEntry(1);
        // Title entry 1 opens the same slot list in load mode (menuType 3).
        Phone.waitFor("slots", () -> again.screenState == 8 && again.itemMenu.menuType == 3);
        assertFalse(again.itemMenu.menu.itemEnabled[1], "slot 2 was never used");
        // Slot 3 holds the automatic save made when the new game reached the bar.
        assertTrue(again.itemMenu.menu.itemEnabled[2], "the automatic save");
        // Down moves to the disabled slot 2, and FIRE there leaves the screen in state 8.
        phone.tap(Phone.DOWN);
        phone.tap(Phone.FIRE);
        assertEquals(8, again.screenState, "an unused slot cannot be chosen");
        phone.tap(Phone.UP);
        phone.press(Phone.FIRE, "load slot 1", () -> again.screenState == 6);
        assertEquals(777, again.gold);
        assertEquals(3, again.potionCounts[4]);
        assertTrue(again.battleScene.units[1].present);
        assertEquals(5, again.battleScene.units[0].exp);
        assertEquals(maxHp, again.battleScene.units[0].getMaxHp());
        assertTrue(again.battleScene.learned[2]);
        // The bar is map 7 on stage 90.
        assertEquals(7, again.mapScene.mapId);
        assertEquals(90, again.mapScene.stageId);
        assertEquals(4, again.mapScene.player.x);
        assertEquals(6, again.mapScene.player.y);
    }
}
