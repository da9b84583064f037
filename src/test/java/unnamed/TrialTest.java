/*
 * Checks the launch-count trial. The first start and each restart in the loop give a game, up to
 * ALLOWED_LAUNCHES launches; the next launch gets none. Before each restart the MIDlet's static
 * trial flag is cleared, so every restart checks the trial as a new session.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import com.fourthpass.billing.midp.TrialOnLaunches;

class TrialTest {

    /** A new application session: the MIDlet checks the trial once per session. */
    private static void newSession() throws Exception {
        // The flag is static, so it is set on a null instance through reflection.
        Field started = lannodor.LoveMIDlet.class.getDeclaredField("isMasTrialStarted");
        started.setAccessible(true);
        started.setBoolean(null, false);
    }

    @Test
    void theGameStartsUntilTheTrialsLaunchesAreUsed() throws Exception {
        Phone phone = Phone.start();
        // With ALLOWED_LAUNCHES at 5, the loop restarts four times, so launches 1 to 5 each get a
        // game and launch 6 gets null.
        for (int launch = 2; launch <= TrialOnLaunches.ALLOWED_LAUNCHES; launch++) {
            assertNotNull(phone.game, "launch " + launch);
            phone.stop();
            newSession();
            phone = Phone.restart();
        }
        assertNotNull(phone.game);
        phone.stop();
        newSession();
        assertNull(Phone.restart().game, "expired");
    }
}
