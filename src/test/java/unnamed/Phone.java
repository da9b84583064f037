package unnamed;

import static org.junit.jupiter.api.Assertions.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Runs the real MIDlet in MicroEmulator's headless phone and presses its keys. */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    final MIDlet midlet;
    final GameScreen game;

    /** The game last started, which a time-out describes. */
    private static GameScreen last;

    private Phone(MIDlet midlet, GameScreen game) {
        this.midlet = midlet;
        this.game = game;
        if (game != null) {
            last = game;
        }
    }

    /** Starts the MIDlet on a fresh in-memory record store. */
    static Phone start() {
        Headless.main(new String[] {"--appclassloader", "system", "lannodor.LoveMIDlet"});
        return current();
    }

    /** Starts the MIDlet again in the same emulator, so on the same record store. */
    static Phone restart() throws Exception {
        Method start = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
        start.setAccessible(true);
        start.invoke(MIDletBridge.getMicroEmulator(), lannodor.LoveMIDlet.class, MIDletBridge.getMIDletAccess());
        return current();
    }

    private static Phone current() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // The display takes the canvas on its own thread; a MIDlet that shows none waits it out.
        within(3000, () -> Display.getDisplay(midlet).getCurrent() instanceof GameScreen);
        Object shown = Display.getDisplay(midlet).getCurrent();
        return new Phone(midlet, shown instanceof GameScreen ? (GameScreen) shown : null);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        if (!within(60000, condition)) {
            fail("timed out waiting for " + what + describe());
        }
    }

    private static String describe() {
        if (last == null) {
            return "";
        }
        Battle b = last.battleScene;
        DialogBox d = last.messagePanel;
        return " (screen " + last.screenState + ", dialog " + d.dialogId + " state " + d.state + " mode " + d.mode
                + " option " + d.selectedOption + ", battle phase " + b.phase + " state " + b.state + " popup " + b.hasPopup
                + " actor " + b.findActingUnit() + " mode " + b.mode + " stage " + b.stage + ")";
    }

    private static boolean within(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.yield();
        }
        return true;
    }

    /**
     * Presses a key between two reads of input, so that the game takes it, and waits until it has
     * been handled.
     */
    void tap(int key) {
        waitFor("the game to take keys", () -> !game.updating);
        game.keyPressed(key);
        waitFor("key " + key + " handled", () -> game.keyInput.facing == -1 && !game.updating);
    }

    /** Taps a key and waits for its effect. */
    void press(int key, String what, BooleanSupplier effect) {
        tap(key);
        waitFor(what, effect);
    }

    /** Moves the open menu's cursor down to a row and confirms it. */
    void choose(int row) {
        while (game.itemMenu.menu.idx != row) {
            tap(DOWN);
        }
        tap(FIRE);
    }

    /** Moves the title menu down to an entry and confirms it. */
    void titleEntry(int entry) {
        while (Phone.<Integer>field(game, "menuIndex") != entry) {
            tap(DOWN);
        }
        tap(FIRE);
    }

    void release(int key) {
        game.keyReleased(key);
    }

    /** Waits for the splash to end on the title menu. */
    void toTitle() {
        waitFor("title menu", () -> game.screenState == 7);
    }

    /** From the title, a new game up to the map in the bar. */
    void newGameToBar() {
        toTitle();
        press(FIRE, "new game", () -> game.screenState != 7);
        waitFor("map in the bar", () -> game.screenState == 6 && game.mapScene.stageId == 90);
    }

    /**
     * Runs a change of the game's data while the system menu holds the frame loop away from the
     * map and the battle, then goes back.
     */
    void paused(Runnable change) {
        press(SOFT_LEFT, "system menu", () -> game.screenState == 8 && !game.itemMenu.dirty && !game.updating);
        change.run();
        press(SOFT_RIGHT, "back", () -> game.screenState != 8);
    }

    /** Puts the player on a map, facing a way, as a map change would. */
    void place(int map, int x, int y, int facing) {
        paused(() -> {
            game.mapScene.enterMap(map);
            game.mapScene.player.place(x, y, (byte) facing);
            game.mapScene.updateCamera();
        });
    }

    /** Holds a direction key on the map until the condition holds, then lets it go. */
    void walk(int key, String what, BooleanSupplier until) {
        game.keyPressed(key);
        try {
            waitFor(what, () -> {
                if (game.keyInput.facing == -1) {
                    game.keyPressed(key);
                }
                return until.getAsBoolean();
            });
        } finally {
            release(key);
        }
    }

    /** Shows the dialog page whole, then goes on. */
    void readDialog() {
        DialogBox box = game.messagePanel;
        int id = box.dialogId;
        waitFor("dialog " + id + " open", () -> box.state == 1);
        if (box.revealedChars < box.textLength) {
            press(FIRE, "whole page of dialog " + id, () -> box.revealedChars == box.textLength && box.pageTicks == 3);
        }
        waitFor("dialog " + id + " read", () -> box.revealedChars == box.textLength && box.pageTicks == 3);
        press(FIRE, "past dialog " + id, () -> box.dialogId != id || game.screenState != 5 || box.mode != 0);
    }

    /** Walks an enemy of map 2 into the player, with member 0 strong enough to outlast it. */
    MapActor encounter() {
        return encounter(true);
    }

    /** As encounter(), but with strong false, member 0 keeps its level and stats. */
    MapActor encounter(boolean strong) {
        place(2, 5, 12, 2);
        GameMap map = game.mapScene;
        MapActor enemy = map.enemies[0];
        paused(() -> {
            if (strong) {
                game.battleScene.units[0].setLevel((byte) 9);
            }
            for (MapActor other : map.enemies) {
                other.flagged = other != enemy;
            }
            enemy.x = map.player.x;
            enemy.y = map.player.y;
        });
        waitFor("battle", () -> game.screenState == 3);
        return enemy;
    }

    /** Waits for a member's command turn, or for the battle to give way to another screen. */
    void memberTurn() {
        Battle battle = game.battleScene;
        waitFor("member's turn", () -> game.screenState != 3 || battle.state == 3 && battle.hasPopup);
    }

    /** On a member's turn, moves the command cursor to a command and confirms it. */
    void command(int number) {
        memberTurn();
        if (game.screenState != 3) {
            return;
        }
        while (game.battleScene.mode != number) {
            tap(RIGHT);
        }
        tap(FIRE);
    }

    /**
     * On a member's turn, leaves every enemy at 1 hp at most and attacks. This is done on every
     * turn, as enemy skill 10 can bring a fallen enemy back at full hp.
     */
    void attackEnemiesAtOneHp() {
        Battle battle = game.battleScene;
        for (int i = 2; i < 2 + battle.backCount; i++) {
            battle.units[i].hp = Math.min(battle.units[i].hp, 1);
        }
        command(1);
        while (battle.skillPanel.idx != 1) {
            tap(UP);
        }
        press(FIRE, "attack", () -> battle.state == 4);
        press(FIRE, "target", () -> battle.state != 4);
    }

    /** Tries to flee on every member's turn until the party is off the battlefield. */
    void escape() {
        for (int tries = 0; game.screenState == 3 && tries < 50; tries++) {
            command(4);
            memberTurn();
        }
    }

    /** Confirms messages until the game leaves the dialog screen. */
    void readDialogs() {
        while (game.screenState == 5) {
            waitFor("message shown", () -> game.screenState != 5 || game.messagePanel.state == 1);
            if (game.screenState == 5) {
                tap(FIRE);
            }
        }
    }

    /** One frame of the screen as the phone would show it. */
    int[] screen() {
        Image image = Image.createImage(176, 208);
        game.paint(image.getGraphics());
        int[] rgb = new int[176 * 208];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 208);
        return rgb;
    }

    static int pixel(int[] screen, int x, int y) {
        return screen[y * 176 + x] & 0xFFFFFF;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    void stop() {
        if (game != null) {
            game.exitGame();
        }
    }
}
