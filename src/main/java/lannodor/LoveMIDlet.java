/*
 * Starts the game once a launch-count trial check passes, then shows the game canvas. The
 * constructor builds the canvas before any lifecycle call. startApp runs the check until it first
 * passes, and later calls go straight to showGame.
 */
package lannodor;

import com.fourthpass.billing.midp.TrialOnLaunches;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameScreen;

public class LoveMIDlet extends MIDlet {

    private GameScreen gameCanvas;
    private Display display = Display.getDisplay(this);

    /**
     * Static, so a later startApp call, such as one after a pause, skips the trial check.
     */
    private static boolean isMasTrialStarted = false;

    protected void startApp() throws MIDletStateChangeException {

        // The trial check runs only once per application session
        if (!isMasTrialStarted) {
            if (TrialOnLaunches.expirationOnLaunches(this)) {
                // When the check reports expiry, the canvas is not shown and the flag stays false,
                // so the next startApp checks again.
                return;
            } //end if

            isMasTrialStarted = true;
            TrialOnLaunches.setIsCheckedExpiration();
        } //end if
        
        showGame();
    }

    public void exitApp() {
        this.notifyDestroyed();
    } //end function

    public final void destroyApp(boolean unconditional) {
    }

    public final void pauseApp() {
    }

    /**
     * Shows the game canvas.
     */
    public final void showGame() {
        display.setCurrent(gameCanvas);
    }

    public LoveMIDlet() {
        gameCanvas = new GameScreen(this);
    } //end constructor

}
