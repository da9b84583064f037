/*
 * Drives the game from launch on the emulated phone. The two splash logos are told apart by the
 * pixel colour at (88, 104), and the title by the colour at (5, 5). Help and about are opened from
 * the title and checked against the text files they load. A new game is run through its opening
 * cutscene and dialogs into the bar.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StartTest {
    private Phone phone;

    @AfterEach
    void stop() {
        phone.stop();
    }

    @Test
    void splashShowsBothLogosThenTheTitleMenu() {
        phone = Phone.start();
        GameScreen game = phone.game;
        // Both waits poll the same pixel, so the second passes only once the colour has changed to
        // the second logo's.
        Phone.waitFor("logo1", () -> game.screenState == 1 && Phone.pixel(phone.screen(), 88, 104) == 0xDC6414);
        Phone.waitFor("logo2", () -> Phone.pixel(phone.screen(), 88, 104) == 0x1464DC);
        phone.toTitle();
        int[] title = phone.screen();
        assertEquals(0x96C8E6, Phone.pixel(title, 5, 5), "Game_Logo drawn");
    }

    @Test
    void helpAndAboutShowTheirTextAndScroll() {
        phone = Phone.start();
        GameScreen game = phone.game;
        phone.toTitle();
        // Three downs move menuIndex from 0 through 1 and 2 to 3, the help entry, waiting for each
        // step.
        for (int entry = 1; entry <= 3; entry++) {
            int want = entry;
            phone.press(Phone.DOWN, "title entry " + want, () -> Phone.<Integer>field(game, "menuIndex") == want);
        }
        phone.press(Phone.FIRE, "help", () -> game.screenState == 9);
        String[] help = TextLayout.loadStrings("/help.dat");
        // Help keeps its text whole in text, so only its start is compared with the first string
        // of help.dat.
        assertTrue(Phone.<String>field(game.infoScreen, "text").startsWith(help[0]));
        // One press scrolls one line, and up returns to offset 0.
        phone.press(Phone.DOWN, "scroll down", () -> Phone.<Integer>field(game.infoScreen, "scrollOffset") == 1);
        phone.press(Phone.UP, "scroll up", () -> Phone.<Integer>field(game.infoScreen, "scrollOffset") == 0);
        phone.press(Phone.SOFT_RIGHT, "back to the title", () -> game.screenState == 7);
        // Back on the title the index is still 3, so one down reaches about at 4.
        phone.press(Phone.DOWN, "about entry", () -> Phone.<Integer>field(game, "menuIndex") == 4);
        phone.press(Phone.FIRE, "about", () -> game.screenState == 9);
        assertEquals(TextLayout.loadStrings("/about.dat")[0], Phone.<String[]>field(game.infoScreen, "lines")[0]);
    }

    @Test
    void newGameRunsTheOpeningIntoTheBar() {
        phone = Phone.start();
        GameScreen game = phone.game;
        phone.toTitle();
        // FIRE on entry 0 starts a new game: state 2 with 200 gold, and a loading box that shows a
        // progress bar.
        phone.press(Phone.FIRE, "new game", () -> game.screenState == 2);
        assertEquals(200, game.gold);
        assertTrue(Phone.<LoadingScreen>field(game, "textBox").showProgressBar);
        // The opening runs transition stage 1, then dialog 118, then the town on map 4, then
        // dialog 121, before the map state 6 in the bar.
        Phone.waitFor("opening cutscene", () -> game.screenState == 1 && Phone.<Integer>field(game.transitionScreen, "stage") == 1);
        Phone.waitFor("dialog 118", () -> game.screenState == 5 && game.messagePanel.dialogId == 118);
        Phone.waitFor("the town", () -> game.mapScene.mapId == 4);
        Phone.waitFor("dialog 121", () -> game.screenState == 5 && game.messagePanel.dialogId == 121);
        Phone.waitFor("map in the bar", () -> game.screenState == 6);
        assertEquals(7, game.mapScene.mapId);
        assertEquals(90, game.mapScene.stageId);
        // Index 2 is slot 3.
        assertTrue(game.saveSlotUsed[2], "automatic save in slot 3");
    }
}
