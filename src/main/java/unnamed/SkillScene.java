/*
 * Paints this Sprite subclass each frame and advances its own update and animation in the same
 * call. In state 1, when maxHp is above 0, it overlays a skill effect, and in state 3 a hit
 * effect.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import J2ME.Sprite;

public final class SkillScene extends Sprite {

	/**
	 * Loaded on first use in state 1, then kept.
	 */
	private AnimatedSprite skillSprite;

	public final void paint(Graphics g) {
		if (!this.dead) {
			this.update();
			this.animation.setPosition(this.offsetX, this.offsetY);
			this.animation.paint(g);
			this.animation.update();
			if (this.maxHp > 0) {
				if (this.state == 1) {
					if (this.skillSprite == null) {
						this.skillSprite = new AnimatedSprite("/spx/skill_p0.sprite", "/spx/skill_p0.png");
					}
					// The effect only shows from animation frame 5 onward, 35 pixels left of the
					// sprite. It is reset to frame 0 before each draw.
					if (this.animation.getFrame() >= 5) {
						this.skillSprite.setFrame(0);
						this.skillSprite.setPosition(this.offsetX - 35, this.offsetY);
						this.skillSprite.paint(g);
						this.skillSprite.update();
					}
				}
			}
			if (this.state == 3) {
				this.hitEffect.setPosition(this.offsetX, this.offsetY - 30);
				this.hitEffect.paint(g);
				this.hitEffect.update();
			}
		}
	}
}
