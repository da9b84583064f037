/*
 * Unit tests of Hero alone: setKind fills a kind's level and stats, attack applies damage and
 * records hitResult, and addStatus with updateStatus keep timed status bits that change max hp,
 * defence and which ailments take hold. Status bits live in statusFlags with a turn count, and
 * each updateStatus call stands for one turn passing.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HeroTest {

    private static Hero hero(int kind) {
        Hero hero = new Hero();
        hero.setKind(kind);
        return hero;
    }

    @Test
    void attackHitsWithinTheFormulaAndMissesUnderStatus0x10() {
        Hero attacker = hero(1);
        // Three hundred tries cover misses, normal hits and criticals, which come out at random.
        for (int i = 0; i < 300; i++) {
            Hero defender = hero(10);
            defender.hp = 1000;
            int result = defender.attack(attacker, 0);
            // atk 10 * 100 / (10 * def 3) = 33, plus 1 to 5; a critical doubles it.
            int damage = 1000 - defender.hp;
            assertEquals(result, defender.hitResult);
            if (result == 0) {
                assertEquals(0, damage);
            } else {
                // A critical doubles the damage, so halving it gives back the base checked against
                // 34 to 38.
                int base = result == 2 ? damage / 2 : damage;
                assertTrue(base >= 34 && base <= 38, "damage " + damage);
            }
        }
        Hero guarded = hero(10);
        // Status 16 for four turns makes even a 40-power attack miss, leaving hp full.
        guarded.addStatus(16, 4);
        assertEquals(0, guarded.attack(attacker, 40));
        assertEquals(guarded.getMaxHp(), guarded.hp);
    }

    @Test
    void timedStatusesEndAfterTheirDuration() {
        Hero hero = hero(1);
        int maxHp = hero.getMaxHp();
        // Status 128 for five turns triples max hp; status 8 lasts three turns.
        hero.addStatus(128, 5);
        hero.addStatus(8, 3);
        assertEquals(3 * maxHp, hero.getMaxHp());
        for (int turn = 1; turn <= 5; turn++) {
            // Before update t, status 8 is still set for t up to 3, and status 128 for all five;
            // after five updates no bits remain and max hp is back.
            assertEquals(turn <= 3, (hero.statusFlags & 8) != 0, "status 8 on turn " + turn);
            assertTrue((hero.statusFlags & 128) != 0, "status 0x80 on turn " + turn);
            hero.updateStatus();
        }
        assertEquals(0, hero.statusFlags);
        assertEquals(maxHp, hero.getMaxHp());
    }

    @Test
    void defendDoublesDefenceUntilTheNextTurn() {
        Hero hero = hero(2);
        int def = hero.getDefense();
        // A duration of 1 lasts until the next updateStatus, which stands for one turn.
        hero.addStatus(32, 1);
        assertEquals(2 * def, hero.getDefense());
        hero.updateStatus();
        assertEquals(def, hero.getDefense());
    }

    @Test
    void aLevelSetDuringBoostAndDefenceEndsThem() {
        Hero hero = hero(1);
        int maxHp = hero.getMaxHp();
        int def = hero.getDefense();
        hero.addStatus(128, 5);
        hero.addStatus(32, 1);
        // As a level-up after a fight that ended within the boost, then the next fight's start.
        hero.setLevel(hero.level);
        hero.revive();
        // Both the tripled max hp and the doubled defence are gone after setLevel and revive.
        assertEquals(maxHp, hero.getMaxHp());
        assertEquals(def, hero.getDefense());
    }

    @Test
    void status0x40RefusesAilmentsAndClearsThem() {
        Hero hero = hero(1);
        // Status 4 with a duration of -1 is still cleared when status 64 is added, leaving only
        // 64.
        hero.addStatus(4, -1);
        hero.addStatus(64, 5);
        assertEquals(64, hero.statusFlags);
        // Under status 64, status 1 is refused: hitResult is 0 and the flags stay as they were.
        hero.addStatus(1, 3);
        assertEquals(0, hero.hitResult);
        assertEquals(64, hero.statusFlags);
    }

    @Test
    void setKindGivesEachKindItsStats() {
        // Kind 1 starts at level 1 with 100 hp and attack 10, kind 12 at level 3 with one skill,
        // and kind 21 at level 10 with 900 hp and five skills.
        Hero knight = hero(1);
        assertEquals(1, knight.level);
        assertEquals(100, knight.hp);
        assertEquals(10, knight.getAttack());
        Hero enemy = hero(12);
        assertEquals(3, enemy.level);
        assertEquals(37, enemy.getMaxHp());
        assertEquals(15, enemy.width);
        assertEquals(26, enemy.height);
        assertEquals(1, enemy.countSkills());
        Hero boss = hero(21);
        assertEquals(10, boss.level);
        assertEquals(900, boss.hp);
        assertEquals(5, boss.countSkills());
    }
}
