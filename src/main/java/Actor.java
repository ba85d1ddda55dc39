/**
 * Base state for game objects: active and dirty flags, position, motion, health and animation
 * counters, plus two four-slot int arrays whose getters return the arrays themselves, not copies.
 */
public abstract class Actor {
    public boolean active;
    protected boolean dirty;
    protected int x;
    protected int y;
    protected int screenX;
    protected int screenY;
    protected int speed;
    protected int angle;
    protected int hp;
    protected int frame;
    protected int timer;
    protected int level;
    protected int count;
    protected int[] hitBox = new int[4];
    protected int[] bodyBox = new int[4];

    protected Actor() {}

    protected final int[] getHitBounds() {
        return this.hitBox;
    }

    protected final int[] getBodyBounds() {
        return this.bodyBox;
    }
}
