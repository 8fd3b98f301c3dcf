/*
 * Shows the logo centred on a white screen, ignores keys, and hands over to scene 1 through
 * GameCore once enough updates have passed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.GameScreen;

/**
 * 标志画面：显示 40 帧后自动进入场景 1。
 */
public final class TitleScreen2 implements GameScreen {
	private int ticks; // 已显示帧数
	private Image logoImage; // 标志

	public TitleScreen2() {
		try {
			logoImage = Image.createImage("/logo/logo.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void handleKey(int keyCode) {
	}

	public final void update() {
		// The count is raised before the test, so the switch comes on the 41st update.
		if (++ticks > 40) {
			GameCore.instance.switchScene(1);
		}
	}

	public final void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 240, 320);
		// 120, 160 is the middle of the 240 by 320 area just filled.
		g.drawImage(logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
	}
}
