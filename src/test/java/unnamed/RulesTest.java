/*
 * Unit tests of game rules on objects built directly, with no phone running. They cover a map
 * actor's turn-then-step walking and what blocks it, hotspot pairing and hit tests, a wrapping
 * scroll menu that keeps its cursor in view, and the mapping of game keys to facings.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

/** Walking, hotspot pairing, menu cursor and key mapping. */
class RulesTest {

    @Test
    void walkingTurnsFirstThenMovesInHalfStepsUntilAnItemTileBlocks() {
        // The map gets no owner and is sized by hand. itemTiles is row-major, so tile (column,
        // row) sits at index row * mapWidth + column.
        GameMap map = new GameMap(null);
        map.mapWidth = 11;
        map.mapHeight = 13;
        map.itemTiles = new byte[11 * 13];
        // Tile (4, 5) is index 5 * 11 + 4 = 59, the tile right of where the player's step ends; a
        // nonzero item there is expected to block walking.
        map.itemTiles[5 * 11 + 4] = 30;
        MapActor player = map.player;
        player.place(2, 5, (byte) 2);
        // The player starts at facing 2, so the first right press only turns it to facing 1 and x
        // stays 2.
        player.moveRight();
        assertEquals(1, player.facing);
        assertEquals(2, player.x);
        assertFalse(player.movingHorizontally);
        // Already facing right, the second press starts a half step: x is still 2 but
        // movingHorizontally is set.
        player.moveRight();
        assertTrue(player.movingHorizontally);
        player.moveRight();
        assertEquals(3, player.x);
        assertFalse(player.movingHorizontally);
        // From x 3 the next tile is (4, 5) with the item, so the press neither moves nor starts a
        // half step.
        player.moveRight();
        assertEquals(3, player.x);
        assertFalse(player.movingHorizontally);
        assertFalse(map.isWalkable(4, 5));
        // A placed fixed sprite blocks its own tile (3, 6), while the neighbouring tile (2, 6)
        // stays walkable.
        map.fixedSprites[0].place(3, 6, (byte) 0);
        assertFalse(map.isWalkable(3, 6));
        assertTrue(map.isWalkable(2, 6));
    }

    @Test
    void hotspotsPairBothWaysAndHitOnlyTheirRectangleSideAndMap() {
        // A type-1 hotspot pairs with type 2, subtype 0; a type-8 hotspot pairs back with type 1,
        // subtype 3; type 7 has no pair and leaves mappedType at 0.
        Hotspot bar = new Hotspot(0, 13, 1, 1, (byte) 3, 1, 0);
        assertEquals(2, bar.mappedType);
        assertEquals(0, bar.mappedSubtype);
        Hotspot back = new Hotspot(4, 8, 2, 1, (byte) 2, 8, 0);
        assertEquals(1, back.mappedType);
        assertEquals(3, back.mappedSubtype);
        Hotspot lone = new Hotspot(0, 0, 1, 1, (byte) 0, 7, 0);
        assertEquals(0, lone.mappedType);
        // back spans x 4 to 5 at y 8. Point (5, 8) hits only when side 2 and the last argument 8
        // both match; x 6, side 0 or 1 in place of 8 each miss.
        assertTrue(back.hits(5, 8, (byte) 2, 8));
        assertFalse(back.hits(6, 8, (byte) 2, 8));
        assertFalse(back.hits(5, 8, (byte) 0, 8));
        assertFalse(back.hits(5, 8, (byte) 2, 1));
        assertEquals(5, back.centerX());
    }

    @Test
    void scrollMenuWrapsBothWaysAndKeepsTheCursorInView() {
        // Up from the start wraps the cursor to 5 and scrolls topIndex to 2 to show it. Down from
        // 5 wraps to 1 with topIndex 0.
        ScrollMenu menu = new ScrollMenu(3, 4, 5, true);
        menu.moveCursorUp();
        assertEquals(5, menu.idx);
        assertEquals(2, Phone.<Integer>field(menu, "topIndex"));
        menu.moveCursorDown();
        assertEquals(1, menu.idx);
        assertEquals(0, Phone.<Integer>field(menu, "topIndex"));
        // Three downs from 1 reach 4, which moves topIndex to 1.
        for (int i = 0; i < 3; i++) {
            menu.moveCursorDown();
        }
        assertEquals(4, menu.idx);
        assertEquals(1, Phone.<Integer>field(menu, "topIndex"));
    }

    @Test
    void gameKeysMapToFacingsAndOthersLeaveIt() {
        // UP, RIGHT, DOWN and LEFT give facings 0 to 3 and FIRE gives 5.
        Facing keys = new Facing();
        int[][] map = {{Canvas.UP, 0}, {Canvas.RIGHT, 1}, {Canvas.DOWN, 2}, {Canvas.LEFT, 3}, {Canvas.FIRE, 5}};
        for (int[] pair : map) {
            keys.setFromKey(pair[0]);
            assertEquals(pair[1], keys.facing);
        }
        // GAME_A has no facing, so the 5 left by FIRE stays until reset sets -1.
        keys.setFromKey(Canvas.GAME_A);
        assertEquals(5, keys.facing);
        keys.reset();
        assertEquals(-1, keys.facing);
    }
}
