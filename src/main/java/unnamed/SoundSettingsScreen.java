/*
 * Asks once whether to turn sound on. -6 sets volume to 25 and -7 sets it to 0, and either key
 * switches to scene 2. Other keys do nothing. The screen draws a framed prompt centred on black,
 * with a short label at each bottom corner.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import J2ME.GameScreen;

public final class SoundSettingsScreen implements GameScreen {
    private Font font;

    public SoundSettingsScreen() {
        font = UiFrame.font;
        // The height is read and discarded.
        font.getHeight();
    }

    public final void handleKey(int code) {
        switch (code) {
            case -7: {
                GameCore.instance.soundManager.volume = 0;
                GameCore.instance.switchScene(2);
                break;
            }
            case -6: {
                GameCore.instance.soundManager.volume = 25;
                GameCore.instance.switchScene(2);
            }
        }
    }

    public final void update() {
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        UiFrame.drawFrameTen(0, 137, 240, 50, g, 0);
        g.setColor(16445305);
        g.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3?", 120, 167, 33);
        g.drawString("\u662f", 2, 318, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("\u5426", 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
    }
}
