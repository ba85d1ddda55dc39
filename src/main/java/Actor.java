/**
 * Base state for game objects: active and dirty flags, position, motion, health and animation
 * counters, plus two four-slot int arrays whose getters return the arrays themselves, not copies.
 */
public abstract class Actor {
    public boolean active;
    protected boolean dirty;
    protected int posX;
    protected int posY;
    protected int speed;
    protected int angle;
    protected int health;
    protected int frame;
    protected int timer;
    protected int level;
    protected int count;
    protected int[] primaryValues = new int[4];
    protected int[] secondaryValues = new int[4];

    protected Actor() {}

    protected final int[] getPrimaryValues() {
        return this.primaryValues;
    }

    protected final int[] getSecondaryValues() {
        return this.secondaryValues;
    }
}
