/*
 * Frame data of one sheet image, read from a resource with DataInputStream:
 *   short frameCount, then per frame fourteen shorts: the image region (x, y, width, height), where
 *   its top-left corner is drawn from the anchor (dx, dy), the hit box (x, y, width, height) and
 *   the body box (x, y, width, height), both from the anchor;
 *   short animationCount, then per animation a short entry count and per entry two shorts: the
 *   frame and how many ticks it is held.
 * A sheet faces right (the player's) or left (the enemies') as drawn; facing the other way
 * mirrors it about the anchor. The sheet keeps the anchor and facing of the animator last
 * positioned on it, so that its boxes come out in screen pixels.
 */
import java.io.DataInputStream;

final class SheetLoader {
    short[][] frames;
    short[][] animations;
    int x;
    int y;
    boolean mirrored;

    /**
     * Returns null and logs when the resource cannot be read.
     */
    static SheetLoader load(String path) {
        try {
            DataInputStream input = new DataInputStream(path.getClass().getResourceAsStream(path));
            SheetLoader sheet = new SheetLoader();
            sheet.frames = new short[input.readShort()][14];
            for (int i = 0; i < sheet.frames.length; i++) {
                for (int j = 0; j < 14; j++) {
                    sheet.frames[i][j] = input.readShort();
                }
            }
            sheet.animations = new short[input.readShort()][];
            for (int i = 0; i < sheet.animations.length; i++) {
                sheet.animations[i] = new short[input.readShort() * 2];
                for (int j = 0; j < sheet.animations[i].length; j++) {
                    sheet.animations[i][j] = input.readShort();
                }
            }
            input.close();
            return sheet;
        } catch (Exception e) {
            Log.print("SheetLoader.load error " + path);
            return null;
        }
    }

    int[] getHitBox(int frame) {
        return placeBox(frames[frame], 6);
    }

    int[] getHurtBox(int frame) {
        return placeBox(frames[frame], 10);
    }

    private int[] placeBox(short[] frame, int first) {
        int left = mirrored ? -frame[first] - frame[first + 2] : frame[first];
        return new int[]{x + left, y + frame[first + 1], frame[first + 2], frame[first + 3]};
    }

    /**
     * A box with no width or height overlaps nothing.
     */
    static boolean intersects(int[] a, int[] b) {
        return a[2] > 0 && a[3] > 0 && b[2] > 0 && b[3] > 0
                && a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
    }
}
