/*
 * Maps a Canvas game action to a facing code: 0 up, 1 right, 2 down, 3 left and 5 fire. The value
 * -1 means no facing and is set at creation and by reset.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class Facing {
    public byte facing = -1;

    /**
     * Game actions not listed leave the facing unchanged.
     */
    public final void setFromKey(int gameAction) {
        switch(gameAction) {
        case Canvas.UP: this.facing = 0; break;
        case Canvas.LEFT: this.facing = 3; break;
        case Canvas.RIGHT: this.facing = 1; break;
        case Canvas.DOWN: this.facing = 2; break;
        case Canvas.FIRE: this.facing = 5; break;
        }
    }

    public final void reset() {
        this.facing = -1;
    }
}
