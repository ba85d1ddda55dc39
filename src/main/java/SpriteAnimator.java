/*
 * Plays the animations of one SheetLoader. setX, setY and setFacing place the sheet's anchor (in
 * screen pixels) for drawFrame and for the sheet's boxes; draw places it, draws and moves on to the
 * next frame by itself once the current one has been held for its ticks.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class SpriteAnimator {
    SheetLoader sheet;
    private int animation = -1;
    private int tick;
    private int heldTicks;

    SpriteAnimator(SheetLoader sheet) {
        this.sheet = sheet;
    }

    void setX(int x) {
        sheet.x = x;
    }

    void setY(int y) {
        sheet.y = y;
    }

    /**
     * true mirrors the sheet.
     */
    void setFacing(boolean mirrored) {
        sheet.mirrored = mirrored;
    }

    void setAnimation(int animation) {
        if (this.animation != animation) {
            this.animation = animation;
            tick = 0;
            heldTicks = 0;
        }
    }

    int getFrameCount(int animation) {
        return sheet.animations[animation].length / 2;
    }

    /**
     * A tick past either end reads the nearest entry.
     */
    private int entry(int animation, int tick) {
        return Math.max(0, Math.min(tick, getFrameCount(animation) - 1)) * 2;
    }

    int getFrame(int animation, int tick) {
        return sheet.animations[animation][entry(animation, tick)];
    }

    int getDuration(int animation, int tick) {
        return sheet.animations[animation][entry(animation, tick) + 1];
    }

    boolean isFrameEnd(int animation, int tick) {
        return tick >= getFrameCount(animation);
    }

    /**
     * Draws nothing without an image.
     */
    void drawFrame(Graphics g, int animation, int frame, Image img) {
        if (img == null) {
            return;
        }
        short[] f = sheet.frames[frame];
        int left = sheet.mirrored ? sheet.x - f[4] - f[2] : sheet.x + f[4];
        Game.drawRegion(g, img, f[0], f[1], f[2], f[3], sheet.mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, left, sheet.y + f[5], Graphics.TOP | Graphics.LEFT);
    }

    void draw(Graphics g, int x, int y, boolean mirrored, int animation, Image img) {
        setAnimation(animation);
        setX(x);
        setY(y);
        setFacing(mirrored);
        drawFrame(g, animation, getFrame(animation, tick), img);
        if (++heldTicks > getDuration(animation, tick)) {
            heldTicks = 0;
            if (isFrameEnd(animation, ++tick)) {
                tick = 0;
            }
        }
    }
}
