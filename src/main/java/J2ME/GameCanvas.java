/*
 * Runs a fixed-rate game loop on a full-screen canvas and passes paint and key events to the
 * current GameScreen, all gated by screenReady. hideNotify pauses the loop, stops the music and
 * arms a resume prompt. A non-zero key press clears the prompt, unpauses the loop and restarts the
 * current track when the volume is above zero.
 */
package J2ME;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.GameCore;
import unnamed.UiFrame;

public final class GameCanvas extends Canvas implements Runnable {
    private boolean running = true;
    /**
     * Volatile because hideNotify and showNotify change it from the system event thread while
     * run() polls it on the loop thread.
     */
    private volatile boolean paused = false;

    /**
     * A 50 ms frame caps the loop at 20 updates per second.
     */
    private static long frameInterval = 50L;
    private static long frameStart;
    private static long frameTime;
    private GameScreen screen;
    private boolean screenReady;
    private boolean showingPrompt;

    public GameCanvas() {
        this.setFullScreenMode(true);
    }

    public final synchronized void setScreen(GameScreen newScreen) {
        if (newScreen != null) {
            this.screen = newScreen;
            this.screenReady = true;
        } else {
            this.screenReady = false;
        }

    }

    protected final void paint(Graphics g) {
        if (this.screenReady) {
            g.setFont(UiFrame.font);
            if (this.showingPrompt) {
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(16777215);
                g.drawString("按任意键继续游戏", 120, 130, 17);
            } else {
                this.screen.paint(g);
            }
        }
    }

    protected final void keyPressed(int keyCode) {
        if (this.screenReady) {
            if (this.showingPrompt) {
                if (keyCode != 0) {
                    this.paused = false;
                    this.showingPrompt = false;
                    if (GameCore.instance.soundManager.volume > 0) {
                        GameCore.instance.soundManager.play(GameCore.instance.soundManager.currentTrack);
                    }
                }

            } else {
                this.screen.handleKey(keyCode);
            }
        }
    }

    protected final void keyReleased(int keyCode) {
        if (this.screenReady) {
            this.screen.handleKey(1000);
        }
    }

    public final void run() {
        while (this.running) {
            if (!this.paused) {
                frameStart = System.currentTimeMillis();
                if (this.isShown()) {
                    if (this.screenReady) {
                        this.screen.update();
                    }

                    this.repaint();
                    this.serviceRepaints();
                }

                try {
                    frameTime = System.currentTimeMillis() - frameStart;
                    // Example: a frame that took 30 ms sleeps 20 ms. One that took 50 ms or more
                    // does not sleep, and neither does a negative time after a clock change.
                    if (frameTime >= 0L && frameTime < frameInterval) {
                        Thread.sleep(frameInterval - frameTime);
                    }
                } catch (Exception e) {
                }
            }
        }

    }

    protected final void hideNotify() {
        this.paused = true;
        this.showingPrompt = true;
        if (this.screenReady) {
            GameCore.instance.soundManager.stop();
        }

    }

    /**
     * Only the pause flag is cleared here; showingPrompt stays set, so the loop goes back to
     * updating the screen while paint keeps showing the prompt until a key is pressed.
     */
    protected final void showNotify() {
        this.paused = false;
    }
}
