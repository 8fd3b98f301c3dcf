/*
 * Shows a splash with a blinking hint, then the story started in the constructor, then fades to
 * scene 3. idleTicks advances only in paint. handleKey and update request the exit, and paint
 * completes it once the fade transition ends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.GameScreen;

/**
 * 标题画面。
 */
public final class TitleScreen implements GameScreen {
	private int phase; // 阶段（0=启动画面，1=剧情画面）
	private int idleTicks; // 启动画面计时器
	private boolean exitRequested;
	private Image splashImage; // 启动画面
	private Image startHintImage; // 闪烁提示

	public TitleScreen() {
		try {
			if (splashImage == null) {
				splashImage = Image.createImage("/start.png");
				startHintImage = Image.createImage("/ryj.png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		GameCore.instance.startStory(0, true);
	}

	public final void handleKey(int keyCode) {
		// Before 16 painted ticks every key takes the -7 branch, so the exit can start from the
		// splash.
		if (phase == 0 && idleTicks > 15) {
			// 进入剧情画面阶段
			phase = 1;
			if (GameCore.instance.soundManager.volume > 0) {
				GameCore.instance.soundManager.play(1);
			}
		} else if (keyCode == -7 && !exitRequested) {
			// 按下 -7 键：开始淡出
			exitRequested = true;
			GameCore.instance.startFade(1);
		}
	}

	public final void update() {
		if (phase == 1 && GameCore.instance.storyFinished && !exitRequested) {
			// 剧情播放完毕后开始淡出
			exitRequested = true;
			GameCore.instance.startFade(1);
		}
	}

	public final void paint(Graphics g) {
		// 启动画面阶段
		if (phase == 0) {
			idleTicks++;
			// Anchor 20 is TOP|LEFT and 33 below is HCENTER|BOTTOM. The hint shows for 4 ticks out
			// of every 8.
			g.drawImage(splashImage, 0, 0, 20);
			// 闪烁提示
			if (idleTicks > 15 && idleTicks % 8 < 4) {
				g.drawImage(startHintImage, 120, 312, 33);
			}
			// An exit asked for on the splash goes on below, through the fade.
			if (!exitRequested)
				return;
		}

		// 剧情画面阶段
		GameCore.instance.paintStory(g);
		GameCore.instance.paintFade(g);

		// 淡出结束后切换场景
		if (exitRequested && !GameCore.instance.transitionActive) {
			// Cleared so the scene switch runs only once.
			exitRequested = false;
			if (GameCore.instance.soundManager.volume > 0) {
				GameCore.instance.soundManager.stop();
			}
			GameCore.instance.switchScene(3);
		}
	}
}
