/*
 * Unless dead, paint updates and draws its animation at its offset, adds a skill effect in state 1
 * with positive maxHp, and draws the hit effect 30 pixels up in state 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import J2ME.Sprite;

public final class SkillPanel extends Sprite{
	private AnimatedSprite skillSprite;
	
	@Override
	public final void paint(Graphics g){
			if(dead) return;

			update();
			
			this.animation.setPosition(offsetX, offsetY);
			this.animation.paint(g);
			this.animation.update();
			
			if(maxHp>0 && state==1) {
				if(skillSprite==null) {
					skillSprite=new AnimatedSprite("/spx/skill_p0.sprite","/spx/skill_p0.png");
				}
				
				// The skill effect is loaded once and appears from animation frame 5, 35 pixels
				// left.
				if(animation.getFrame()>=5) {
					skillSprite.setFrame(0);
					skillSprite.setPosition(offsetX-35,offsetY);
					skillSprite.paint(g);
					skillSprite.update();
				}
			}

			if(state==3){
				this.hitEffect.setPosition(offsetX, offsetY-30);
				this.hitEffect.paint(g);
				this.hitEffect.update();
			}
		}
	}
