/*
 * Integration tests of the map screen in the shared running game. Before each test, leftover
 * messages are confirmed and the map must be showing. Each test then uses Phone.place to put the
 * player on a given map, tile and facing, and drives the game with taps or held keys. Potion
 * counts and gold are set directly before each action, so the expected totals are fixed, and
 * dialog ids show which conversation opened.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Walking, map changes, talking, chests, shops and the priest in the started game. */
class MapTest extends InGame {
    /**
     * Read per test instance, after the static game exists.
     */
    private final GameMap map = game.mapScene;

    @BeforeEach
    void onTheMap() {
        phone.readDialogs();
        Phone.waitFor("the map", () -> game.screenState == 6);
    }

    @Test
    void aHeldKeyWalksUntilASpriteBlocksAndTheCameraFollows() throws Exception {
        // Map 1 at (5, 18) facing 2; the camera starts at 0.
        phone.place(1, 5, 18, 2);
        assertEquals(0, map.cameraX);
        // Holding right walks the player until it stops at x 13, where a sprite blocks the next
        // tile.
        phone.walk(Phone.RIGHT, "walk up to the merchant", () -> map.player.x == 13 && !map.player.movingHorizontally);
        // Pushing against the sprite turns the player to face right (1) without moving it.
        phone.walk(Phone.RIGHT, "push against the merchant", () -> map.player.facing == 1);
        // The pause after the key is released shows that the player stays at x 13, with the camera
        // moved on to 6.
        Thread.sleep(200);
        assertEquals(13, map.player.x);
        assertFalse(map.player.movingHorizontally);
        assertEquals(6, map.cameraX);
    }

    @Test
    void hotspotsChangeMapsOrTurnThePlayerBack() {
        phone.place(8, 4, 8, 2);
        // Entering a map sets showMessage, so clearing it first lets the wait notice the map
        // change.
        map.showMessage = false;
        phone.walk(Phone.DOWN, "through the door", () -> map.showMessage);
        // The door on map 8 leads to map 1 at x 3, facing down (2).
        assertEquals(1, map.mapId);
        assertEquals(3, map.player.x);
        assertEquals(2, map.player.facing);
        phone.place(1, 0, 13, 3);
        // Walking left from x 0 on map 1 opens dialog 120; after it the player still stands at x 0
        // but faces the other way (1).
        phone.walk(Phone.LEFT, "closed way", () -> game.screenState == 5);
        assertEquals(120, game.messagePanel.dialogId);
        phone.readDialog();
        Phone.waitFor("back on the map", () -> game.screenState == 6);
        assertEquals(1, map.player.facing);
        assertEquals(0, map.player.x);
    }

    @Test
    void talkingShowsTheSpeakerAndRevealsTheText() {
        phone.place(7, 6, 6, 2);
        phone.press(Phone.FIRE, "talk", () -> game.screenState == 5);
        DialogBox box = game.messagePanel;
        // Talking opens dialog 0, whose private display text, read by reflection, begins with the
        // speaker's name.
        assertEquals(0, box.dialogId);
        assertTrue(Phone.<String>field(box, "displayText").startsWith("\u660e\u96c5"), "speaker name");
        Phone.waitFor("box open", () -> box.state == 1);
        // Right after the box opens only part of the text is shown; readDialog completes it and
        // moves on, through dialogs 1 and 2 and then back to the map.
        assertTrue(box.revealedChars < box.textLength, "text still coming");
        phone.readDialog();
        assertEquals(1, box.dialogId);
        phone.readDialog();
        assertEquals(2, box.dialogId);
        phone.readDialog();
        Phone.waitFor("conversation over", () -> game.screenState == 6);
    }

    @Test
    void aChestGivesItsPotionOnceAndNotPastTen() {
        phone.place(8, 3, 3, 0);
        MapActor chest = map.activeSprites[0];
        // The chest's kind minus one is the index of the potion it holds.
        int potion = chest.kind - 1;
        game.potionCounts[potion] = 0;
        phone.press(Phone.FIRE, "open the chest", () -> game.screenState == 5);
        Phone.waitFor("message shown", () -> game.messagePanel.state == 1);
        assertEquals(1, game.potionCounts[potion]);
        // A flagged chest gives nothing when opened again and shows the empty-chest message
        // instead.
        assertTrue(chest.flagged);
        closeMessage();
        phone.press(Phone.FIRE, "open it again", () -> game.screenState == 5);
        Phone.waitFor("message shown", () -> game.messagePanel.state == 1);
        assertEquals("\u7bb1\u5b50\u662f\u7a7a\u7684\uff01", game.messagePanel.options[1]);
        assertEquals(1, game.potionCounts[potion]);
        closeMessage();
        phone.place(8, 7, 5, 2);
        MapActor full = map.activeSprites[1];
        // With that potion's stock already at 10, the chest keeps its potion and stays unflagged,
        // so it can be opened later.
        game.potionCounts[full.kind - 1] = 10;
        phone.press(Phone.FIRE, "open a chest with the stack full", () -> game.screenState == 5);
        Phone.waitFor("message shown", () -> game.messagePanel.state == 1);
        assertTrue(game.messagePanel.options[1].endsWith("\u6570\u76ee\u5df2\u6ee1"));
        assertEquals(10, game.potionCounts[full.kind - 1]);
        assertFalse(full.flagged);
        closeMessage();
    }

    private void closeMessage() {
        // The close is pressed only once the message is fully open.
        Phone.waitFor("message shown", () -> game.messagePanel.state == 1);
        phone.press(Phone.FIRE, "close the message", () -> game.screenState == 6);
    }

