package unnamed;

import javax.microedition.lcdui.Graphics;

import J2ME.Sprite;

public final class ArenaPanel extends Sprite{
	public final void paint(Graphics g){
			if(dead) return;

			update();
			
			this.animation.setPosition(offsetX, offsetY);
			this.animation.paint(g);
			this.animation.update();
			
			// In state 3 the hit effect is drawn 30 pixels above the body, over it.
			if(state==3){
				this.hitEffect.setPosition(offsetX, offsetY-30);
				this.hitEffect.paint(g);
				this.hitEffect.update();
			}
		}
	}
