// Stand-in for the Nokia UI API's FullCanvas: a MIDP 2.0 Canvas that runs full screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
