package J2ME;

import javax.microedition.lcdui.Graphics;

/**
 * One screen shown by GameCanvas: painted, updated once a frame, and handed every key. A key
 * release arrives as code 1000.
 */
public interface GameScreen {
    public void paint(Graphics g);

    public void update();

    public void handleKey(int keyCode);
}
