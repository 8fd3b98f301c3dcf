/*
 * Quit-confirmation screen drawn as white text on black at a fixed 240 by 320, with no per-frame
 * work. Key -7 stops the music, detaches the screen and ends the MIDlet; key -6 switches GameCore
 * to scene 3; other keys do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.GameScreen;

public final class QuitConfirmScreen implements GameScreen {
   private Image logo;
   private int width = 240;
   private int height;

   public QuitConfirmScreen() {
      this.height = 320;

      try {
         this.logo = Image.createImage("/logo/tuichu.png");
      } catch (Exception e) {
      }

   }

   public final void update() {
   }

   public final void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, this.width, this.height);
      g.setColor(16777215);
      g.drawString("确认退出", this.width / 2, this.height / 4 + 20, 17);
      g.drawString("否", 2, this.height - 2, 36);
      g.drawString("是", this.width - 2, this.height - 2, 40);
   }

   public final void handleKey(int keyCode) {
      switch(keyCode) {
      case -7:
         GameCore.instance.soundManager.stop();
         // Detaching first stops the canvas from painting or sending keys to this screen while the
         // MIDlet shuts down.
         GameCore.instance.canvas.setScreen(null);
         GameCore.instance.midlet.notifyDestroyed();
         return;
      case -6:
         GameCore.instance.switchScene(3);
         return;
      default:
      }
   }
}
