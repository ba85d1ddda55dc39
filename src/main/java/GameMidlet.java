/*
 * The start: makes the Game, shows it and runs its loop on a thread while the MIDlet is active.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {
    private Thread loop;

    protected void startApp() {
        Game game = Game.getInstance();
        Display.getDisplay(this).setCurrent(game);
        if (loop == null) {
            game.running = true;
            loop = new Thread(game);
            loop.start();
        }
    }

    protected void pauseApp() {
        stopLoop();
    }

    protected void destroyApp(boolean unconditional) {
        stopLoop();
    }

    private void stopLoop() {
        Game.getInstance().running = false;
        if (loop != null) {
            try {
                loop.join();
            } catch (InterruptedException e) {
                Log.print("GameMidlet: " + e);
            }
            loop = null;
        }
    }
}
