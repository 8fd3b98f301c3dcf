/*
 * The first startApp gets the Display and builds GameCore; later calls resume the canvas and make
 * it current again. pauseApp reuses the canvas's hideNotify, and any exception in startApp ends
 * the application.
 */
package J2ME;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCore;

public class MyMIDlet extends MIDlet {
    public Display m_display;

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
        if (GameCore.instance.canvas != null) {
            GameCore.instance.canvas.hideNotify();
        }
    }

    protected void startApp() {
        try {
            if (m_display == null) {
                m_display = Display.getDisplay(this);
                new GameCore(this);
            } else {
                GameCore.instance.canvas.showNotify();
                m_display.setCurrent(GameCore.instance.canvas);
            }
        } catch (Exception e) {
            destroyApp(false);
            notifyDestroyed();
        }
    }
}
