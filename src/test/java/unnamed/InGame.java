package unnamed;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** A test class that plays one new game, from the title to the map in the bar. */
abstract class InGame {
    static Phone phone;
    static GameScreen game;

    @BeforeAll
    static void newGame() {
        phone = Phone.start();
        game = phone.game;
        phone.newGameToBar();
    }

    @AfterAll
    static void stop() {
        phone.stop();
    }
}
