package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite cut from one image. Its position is the foot point, the bottom centre of the frame.
 * The .sprite file is plain text, one record a line:
 * <pre>
 * f x y w h      a frame: a rectangle of the image
 * a 0 1 2 ...    an animation: the frames it shows in turn, numbered by their f lines from 0
 * </pre>
 * Other lines are skipped. The action picks the animation; the frame counts within it.
 */
public final class AnimatedSprite {
    private Image image;
    private int[][] frames;
    private int[][] actions;
    private int action;
    private int frame;
    private int x;
    private int y;
    public boolean visible = true;

    public AnimatedSprite(String spritePath, String imagePath) {
        Vector frameList = new Vector();
        Vector actionList = new Vector();
        String[] lines = StringUtil.splitString(GameUtil.readResource(spritePath), "\n");
        for (int i = 0; i < lines.length; i++) {
            Tokenizer tokenizer = new Tokenizer(lines[i].trim(), " ");
            if (!tokenizer.hasMoreTokens()) {
                continue;
            }
            String tag = tokenizer.nextToken();
            Vector values = new Vector();
            while (tokenizer.hasMoreTokens()) {
                values.addElement(tokenizer.nextToken());
            }
            int[] numbers = new int[values.size()];
            for (int j = 0; j < numbers.length; j++) {
                numbers[j] = Integer.parseInt((String) values.elementAt(j));
            }
            if (tag.equals("f") && numbers.length == 4) {
                frameList.addElement(numbers);
            } else if (tag.equals("a") && numbers.length > 0) {
                actionList.addElement(numbers);
            }
        }
        frames = new int[frameList.size()][];
        frameList.copyInto(frames);
        actions = new int[actionList.size()][];
        actionList.copyInto(actions);
        try {
            image = Image.createImage(imagePath);
        } catch (Exception e) {
            System.out.println("加载精灵 " + imagePath);
            e.printStackTrace();
        }
    }

    /**
     * Shares the loaded image and frames; position, action and frame are the copy's own.
     */
    public AnimatedSprite(AnimatedSprite original) {
        image = original.image;
        frames = original.frames;
        actions = original.actions;
        action = original.action;
        frame = original.frame;
        x = original.x;
        y = original.y;
        visible = original.visible;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int getHeight() {
        return frames[actions[action][frame]][3];
    }

    public final void paint(Graphics g) {
        if (!visible || image == null) {
            return;
        }
        int[] rect = frames[actions[action][frame]];
        g.drawRegion(image, rect[0], rect[1], rect[2], rect[3], Sprite.TRANS_NONE, x, y,
                Graphics.BOTTOM | Graphics.HCENTER);
    }

    public final void paint(Graphics g, int x, int y) {
        setPosition(x, y);
        paint(g);
    }

    /**
     * Advances one frame, back to the first after the last.
     */
    public final void update() {
        frame = frame < actions[action].length - 1 ? frame + 1 : 0;
    }

    public final int getFrame() {
        return frame;
    }

    public final void setFrame(int frame) {
        this.frame = frame;
    }

    public final int getFrameCount() {
        return actions[action].length;
    }

    /**
     * A new action starts at its first frame; the current one goes on.
     */
    public final void setAction(int action) {
        if (this.action != action) {
            this.action = action;
            frame = 0;
        }
    }

    public final int getAction() {
        return action;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void release() {
        image = null;
    }
}
