/*
 * Ordered story tests that share one running game through InGame. Each test starts where the
 * previous one left it. The bar fight is lost by defending. Boss contacts on three stages are
 * checked for the automatic save, the right fight phase and its opening dialog. The four scripted
 * fights are then won until chapter 1 ends at the title. State is set directly while the game is
 * paused to reach each case quickly.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The scripted fights of the story, from the bar fight to the end of chapter 1. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StoryTest extends InGame {
    /**
     * Taken from the shared game, so every test instance sees the same battle and map.
     */
    private final Battle battle = game.battleScene;
    private final GameMap map = game.mapScene;

    /**
     * The current stage of the transition screen, read through Phone.field.
     */
    private static int stage() {
        return Phone.<Integer>field(game.transitionScreen, "stage");
    }

    /** Defends on every member's turn until the fight ends. */
    private void defendToTheEnd() {
        // State 3 is the fight; command 2 defends, and memberTurn waits for the next member's
        // turn.
        while (game.screenState == 3) {
            phone.command(2);
            phone.memberTurn();
        }
    }

    @Test
    @Order(1)
    void losingTheBarFightGoesOnWithTheStory() {
        // Puts the player where the next FIRE talks to the waitress, opening dialog 3, then dialog
        // 6 leads into the fight.
        phone.place(7, 8, 5, 0);
        phone.press(Phone.FIRE, "talk to the waitress", () -> game.screenState == 5);
        assertEquals(3, game.messagePanel.dialogId);
        phone.readDialog();
        assertEquals(6, game.messagePanel.dialogId);
        phone.readDialog();
        // The bar fight is phase 1 with three back-row enemies and member 1 present.
        Phone.waitFor("bar fight", () -> game.screenState == 3 && battle.phase == 1);
        assertEquals(3, battle.backCount);
        assertTrue(battle.units[1].present);
        defendToTheEnd();
        // Losing leads to transition stage 4 and then to map 1 on stage 50.
        Phone.waitFor("the story goes on", () -> game.screenState == 1 && stage() == 4);
        Phone.waitFor("a year later, on the map", () -> game.screenState == 6);
        assertEquals(50, map.stageId);
        assertEquals(1, map.mapId);
    }

    @Test
    @Order(2)
    void bossContactsSaveAndStartTheirPhases() {
        // Each case is {stageId, trigger index, expected fight phase, opening dialog or -1 for
        // none}. For example, stage 61 with trigger 8 starts phase 4 with no dialog.
        int[][] cases = {{52, 1, 3, 27}, {61, 8, 4, -1}, {80, 4, 5, 97}};
        for (int[] c : cases) {
            Phone.waitFor("the map", () -> game.screenState == 6);
            // A one-element array, so the lambda can hand the boss out of the paused block.
            MapActor[] boss = new MapActor[1];
            phone.paused(() -> {
                battle.units[0].setLevel((byte) 10);
                map.stageId = c[0];
                map.handleTrigger(map.triggers[c[1]]);
                boss[0] = map.enemies[0];
                // Every enemy but the first, the boss, is flagged, so only the boss is left
                // unflagged.
                for (MapActor enemy : map.enemies) {
                    enemy.flagged = enemy != boss[0];
                }
                // Cleared so the next assertion shows that the contact itself made the automatic
                // save.
                game.saveSlotUsed[2] = false;
            });
            assertFalse(boss[0].flagged, "the boss waits on stage " + c[0]);
            phone.paused(() -> {
                // Putting the boss on the player's tile causes the contact.
                boss[0].x = map.player.x;
                boss[0].y = map.player.y;
            });
            // A fight with an opening dialog may be in state 5 rather than 3 when the phase is
            // set.
            Phone.waitFor("boss fight " + c[2], () -> battle.phase == c[2] && (game.screenState == 3 || game.screenState == 5));
            assertTrue(game.saveSlotUsed[2], "saved before the boss of stage " + c[0]);
            if (c[3] >= 0) {
                Phone.waitFor("dialog " + c[3], () -> game.screenState == 5 && game.messagePanel.dialogId == c[3]);
                phone.readDialogs();
            }
            Phone.waitFor("the fight", () -> game.screenState == 3);
            phone.paused(() -> game.previousState = 6);
        }
    }

    @Test
    @Order(3)
    void winningTheScriptedFightsRunsTheirCutscenesToTheEndOfTheChapter() {
        // Each case is {fight phase to start, cutscene stage that follows the win}.
        int[][] cases = {{2, 6}, {3, 8}, {4, 10}, {5, 11}};
        for (int[] c : cases) {
            Phone.waitFor("the map", () -> game.screenState == 6);
            phone.paused(() -> {
                // Level 10 and 1000 bonus defence on both members keep the fight from being lost.
                battle.units[0].setLevel((byte) 10);
                battle.units[0].bonusDef = 1000;
                battle.units[1].bonusDef = 1000;
                battle.startPhase(c[0]);
                game.previousState = 3;
            });
            DialogBox box = game.messagePanel;
            // The fight is over once the dialog shows mode 1 with selectedOption 4; until then
            // each turn either confirms a message or attacks.
            while (!(game.screenState == 5 && box.mode == 1 && box.selectedOption == 4)) {
                Phone.waitFor("member's turn or a message", () -> game.screenState == 5 || battle.state == 3 && battle.hasPopup);
                if (game.screenState == 5 && box.selectedOption != 4) {
                    // Member 1's steal message: one confirm goes back to the fight.
                    Phone.waitFor("message shown", () -> box.state == 1);
                    phone.press(Phone.FIRE, "back to the fight", () -> game.screenState != 5);
                } else if (game.screenState == 3) {
                    // On a member's turn, attack the enemies, which are left at one HP.
                    phone.attackEnemiesAtOneHp();
                }
            }
            phone.readDialogs();
            Phone.waitFor("cutscene " + c[1], () -> game.screenState == 1 && stage() == c[1]);
        }
        // After the fourth fight, the closing text of chapter 1 shows in state 2 without a
        // progress bar, then the title follows.
        Phone.waitFor("chapter 1's closing text", () -> game.screenState == 2 && game.chapterIndex == 1);
        assertFalse(Phone.<LoadingScreen>field(game, "textBox").showProgressBar);
        Phone.waitFor("the title", () -> game.screenState == 7);
    }
}
