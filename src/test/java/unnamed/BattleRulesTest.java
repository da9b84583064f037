/*
 * Unit tests that build a Battle without a game and call its methods directly: charging through
 * update, which unit gets the turn, enemy target choice, the target cursor and the experience
 * score. Each test makes a fresh Battle, so nothing carries from one test to the next. The helper
 * sets members 0 and 1 to kinds 1 and 2 before startPhase(4), and the tests rely on that layout,
 * with enemies from slot 2 onwards.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Battle rules that need no screen: turn charging, target choice and experience. */
class BattleRulesTest {

    /** Both members against phase 4's three enemies, laid out and charging. */
    private static Battle battle() {
        // A null game is enough for every method these tests call.
        Battle battle = new Battle(null);
        battle.units[0].setKind(1);
        battle.units[1].setKind(2);
        battle.startPhase(4);
        return battle;
    }

    @Test
    void theFirstUnitToChargeItsDelayActsAlone() {
        Battle battle = battle();
        // Every unit starts empty, so nine updates leave all of them still charging in state 2,
        // and the tenth fills the first delay.
        for (int call = 1; call < 10; call++) {
            battle.update();
            assertEquals(2, battle.state);
        }
        battle.update();
        // State 3 with a popup is a member's command turn, the same pair Phone.memberTurn waits
        // for.
        assertEquals(3, battle.state);
        assertTrue(battle.hasPopup);
        assertEquals(0, battle.findActingUnit());
        // Member 1 has also reached 10 in the same update, yet only member 0 acts; member 1 keeps
        // its full charge and waits.
        assertEquals(10, battle.units[1].waitTimer);
        assertFalse(battle.units[1].acting);
    }

    @Test
    void anEnemyThatChargesFirstActsOnATarget() {
        Battle battle = battle();
        // Starting at 9 puts unit 3 one update from full, while every other unit still needs ten.
        battle.units[3].waitTimer = 9;
        battle.update();
        assertEquals(3, battle.findActingUnit());
        // An enemy's turn goes to state 1 with a target already marked, not to the command popup.
        assertEquals(1, battle.state);
        assertTrue(battle.findTargetedUnit() >= 0, "a target is chosen");
    }

    @Test
    void enemiesHitTheWoundedMemberElseTheLowerDefence() {
        Battle battle = battle();
        battle.selectAttack();
        // With equal defence, member 0 is the expected target.
        int weaker = battle.units[0].getDefense() <= battle.units[1].getDefense() ? 0 : 1;
        assertEquals(weaker, battle.findTargetedUnit());
        // The flag is cleared so that findTargetedUnit sees only the second choice.
        battle.units[weaker].targeted = false;
        // Halving the other member's hp makes it wounded, and the test expects that to outweigh
        // lower defence.
        battle.units[1 - weaker].hp = battle.units[1 - weaker].getMaxHp() / 2;
        battle.selectAttack();
        assertEquals(1 - weaker, battle.findTargetedUnit());
    }

    @Test
    void theCursorSkipsFallenEnemies() {
        Battle battle = battle();
        battle.selectBackRow();
        // The cursor is the enemy's slot plus one, so 3 marks units[2] and 5 marks units[4].
        assertEquals(3, battle.cursor);
        battle.units[3].alive = false;
        // With units[3] down, moving forward from 3 skips 4 and goes to 5, then wraps to 3; moving
        // back from 3 wraps to 5.
        battle.moveCursor(true);
        assertEquals(5, battle.cursor);
        battle.moveCursor(true);
        assertEquals(3, battle.cursor);
        battle.moveCursor(false);
        assertEquals(5, battle.cursor);
    }

    @Test
    void experienceFollowsTheLevelGap() {
        Battle battle = new Battle(null);
        battle.units[0].setKind(1);
        battle.units[0].present = true;
        // No startPhase here: backCount and the present flags are set by hand, so only slots 2 and
        // 3 count as enemies.
        battle.backCount = 2;
        for (int i = 2; i < 4; i++) {
            battle.units[i].setKind(14);
            battle.units[i].present = true;
        }
        // Two level 5 enemies weigh 30 each.
        int[][] levels = {{5, 60}, {4, 72}, {2, 84}, {6, 42}, {8, 12}};
        // Per enemy the table gives 30 at an equal level, 36 and 42 when the member is one and
        // three levels below, and 21 and 6 when it is one and three above.
        for (int[] pair : levels) {
            battle.units[0].level = (byte) pair[0];
            assertEquals(pair[1], battle.computeScore(), "member level " + pair[0]);
        }
        // Only present enemies score, so dropping one of the two halves 60 to 30.
        battle.units[3].present = false;
        battle.units[0].level = 5;
        assertEquals(30, battle.computeScore());
    }
}
