/*
 * Integration tests that fight in the one running game that InGame starts: Phone walks an enemy on
 * map 2 into the player, and each test then gives battle commands by key presses and waits on
 * fields of the game and the battle. Before each test, pending messages are confirmed and the map
 * must be showing, so a test that starts a fight must end it, mostly through win. Tests that
 * change member 0 or the battle's data undo the change at the end, because later tests share the
 * same objects. The game-over test is ordered last because it leaves the game on the title.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Random fights on the map and every battle command, in the started game. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BattleTest extends InGame {
    /**
     * These fields are read when each test instance is made, after the static newGame has run, so
     * game is already set.
     */
    private final Battle battle = game.battleScene;
    private final Hero member = battle.units[0];

    @BeforeEach
    void onTheMap() {
        phone.readDialogs();
        // Screen state 6 is the map, the state a test must start from.
        Phone.waitFor("the map", () -> game.screenState == 6);
    }

    /** Ends the fight: every enemy down with 1 hp, then attacks until the last falls. */
    private void win() {
        while (true) {
            // Screen state 5 is the dialog screen, which takes over once the fight is won;
            // otherwise a member's command turn has come.
            Phone.waitFor("member's turn or victory", () -> game.screenState == 5 || battle.state == 3 && battle.hasPopup);
            if (game.screenState == 5) {
                Phone.waitFor("victory shown", () -> game.messagePanel.state == 1);
                // Selected option 4 tells the victory message apart from the game-over one.
                assertEquals(4, game.messagePanel.selectedOption, "victory");
                return;
            }
            // Each pass brings every enemy down to 1 hp at most and attacks once, then loops until
            // the dialog screen appears.
            phone.attackEnemiesAtOneHp();
        }
    }

    @Test
    void touchingAnEnemyStartsAFightWithTheMapsKinds() {
        MapActor enemy = phone.encounter();
        // A flagged actor no longer stands on the map once its fight begins.
        assertTrue(enemy.flagged, "gone from the map");
        // A fight started on the map runs in phase 0, with one to three enemies from slot 2, of
        // kinds 13 to 16.
        assertEquals(0, battle.phase);
        assertTrue(battle.backCount >= 1 && battle.backCount <= 3);
        for (int i = 2; i < 2 + battle.backCount; i++) {
            assertTrue(battle.units[i].kind >= 13 && battle.units[i].kind <= 16, "kind " + battle.units[i].kind);
        }
        phone.memberTurn();
        // Member 0 gets the first command turn.
        assertEquals(0, battle.findActingUnit());
        win();
        phone.readDialogs();
    }

    @Test
    void attackChoosesATargetWalksOverStrikesAndWalksBack() {
        phone.encounter();
        // Command 1 opens the skill list; rows 0 and 6 are fixed entries, row 2 shows skill name
        // 1, and row 3 has a placeholder label and is disabled.
        phone.command(1);
        Phone.waitFor("skill list", () -> battle.showSkillPanel);
        assertEquals("\u653b\u51fb", battle.skillPanel.items[0]);
        assertEquals("\u8fd4\u56de", battle.skillPanel.items[6]);
        assertEquals(GameScreen.skillNames[1], battle.skillPanel.items[2]);
        assertEquals("???", battle.skillPanel.items[3]);
        assertFalse(battle.skillPanel.itemEnabled[3]);
        // State 4 is target choice, and the cursor is the slot plus one, so the target is
        // units[cursor - 1].
        phone.press(Phone.FIRE, "attack", () -> battle.state == 4);
        Hero target = battle.units[battle.cursor - 1];
        int hp = target.hp;
        // Sub-state 1 is the walk over; at the strike the sub-state is 3 and hitResult is set,
        // with 0 for a miss that leaves hp unchanged.
        phone.press(Phone.FIRE, "target", () -> battle.subState == 1);
        Phone.waitFor("strike", () -> target.hitResult >= 0);
        assertEquals(3, battle.subState);
        assertEquals(target.hitResult == 0, target.hp == hp);
        // The member stands to the right of the enemies, so walking to the target lowers posX.
        assertTrue(member.posX < member.homeX, "beside the target");
        // The battle leaves state 1 only after the member has walked back to homeX.
        Phone.waitFor("back home", () -> battle.state != 1);
        assertEquals(member.homeX, member.posX);
        win();
        phone.readDialogs();
    }

    @Test
    void defendDoublesDefenceForTheTurn() {
        phone.encounter();
        int def = member.getDefense();
        // Command 2 adds the defend status at once, which doubles getDefense until the member's
        // next turn.
        phone.command(2);
        assertEquals(2 * def, member.getDefense());
        Phone.waitFor("flash", () -> battle.flashIndex > 1);
        // On the member's next turn the status has run out and defence is back to its normal
        // value.
        phone.memberTurn();
        assertEquals(def, member.getDefense());
        win();
        phone.readDialogs();
    }

    @Test
    void aPotionIsTakenFromStockAndHealsTheChosenMember() {
        phone.encounter();
        game.potionCounts[0] = 2;
        phone.memberTurn();
        // Hp is set once the member's turn has come, so no enemy hit comes between it and the
        // heal: potion 0 adds 50, taking 10 to 60.
        member.hp = 10;
        phone.command(3);
        Phone.waitFor("potion list", () -> battle.showItemPanel);
        assertTrue(battle.itemPanel.items[0].endsWith("2"));
        // A potion with no stock must not be enabled.
        assertFalse(battle.itemPanel.itemEnabled[1] && game.potionCounts[1] == 0);
        phone.press(Phone.FIRE, "first potion", () -> battle.state == 4);
        // The stock drops as soon as the potion is chosen, before the target is picked.
        assertEquals(1, game.potionCounts[0]);
        phone.press(Phone.FIRE, "on member 0", () -> battle.state == 1);
        Phone.waitFor("healed", () -> member.hp == 60);
        // Full hp lets the member outlast the rest of the fight.
        member.hp = member.getMaxHp();
        win();
        phone.readDialogs();
    }

    @Test
    void escapeLeavesForTheMapOrLosesTheTurn() {
        phone.encounter();
        // Escape retries command 4 on each member turn until the party is back on the map, where
        // phase is 0 again.
        phone.escape();
        assertEquals(6, game.screenState);
        assertEquals(0, battle.phase);
    }

    @Test
    void victoryGivesExperienceGoldAndOneMessagePerLevel() {
        phone.encounter();
        // paused makes the change while the system menu holds the frame loop, so no battle frame
        // runs in between; level 1, exp 0 and large bonuses make sure the member wins and gains
        // several levels.
        phone.paused(() -> {
            member.setLevel((byte) 1);
            member.exp = 0;
            member.bonusAtk = 1000;
            member.bonusDef = 1000;
        });
        int gold = game.gold;
        win();
        // The first confirm shows the rewards: more gold, and an exp total above 9, the first
        // level's threshold, which ends the first option.
        phone.press(Phone.FIRE, "rewards", () -> game.messagePanel.selectedOption == 1);
        assertTrue(game.gold > gold);
        assertTrue(member.exp > 9, "exp " + member.exp);
        assertTrue(game.messagePanel.options[0].endsWith(" " + member.exp));
        // Each confirm after that applies one level, with a message for that level.
        phone.press(Phone.FIRE, "level up", () -> member.level == 2);
        assertEquals(member.name + "\u5347\u7ea7", game.messagePanel.options[0]);
        assertEquals(5, game.screenState, "the message waits for a confirm");
        // The loop confirms until the dialog screen closes and checks that no confirm raises the
        // level by more than one.
        while (game.screenState == 5) {
            byte level = member.level;
            phone.tap(Phone.FIRE);
            assertTrue(member.level <= level + 1, "one level a confirm");
        }
        Phone.waitFor("back on the map", () -> game.screenState == 6);
        // The bonuses are cleared so that later tests get normal fights.
        member.bonusAtk = 0;
        member.bonusDef = 0;
    }

    @Test
    void skill3sBoostEndsWithItsBattle() {
        phone.encounter();
        int maxHp = member.getMaxHp();
        // Skill 2 is learned while paused; its entry is row 4 of the skill list, and choosing it
        // triples max hp.
        phone.paused(() -> battle.learned[2] = true);
        phone.command(1);
        Phone.waitFor("skill list", () -> battle.showSkillPanel);
        while (battle.skillPanel.idx != 4) {
            phone.tap(Phone.DOWN);
        }
        phone.press(Phone.FIRE, "boost", () -> member.getMaxHp() == 3 * maxHp);
        win();
        phone.readDialogs();
        Phone.waitFor("the map", () -> game.screenState == 6);
        // The second fight keeps member 0's level, so a fresh Hero of the same kind and level
        // gives the max hp without the boost.
        phone.encounter(false);
        Hero unboosted = new Hero();
        unboosted.setKind(1);
        unboosted.setLevel(member.level);
        assertEquals(unboosted.getMaxHp(), member.getMaxHp());
        win();
        phone.readDialogs();
        // The skill is unlearned so that later tests see the list as before.
        battle.learned[2] = false;
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void losingEveryMemberEndsTheGameOnTheTitle() {
        phone.encounter();
        // While the fight lasts (screen state 3), the member defends on each turn with 1 hp until
        // the enemies finish the party.
        while (game.screenState == 3) {
            member.hp = 1;
            phone.command(2);
            phone.memberTurn();
        }
        Phone.waitFor("game over shown", () -> game.messagePanel.state == 1);
        assertEquals("\u6e38\u620f\u7ed3\u675f", game.messagePanel.options[1]);
        // Confirming the game-over message goes to the title, screen state 7.
        phone.press(Phone.FIRE, "title", () -> game.screenState == 7);
    }
}
