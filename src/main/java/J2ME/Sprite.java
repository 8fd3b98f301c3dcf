/*
 * Base for game actors, holding position, combat stats and an AnimatedSprite, with drawing left to
 * subclasses. Each update() sets the animation action of the same number as state. One-shot states
 * advance when their animation reaches its last frame: 1 returns to 0 and sets attacking, 3
 * returns to 0, 4 goes to 5, and 5 sets dead. States 0, 2 and 6 hold until changed. animation must
 * be set before update or isAnimationDone is called.
 */
package J2ME;

import javax.microedition.lcdui.Graphics;

import unnamed.AnimatedSprite;

public abstract class Sprite {
    public int timer2;
    public int frameCount;
    public int state;
    public boolean dead;
    public boolean attacking;
    public int damage;
    public int score;
    public String label;
    public int maxHp;
    public int hp;
    public AnimatedSprite hitEffect;
    public AnimatedSprite animation;
    public int spawnX;
    public int spawnY;
    public int offsetX;
    public int offsetY;

    public int x;
    public int y;
    public int attack;
    public int defense;
    public int evasion;
    public int specialChance;
    public int special;
    public int type;
    public int action;
    public int attackStep;

    public abstract void paint(Graphics g);

    /**
     * True only on the last frame index; with 6 frames it holds only while getFrame() returns 5.
     */
    public final boolean isAnimationDone() {
        return this.animation.getFrame() == this.animation.getFrameCount() - 1;
    }

    public final void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public final int getOffsetX() {
        return this.offsetX;
    }

    public final void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public final int getOffsetY() {
        return this.offsetY;
    }

    public final void update() {
        // An idle sprite (state 0) whose hp has run out starts dying. State 4 plays, then
        // state 5, and after that dead is set.
        if(this.hp <= 0 && this.state == 0) {
            // The hp check runs only in state 0, so a sprite at 0 hp in state 1 finishes its
            // attack, returns to 0, and starts dying on the following update.
            this.state = 4;
        }

        switch(this.state) {
            case 0:
                this.animation.setAction(0);
                break;
            case 1:
                this.animation.setAction(1);
                if(this.isAnimationDone()) {
                    this.state = 0;
                    // This class sets attacking but never clears it.
                    this.attacking = true;
                    return;
                }
                break;
            case 2:
                this.animation.setAction(2);
                break;
            case 3:
                this.animation.setAction(3);
                if(this.isAnimationDone()) {
                    this.state = 0;
                    return;
                }
                break;
            case 4:
                this.animation.setAction(4);
                if(this.isAnimationDone()) {
                    this.state = 5;
                    return;
                }
                break;
            case 5:
                this.animation.setAction(5);
                if(this.isAnimationDone()) {
                    this.dead = true;
                    return;
                }
                break;
            case 6:
                this.animation.setAction(6);
        }

    }

    /**
     * Values 0 to 6 are stored as given; any other value, such as 7 or -1, leaves state unchanged.
     */
    public final void setState(int newState) {
        switch(newState) {
            case 0:
                this.state = 0;
                return;
            case 1:
                this.state = 1;
                return;
            case 2:
                this.state = 2;
                return;
            case 3:
                this.state = 3;
                return;
            case 4:
                this.state = 4;
                return;
            case 5:
                this.state = 5;
                return;
            case 6:
                this.state = 6;
                return;
            default:
        }
    }
}
