/*
 * What is left where an enemy died: four fragments that fly apart for a short while; then it is
 * finished.
 */
import javax.microedition.lcdui.Graphics;

final class Debris {
    boolean finished;
    private final int x;
    private final int y;
    private int ticks;

    Debris(int x, int y) {
        this.x = x;
        this.y = y;
    }

    void update() {
        finished = ++ticks > 12;
    }

    void draw(Graphics g) {
        int spread = ticks * 3;
        g.setColor(0x705030);
        for (int i = 0; i < 4; i++) {
            g.fillRect(x - Game.cameraX + ((i & 1) == 0 ? -spread : spread), y - 30 - Game.cameraY + (i < 2 ? -spread : spread / 2), 5, 5);
        }
    }
}