    @Test
    void theShopBuysWithinGoldAndStockSellsAtHalfAndBackDiscards() {
        // shopScene is private, so it is read by reflection.
        ShopMenu shop = Phone.field(game, "shopScene");
        phone.place(1, 14, 19, 0);
        game.gold = 100;
        game.potionCounts[0] = 8;
        game.potionCounts[2] = 0;
        phone.press(Phone.FIRE, "talk to the merchant", () -> game.screenState == 5);
        // Talking to the merchant opens dialog 110, and after it the shop screen (4) with the
        // first item at index 0.
        assertEquals(110, game.messagePanel.dialogId);
        phone.readDialog();
        Phone.waitFor("shop", () -> game.screenState == 4);
        assertEquals(0, shop.firstItemIndex);
        phone.press(Phone.FIRE, "buy list", () -> shop.listReady);
        for (int i = 0; i < 3; i++) {
            phone.tap(Phone.RIGHT);
        }
        // Stock is 8 and is capped at 10, so three right taps order only 2.
        assertEquals(2, shop.purchaseCounts[0], "stock stops at 10");
        // The list row is the potion index plus one, so row 3 is potion 2.
        phone.press(Phone.DOWN, "third potion", () -> shop.activePanel.idx == 2);
        phone.press(Phone.DOWN, "third potion", () -> shop.activePanel.idx == 3);
        for (int i = 0; i < 2; i++) {
            phone.tap(Phone.RIGHT);
        }
        // After 2 × 10 is spent, the 80 left covers one potion at 50 but not two.
        assertEquals(1, shop.purchaseCounts[2], "gold covers one");
        phone.press(Phone.FIRE, "pay", () -> !shop.listReady);
        assertEquals(10, game.potionCounts[0]);
        assertEquals(1, game.potionCounts[2]);
        // Paying brings gold to 100 − 20 − 50 = 30.
        assertEquals(100 - 2 * 10 - 50, game.gold);
        phone.press(Phone.DOWN, "sell", () -> shop.buyPanel.idx == 2);
        phone.press(Phone.FIRE, "sell list", () -> shop.panelReady);
        // Left marks one potion 0 for sale; it sells at half of 10, so gold goes from 30 to 35.
        phone.press(Phone.LEFT, "sell one", () -> shop.purchaseCounts[0] == 1);
        phone.press(Phone.FIRE, "sell", () -> !shop.panelReady);
        assertEquals(9, game.potionCounts[0]);
        assertEquals(35, game.gold);
        phone.press(Phone.FIRE, "sell list", () -> shop.panelReady);
        phone.press(Phone.LEFT, "sell one", () -> shop.purchaseCounts[0] == 1);
        // Soft right leaves the sell list and drops the marked sale: stock and gold stay the same.
        phone.press(Phone.SOFT_RIGHT, "back", () -> !shop.panelReady);
        assertEquals(9, game.potionCounts[0]);
        assertEquals(35, game.gold);
        phone.press(Phone.SOFT_RIGHT, "leave", () -> game.screenState == 6);
    }

    @Test
    void thePriestRaisesAStatForGoldOrSendsYouAway() {
        phone.place(3, 2, 2, 2);
        // Every enemy is flagged away so that no fight breaks into the talk, and the player is put
        // just above the priest, facing down.
        MapActor priest = map.findFixedSprite(1);
        phone.paused(() -> {
            for (MapActor enemy : map.enemies) {
                enemy.flagged = true;
            }
            priest.place(20, 30, (byte) 2);
            map.player.place(20, 29, (byte) 2);
        });
        Hero member = game.battleScene.units[0];
        int stats = member.bonusHp + member.bonusMp + member.bonusAtk + member.bonusDef;
        // The price is 50 a level; gold 49 falls one short at level 1, so saying yes gets refusal
        // dialog 124.
        game.gold = 49;
        talkToPriest(member);
        phone.press(Phone.FIRE, "yes without the gold", () -> game.screenState == 5 && game.messagePanel.state == 1);
        assertEquals(124, game.messagePanel.dialogId);
        phone.readDialog();
        Phone.waitFor("the map", () -> game.screenState == 6);
        game.gold = 60;
        talkToPriest(member);
        phone.press(Phone.FIRE, "yes", () -> game.screenState == 5 && game.messagePanel.state == 1);
        // With 60 gold the 50 is paid, one bonus stat goes up, and the message lists it with a
        // plus sign.
        assertEquals(10, game.gold);
        assertTrue(member.bonusHp + member.bonusMp + member.bonusAtk + member.bonusDef > stats);
        assertTrue(game.messagePanel.options[1].contains(" +"));
        // Thanks come as dialog 123, and after it the priest is taken off the map (x becomes -1).
        phone.press(Phone.FIRE, "thanks", () -> game.messagePanel.dialogId == 123 && game.messagePanel.mode == 0);
        phone.readDialog();
        Phone.waitFor("the priest leaves", () -> game.screenState == 6 && priest.x == -1);
    }

    private void talkToPriest(Hero member) {
        phone.press(Phone.FIRE, "talk to the priest", () -> game.screenState == 5);
        assertEquals(122, game.messagePanel.dialogId);
        assertEquals(50 * member.level, game.itemPrice);
        phone.readDialog();
        // Screen state 8 with menu type 9 is the yes-or-no choice.
        Phone.waitFor("yes or no", () -> game.screenState == 8 && game.itemMenu.menuType == 9);
    }
}
