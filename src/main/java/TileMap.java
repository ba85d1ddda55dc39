/*
 * Loads a binary two-layer tile map and draws it under per-map background layers, all through
 * static state. loadMap reads both tile layers from a resource and takes the shared tile sheet
 * from Game. On screens at least 240 wide it also loads the parallax images and animators,
 * but only when the map differs from Game.loadedMap. drawMap paints the far, middle and near
 * backgrounds, the fires on map 0, the primary tiles, then the secondary tiles over them. loadMap
 * must run before drawMap or getTile.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    public static Image tileSheet = null;
    /**
     * Tiles across the sheet, set by loadMap; drawMap divides by it, so it must be non-zero before
     * drawing. Example: a 128-wide sheet of 16-wide tiles gives 8.
     */
    private static int tilesPerRow;
    public static byte tileHeight = 16;
    public static byte tileWidth = 16;
    /**
     * Row-major cells (row * mapColumns + col); a negative index leaves the cell undrawn. The
     * secondary arrays share this layout and draw over it.
     */
    private static short[] tileIndices = null;
    private static short[] secondaryTileIndices = null;
    /**
     * High nibble picks the transform used in drawMap; low nibble is the type getTile reports.
     */
    private static byte[] tileFlags = null;
    private static byte[] secondaryTileFlags = null;
    public static int mapColumns = 0;
    public static int mapRows = 0;
    /**
     * Visible extent in pixels; drawMap draws scrollX / tileWidth + 1 columns past the first one,
     * so a zero extent still draws two columns and rows.
     */
    private static int scrollX = 0;
    private static int scrollY = 0;
    public static Image middleImage = null;
    private static SpriteAnimator middleLayer;
    private static SheetLoader layerData;
    private static SpriteAnimator nearLayer;
    private static SpriteAnimator farLayer;
    private static int animFrame = 0;
    private static int middleCopies;
    public static Image farImage = null;
    public static Image nearImage = null;
    /**
     * Per-map [x, y] offsets indexed by Game.currentMap; only entry 4 is read, for the near
     * animator.
     */
    private static int[][][] nearSprites = new int[][][]{
            {{960, 0}, {960, 0}},
            {{5, 2}, {512, 2}},
            {{0, 0}, {0, 0}, {480, 0}},
            {{0x5d, 0}, {333, 0}},
            {{208, 225}, {400, 0}}
    };
    /**
     * Per-map animator positions read only for maps 2 and 3.
     */
    private static int[][][] middleSprites = new int[][][]{
            {{960, 0}, {960, 0}},
            {{272, 128}, {752, 128}},
            {{113, 0xd0}, {113, 0xd0}, {333, 0xd0}, {553, 0xd0}, {773, 0xd0}, {993, 0xd0}},
            {{177, 183}, {528, 183}, {879, 183}, {1230, 183}},
            {{0, 0}, {400, 0}}
    };
    private static int[][] fixedSprites = new int[][]{{12, 56}, {130, 110}, {470, 110}, {750, 110}};
    static Image fireImage;
    static Image firePanImage;
    /**
     * Shared by all fires and advanced per drawFire call, so four fires advance it four times per
     * frame.
     */
    private static int fireFrame;
    static Image passPointImage;
    private static SpriteAnimator passPointLayer;
    private static SheetLoader passPointData;

    static void setScroll(int x, int y) {
        scrollX = x;
        scrollY = y;
    }

    /**
     * Drops tile data so it can be collected; tileWidth and tileHeight are zero afterwards, so
     * loadMap must run again before drawing.
     */
    static void reset() {
        mapColumns = 0;
        mapRows = 0;
        tileHeight = 0;
        tileWidth = 0;
        tileIndices = null;
        tileFlags = null;
        secondaryTileIndices = null;
        secondaryTileFlags = null;
        tilesPerRow = 0;
        System.gc();
    }

    /**
     * Returns false and logs if reading the stream or the tile sheet throws; errors while loading
     * background layers are caught separately and do not stop the tile map from loading.
     */
    static boolean loadMap(String resourcePath, boolean preload) {
        boolean success;
        try {
            DataInputStream input;
            (input = new DataInputStream(resourcePath.getClass().getResourceAsStream(resourcePath))).readByte();
            mapRows = input.readShort();
            mapColumns = input.readShort();
            tileHeight = input.readByte();
            tileWidth = input.readByte();
            // Each layer is mapRows * mapColumns index shorts followed by one block of as many
            // flag bytes.
            tileIndices = new short[mapRows * mapColumns];
            tileFlags = new byte[mapRows * mapColumns];
            for (int index = 0; index < mapRows * mapColumns; index++) {
                tileIndices[index] = input.readShort();
            }
            input.readFully(tileFlags);
            secondaryTileIndices = new short[mapRows * mapColumns];
            secondaryTileFlags = new byte[mapRows * mapColumns];
            for (int index = 0; index < mapRows * mapColumns; index++) {
                secondaryTileIndices[index] = input.readShort();
            }
            input.readFully(secondaryTileFlags);
            tileSheet = null;
            System.gc();
            tileSheet = Game.tileSheetImage;
            // Background layers are only loaded on wide screens
            if (Game.screenWidth >= 240) {
                try {
                    // The map comparison makes re-entering the same map keep its images and
                    // animators; map 2 matches both the middle and far branches below.
                    if (Game.currentMap == 4 && Game.loadedMap != Game.currentMap) {
                        nearImage = Game.loadImage("/map" + Game.currentMap + "_near.png");
                        layerData = SheetLoader.load("/map" + Game.currentMap + "_near.dat");
                        nearLayer = new SpriteAnimator(layerData);
                        farImage = Game.loadImage("/map" + Game.currentMap + "_far.png");
                        layerData = SheetLoader.load("/map" + Game.currentMap + "_far.dat");
                        farLayer = new SpriteAnimator(layerData);
                    }
                    if ((Game.currentMap == 2 || Game.currentMap == 3) && Game.loadedMap != Game.currentMap) {
                        middleImage = Image.createImage("/map" + Game.currentMap + "_middle.png");
                        layerData = SheetLoader.load("/map" + Game.currentMap + "_middle.dat");
                        middleLayer = new SpriteAnimator(layerData);
                    }
                    if (Game.currentMap < 3 && Game.loadedMap != Game.currentMap) {
                        farImage = Image.createImage("/map" + Game.currentMap + "_far.png");
                    }
                    // Example: a 100-wide middle image on a 240-wide screen gives (240 / 100 + 1)
                    // << 1 = 6 copies; an image wider than the screen needs 2.
                    if (middleImage != null && Game.loadedMap != Game.currentMap) {
                        if (middleImage.getWidth() > Game.screenWidth) {
                            middleCopies = 2;
                        } else {
                            middleCopies = (Game.screenWidth / middleImage.getWidth() + 1) << 1;
                        }
                    }
                    // Reached only when no load above threw, so a failed load is retried on the
                    // next call.
                    Game.loadedMap = Game.currentMap;
                    animFrame = 0;
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A null Game.tileSheetImage throws here and makes the whole load return false.
            tilesPerRow = tileSheet.getWidth() / tileWidth;
            input.close();
            success = true;
            System.gc();
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
            Log.print("TileMap.loadMap error!");
        }
        return success;
    }

    /**
     * fireImage holds three equal frames side by side; of every 60 ticks, 0-19 show the first
     * third, 20-39 the second, 40-59 the third. Both images load on first use. The pan goes
     * fireImage.getHeight() - 10 below y, shifted by half the width difference of the two images;
     * 0x14 is the top-left anchor.
     */
    private static void drawFire(Graphics graphics, int x, int y, boolean drawPan) {
        fireFrame++;
        if (fireImage == null) {
            fireImage = Game.loadImage("/fire.png");
        }
        if (firePanImage == null) {
            firePanImage = Game.loadImage("/firepan.png");
        }
        if (drawPan) {
            graphics.drawImage(firePanImage, x + (firePanImage.getWidth() - fireImage.getWidth()) / 2, y + fireImage.getHeight() - 10, 0x14);
        }
        if (fireFrame % 60 < 20) {
            graphics.drawRegion(fireImage, 0, 0, fireImage.getWidth() / 3, fireImage.getHeight(), 0, x, y, 0x14);
            return;
        }
        if (fireFrame % 60 < 40 && fireFrame % 60 >= 20) {
            graphics.drawRegion(fireImage, fireImage.getWidth() / 3, 0, fireImage.getWidth() / 3, fireImage.getHeight(), 0, x, y, 0x14);
            return;
        }
        if (fireFrame % 60 < 60 && fireFrame % 60 >= 40) {
            graphics.drawRegion(fireImage, (fireImage.getWidth() / 3) << 1, 0, fireImage.getWidth() / 3, fireImage.getHeight(), 0, x, y, 0x14);
            return;
        }
    }

    /**
     * Backgrounds and fires use Game.cameraX and cameraY, refreshed by updateCamera, while
     * both tile layers use the arguments.
     */
    public static void drawMap(int cameraX, int cameraY) {
        int startCol;
        int startRow;
        int middleWidth;
        int j2;
        int offsetY;
        int tile;
        int sheetY;
        int i;
        int j;
        int row;
        int strip;
        Game.updateCamera();
        if (Game.screenWidth >= 240) {
            // The far image follows the camera only vertically; map 4 draws its far layer through
            // the animator instead.
            if (farImage != null && Game.currentMap != 4) {
                Game.graphics.drawImage(farImage, 0, -Game.cameraY, 20);
            }
            if (middleImage != null) {
                middleWidth = middleImage.getWidth();
                if (Game.currentMap == 2) {
                    middleWidth = 220;
                }
                if (Game.currentMap == 3) {
                    middleWidth = 351;
                }
                if (middleWidth > Game.screenWidth) {
                    if (0 <= -middleWidth) {
                        animFrame = 0;
                    }
                } else if (0 <= (-Game.screenWidth) / middleWidth - middleWidth) {
                    animFrame = 0;
                }
                // Maps 2 and 3 draw the animator at each middleSprites position, moving at a third
                // of the horizontal camera speed; the copy loop below exits at once for them.
                if (Game.currentMap == 3 || Game.currentMap == 2) {
                    for (j2 = 0; j2 < middleSprites[Game.currentMap].length; j2++) {
                        middleLayer.draw(Game.graphics, (-Game.cameraX / 3) + middleSprites[Game.currentMap][j2][0], middleSprites[Game.currentMap][j2][1] - Game.cameraY, false, 0, middleImage);
                    }
                }
                // Other maps tile the static middle image from x 0 without horizontal scrolling;
                // map 4 places it 53 pixels lower.
                for (j2 = 0; j2 < middleCopies; j2++) {
                    offsetY = 0;
                    if (Game.currentMap == 4) {
                        offsetY = 53;
                    }
                    if (Game.currentMap == 3 || Game.currentMap == 2) {
                        break;
                    }
                    Game.graphics.drawImage(middleImage, j2 * middleImage.getWidth(), offsetY - Game.cameraY, 20);
                }
            }
            if (Game.currentMap == 4) {
                farLayer.draw(Game.graphics, (-Game.cameraX) + 200, 120, false, 0, farImage);
                for (j2 = 0; j2 < nearSprites[Game.currentMap].length; j2++) {
                    nearLayer.draw(Game.graphics, (-Game.cameraX) + nearSprites[Game.currentMap][j2][0], nearSprites[Game.currentMap][j2][1], false, 0, nearImage);
                }
            }
        }
        // Map 0 fires are placed in world space; their order decides overlap.
        if (Game.currentMap == 0) {
            drawFire(Game.graphics, (-Game.cameraX) + fixedSprites[0][0], fixedSprites[0][1] - Game.cameraY, false);
        }
        if (Game.currentMap == 0) {
            drawFire(Game.graphics, (-Game.cameraX) + fixedSprites[2][0], fixedSprites[2][1] - Game.cameraY, true);
        }
        if (Game.currentMap == 0) {
            drawFire(Game.graphics, (-Game.cameraX) + fixedSprites[1][0], fixedSprites[1][1] - Game.cameraY, true);
        }
        if (Game.currentMap == 0) {
            drawFire(Game.graphics, (-Game.cameraX) + fixedSprites[3][0], fixedSprites[3][1] - Game.cameraY, true);
        }

        // Start cells are not clamped, so the arguments must be zero or more. Example: cameraX 40,
        // scrollX 176 and 16-wide tiles draw columns 2 to 14, ends clamped to the map's last
        // column.
        startCol = cameraX / tileWidth;
        int endCol = startCol + scrollX / tileWidth + 1;
        startRow = cameraY / tileHeight;
        int endRow = startRow + scrollY / tileHeight + 1;
        if (endCol > mapColumns - 1) {
            endCol = mapColumns - 1;
        }
        if (endRow > mapRows - 1) {
            endRow = mapRows - 1;
        }
        // Example: cameraY 20 with 16-high tiles starts row 1 at y -4, showing the partial top
        // row.
        int screenY = startRow * tileHeight - cameraY;
        for (j = startRow; j <= endRow; j++) {
            int screenX = startCol * tileWidth - cameraX;
            for (i = startCol; i <= endCol; i++) {
                tile = tileIndices[j * mapColumns + i];
                if (tile >= 0) {
                    // Clipping to the cell and drawing the whole sheet shifted by the tile's sheet
                    // offset shows only that tile. Example: tile 5 with 8 per row gives strip 80
                    // and sheetY 0, so the sheet is drawn at screenX - 80.
                    Game.graphics.setClip(screenX, screenY, tileWidth, tileHeight);
                    Game.graphics.clipRect(screenX, screenY, tileWidth, tileHeight);
                    int fl = tileFlags[j * mapColumns + i];
                    sheetY = (tile / tilesPerRow) * tileHeight;
                    strip = (tile % tilesPerRow) * tileWidth;
                    // The high nibble of the flag selects a mirror transform
                    if ((fl & 0xf0) == 0) {
                        Game.graphics.drawImage(tileSheet, screenX - strip, screenY - sheetY, 20);
                    } else {
                        // The whole sheet is drawn transformed, so offsets on each flipped axis
                        // are measured from the opposite edge. Example: a 64-high sheet with
                        // 16-high tiles turns sheetY 16 into 64 - 16 - 16 = 32. 0x10 adjusts both
                        // axes, 0x20 the vertical, 0x40 the horizontal; any other nibble uses
                        // transform 0.
                        int transform = 0;
                        switch (fl & 0xf0) {
                            case 0x10:
                                transform = 3;
                                sheetY = tileSheet.getHeight() - sheetY - tileHeight;
                                strip = tileSheet.getWidth() - strip - tileWidth;
                                break;
                            case 0x20:
                                transform = 1;
                                sheetY = tileSheet.getHeight() - sheetY - tileHeight;
                                break;
                            case 0x40:
                                transform = 2;
                                strip = tileSheet.getWidth() - strip - tileWidth;
                                break;
                        }
                        Game.drawRegion(Game.graphics, tileSheet, 0, 0, tileSheet.getWidth(), tileSheet.getHeight(), transform, screenX - strip, screenY - sheetY, 20);
                    }
                }
                screenX += tileWidth;
            }
            screenY += tileHeight;
        }
        // Same culling and transform pass for the secondary layer, drawn over the primary; changes
        // to one pass must be mirrored in the other.
        int startColb = cameraX / tileWidth;
        int endColb = startColb + scrollX / tileWidth + 1;
        int startRowb = cameraY / tileHeight;
        int endRowb = startRowb + scrollY / tileHeight + 1;
        if (endColb > mapColumns - 1) {
            endColb = mapColumns - 1;
        }
        if (endRowb > mapRows - 1) {
            endRowb = mapRows - 1;
        }
        int rowY = startRowb * tileHeight - cameraY;
        for (row = startRowb; row <= endRowb; row++) {
            int colX = startColb * tileWidth - cameraX;
            for (i = startColb; i <= endColb; i++) {
                int tile2 = secondaryTileIndices[row * mapColumns + i];
                if (tile2 >= 0) {
                    Game.graphics.setClip(colX, rowY, tileWidth, tileHeight);
                    Game.graphics.clipRect(colX, rowY, tileWidth, tileHeight);
                    int fl2 = secondaryTileFlags[row * mapColumns + i];
                    sheetY = (tile2 / tilesPerRow) * tileHeight;
                    strip = (tile2 % tilesPerRow) * tileWidth;
                    if ((fl2 & 0xf0) == 0) {
                        Game.graphics.drawImage(tileSheet, colX - strip, rowY - sheetY, 20);
                    } else {
                        int transform2 = 0;
                        switch (fl2 & 0xf0) {
                            case 0x10:
                                transform2 = 3;
                                sheetY = tileSheet.getHeight() - sheetY - tileHeight;
                                strip = tileSheet.getWidth() - strip - tileWidth;
                                break;
                            case 0x20:
                                transform2 = 1;
                                sheetY = tileSheet.getHeight() - sheetY - tileHeight;
                                break;
                            case 0x40:
                                transform2 = 2;
                                strip = tileSheet.getWidth() - strip - tileWidth;
                                break;
                        }
                        Game.drawRegion(Game.graphics, tileSheet, 0, 0, tileSheet.getWidth(), tileSheet.getHeight(), transform2, colX - strip, rowY - sheetY, 20);
                    }
                }
                colX += tileWidth;
            }
            rowY += tileHeight;
        }
    }

    /**
     * Returns the low nibble when it is 1, 2 or 3, else 1; cells outside the map return 2.
     * Example: flag 0x23 yields 3, 0x40 yields 1.
     */
    static byte getTile(int col, int row) {
        if (col >= 0 && col < mapColumns && row >= 0 && row < mapRows) {
            byte type;
            switch ((type = tileFlags[row * mapColumns + col]) & 0xf) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 3:
                    return 3;
            }
            return 1;
        }
        return 2;
    }

    /**
     * Negative x or y draws nothing. Image, frame data and animator load once and are kept; the
     * world position is shifted by the refreshed camera.
     */
    static void drawPassPoint(Graphics graphics, int x, int y) {
        if (x >= 0 && y >= 0) {
            if (passPointImage == null) {
                passPointImage = Game.loadImage("/passpoint.png");
            }
            if (passPointData == null) {
                passPointData = SheetLoader.load("/passpoint.dat");
            }
            if (passPointLayer == null) {
                passPointLayer = new SpriteAnimator(passPointData);
            }
            Game.updateCamera();
            passPointLayer.draw(graphics, (-Game.cameraX) + x, y - Game.cameraY, false, 0, passPointImage);
            return;
        }
    }
}
