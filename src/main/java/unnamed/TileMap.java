/*
 * Scrolls a tile map by keeping the visible tiles in an off-screen buffer slightly larger than the
 * 240 by 320 screen, used as a wraparound ring. loadMapImage loads the tile sheet, allocates the
 * buffer and marks it dirty. Each drawMap call turns the camera into an inclusive tile window and
 * repaints either all of it or only the newly exposed columns and rows. It then copies the buffer
 * to the screen in up to four pieces where the window wraps. loadMapTiles separately fills the
 * per-map image arrays.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    /**
     * Tile grids indexed [row][column]; a value of -1 or less marks an empty cell. drawTileLayer
     * takes its bounds from layer0 and reads layer1 at the same indices, so both must be the same
     * size.
     */
    public int[][] layer0;
    public int[][] layer1;
    public int[][] layer2;
    public int[][] layer3;
    /**
     * The inclusive tile window last drawn into the buffer; drawMap compares each new window with
     * it to find the columns and rows still missing.
     */
    private int lastTileStartX;
    private int lastTileStartY;
    private int lastTileEndX;
    private int lastTileEndY;
    public Image tileImages[];
    public Image tileImages2[];
    public Image bigImage;
    public int layerCount;
    public Vector npcs;
    public String mapName;
    public int tileRows;
    public int tileCols;
    public int viewX;
    public int viewY;
    /**
     * When true, the next drawMap repaints the whole visible window instead of only the exposed
     * edges.
     */
    public boolean dirty;
    public Image buffer;
    private Graphics bufferGraphics;

    /**
     * Buffer size in pixels, set by loadMapImage; drawMap uses both as moduli, which it reaches
     * only once buffer exists.
     */
    private int bufferWidth;
    private int bufferHeight;
    private int unused;
    public Image sheet;
    /**
     * Tiles per sheet row: tile index t sits at sheet column t % sheetColumns and row t /
     * sheetColumns.
     */
    private int sheetColumns;
    public int tileCount;
    public int id;

    public TileMap() {
        this.unused = 0;
    }

    /**
     * Replaces tileImages, and for some maps tileImages2 or bigImage, with images chosen by map
     * and stage id. An unlisted map id, or a stage id its map does not list, leaves every field as
     * it was. Each new array is stored before it is filled, so if an image fails to load the slots
     * not yet loaded stay null. The error is printed and the method returns.
     */
    public final void loadMapTiles(int mapId, int stageId) {
        switch (mapId) {
            case 0: // 余家村
                try {
                    switch (stageId) {
                        case 0:
                            this.tileImages = new Image[9];
                            // The file number is the slot minus 2, so slots 3 to 8 load map0Bd_1
                            // to map0Bd_6; slots 0 to 2 are filled after the loop.
                            for (int i = 3; i < 9; i++) {
                                this.tileImages[i] = Image.createImage("/map/map0/map0Bd_" + (i - 2) + ".png");
                            }
                            this.tileImages[0] = Image.createImage("/map/map0/bulid_0.png");
                            this.tileImages[1] = Image.createImage("/map/map0/map0Bd_0.png");
                            this.tileImages[2] = Image.createImage("/map/map0/bulid_3.png");
                            return;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            this.tileImages = new Image[4];
                            this.tileImages[0] = Image.createImage("/map/map0/shinei_0.png");
                            this.tileImages[1] = Image.createImage("/map/map0/shinei_1.png");
                            this.tileImages[2] = Image.createImage("/map/map2/jiulou_4.png");
                            this.tileImages[3] = Image.createImage("/map/map2/jiulou_0.png");
                            return;
                    }
                } catch (Exception e) {
                    System.out.println("加载余家村");
                    e.printStackTrace();
                }
                return;
            case 9: // 野外 1
                try {
                    this.tileImages = new Image[2];
                    this.tileImages2 = new Image[2];
                    this.tileImages[0] = Image.createImage("/map/map0/bulid_0.png");
                    this.tileImages2[0] = Image.createImage("/map/map0/bulid_1.png");
                    this.tileImages[1] = Image.createImage("/map/map0/bulid_3.png");
                    this.tileImages2[1] = Image.createImage("/map/map0/bulid_2.png");
                } catch (Exception e) {
                    System.out.println("加载野外1");
                    e.printStackTrace();
                }
                return;
            case 1:
                try {
                    // Four slots are allocated but only 0 and 1 are loaded, so slots 2 and 3 stay
                    // null; maps 15 and 6 do the same.
                    this.tileImages = new Image[4];
                    this.tileImages2 = new Image[2];
                    this.tileImages[0] = Image.createImage("/map/map0/bulid_0.png");
                    this.tileImages2[0] = Image.createImage("/map/map0/bulid_1.png");
                    this.tileImages[1] = Image.createImage("/map/map0/bulid_3.png");
                    this.tileImages2[1] = Image.createImage("/map/map0/bulid_2.png");
                } catch (Exception e) {
                    System.out.println("加载野外1");
                    e.printStackTrace();
                }
                return;
            case 15:
                try {
                    this.tileImages = new Image[4];
                    this.tileImages2 = new Image[2];
                    this.tileImages[0] = Image.createImage("/map/map0/bulid_0.png");
                    this.tileImages2[0] = Image.createImage("/map/map0/bulid_1.png");
                    this.tileImages[1] = Image.createImage("/map/map0/bulid_3.png");
                    this.tileImages2[1] = Image.createImage("/map/map0/bulid_2.png");
                } catch (Exception e) {
                    System.out.println("加载野外1");
                    e.printStackTrace();
                }
                return;
            case 2: // 清华镇
            case 14:
                try {
                    switch (stageId) {
                        case 0:
                            this.tileImages = new Image[13];
                            // Slots take bulid_0 to bulid_12 by number, and bulid_13 goes to
                            // bigImage instead of the array.
                            for (int i = 0; i < this.tileImages.length; i++) {
                                this.tileImages[i] = Image.createImage("/map/map2/bulid_" + i + ".png");
                            }
                            this.bigImage = Image.createImage("/map/map2/bulid_13.png");
                            return;
                        case 1:
                        case 2:
                        case 3:
                            this.tileImages = new Image[5];
                            for (int i = 0; i < this.tileImages.length; i++) {
                                this.tileImages[i] = Image.createImage("/map/map2/jiulou_" + i + ".png");
                            }
                            return;
                        case 4:
                        case 5:
                            this.tileImages = new Image[3];
                            this.tileImages[0] = Image.createImage("/map/map2/jiulou_1.png");
                            this.tileImages[1] = Image.createImage("/map/map2/jiulou_4.png");
                            this.tileImages[2] = Image.createImage("/map/map2/chuang.png");
                            return;
                    }
                } catch (Exception e) {
                    System.out.println("加载清华镇!");
                    e.printStackTrace();
                }
                return;
            case 3: // 黑风铃
                try {
                    this.tileImages = new Image[3];
                    this.tileImages[0] = Image.createImage("/map/map2/bulid_0.png");
                    this.tileImages[1] = Image.createImage("/map/map2/bulid_1.png");
                    this.tileImages[2] = Image.createImage("/map/map3/bulid_0.png");
                } catch (Exception e) {
                    System.out.println("加载黑风铃!");
                    e.printStackTrace();
                }
                return;
            case 4: // 黑虎寨
                try {
                    switch (stageId) {
                        case 0:
                            this.tileImages = new Image[7];
                            this.tileImages[0] = Image.createImage("/map/map2/bulid_0.png");
                            this.tileImages[1] = Image.createImage("/map/map2/bulid_1.png");
                            // Slots 2 to 5 take map4's bulid_0 to bulid_3, the file number being
                            // the slot minus 2, between map2 images in slots 0, 1 and 6.
                            for (int i = 2; i < 6; i++) {
                                this.tileImages[i] = Image.createImage("/map/map4/bulid_" + (i - 2) + ".png");
                            }
                            this.tileImages[6] = Image.createImage("/map/map2/bulid_8.png");
                            return;
                        case 1:
                            this.tileImages = new Image[2];
                            this.tileImages[0] = Image.createImage("/map/map4/yizi.png");
                            this.tileImages[1] = Image.createImage("/map/map2/jiulou_3.png");
                            return;
                        case 2:
                            this.tileImages = new Image[2];
                            this.tileImages[0] = Image.createImage("/map/map4/chuang.png");
                            this.tileImages[1] = Image.createImage("/map/map2/jiulou_3.png");
                            return;
                        case 3:
                            this.tileImages = new Image[1];
                            this.tileImages[0] = Image.createImage("/map/map4/chuang.png");
                            return;
                    }
                } catch (Exception e) {
                    System.out.println("加载黑虎寨!");
                    e.printStackTrace();
                }
                return;
            case 5: // 黑风岭山道 2
            case 7:
            case 10:
            case 13:
                try {
                    this.tileImages = new Image[2];
                    this.tileImages[0] = Image.createImage("/map/map2/bulid_0.png");
                    this.tileImages[1] = Image.createImage("/map/map2/bulid_1.png");
                } catch (Exception e) {
                    System.out.println("黑风岭山道 2!");
                    e.printStackTrace();
                }
                return;
            case 6: // 野外 1
                try {
                    this.tileImages = new Image[4];
                    this.tileImages2 = new Image[2];
                    this.tileImages[0] = Image.createImage("/map/map0/bulid_0.png");
                    this.tileImages2[0] = Image.createImage("/map/map0/bulid_1.png");
                    this.tileImages[1] = Image.createImage("/map/map0/bulid_3.png");
                    this.tileImages2[1] = Image.createImage("/map/map0/bulid_2.png");
                } catch (Exception e) {
                    System.out.println("加载野外1");
                    e.printStackTrace();
                }
                return;
            case 8:
                try {
                    switch (stageId) {
                        case 0:
                            this.tileImages = new Image[4];
                            this.tileImages[0] = Image.createImage("/map/map2/bulid_0.png");
                            this.tileImages[1] = Image.createImage("/map/map2/bulid_1.png");
                            this.tileImages[2] = Image.createImage("/map/map2/bulid_3.png");
                            this.tileImages[3] = Image.createImage("/map/map2/bulid_10.png");
                            return;
                        case 1:
                        case 2:
                        case 3:
                            this.tileImages = new Image[5];
                            for (int i = 0; i < this.tileImages.length; i++) {
                                this.tileImages[i] = Image.createImage("/map/map2/jiulou_" + i + ".png");
                            }
                            return;
                        case 4:
                            this.tileImages = new Image[3];
                            this.tileImages[0] = Image.createImage("/map/map2/jiulou_1.png");
                            this.tileImages[1] = Image.createImage("/map/map2/jiulou_4.png");
                            this.tileImages[2] = Image.createImage("/map/map2/chuang.png");
                            break;
                    }
                } catch (Exception e) {
                    System.out.println("加载清华镇!");
                    e.printStackTrace();
                }
        }
    }

    /**
     * Draws the map region whose top-left corner is at the camera position, in map pixels, over
     * the whole screen. Does nothing until loadMapImage has created the buffer. g's clip is left
     * set to the last piece drawn, so later drawing on g needs its own clip.
     */
    public final void drawMap(Graphics g, int cameraX, int cameraY) {
        if (this.buffer == null) return;

        int tileStartX = cameraX / UiFrame.tileWidth;
        // End tiles are inclusive and one past the screen's tile count, so a partly visible tile
        // at the far edge is drawn. For example, with 16-pixel tiles and cameraX 40 the window
        // spans columns 2 to 18, seventeen in all.
        int tileEndX = tileStartX + 240 / UiFrame.tileWidth + 1;
        int tileStartY = cameraY / UiFrame.tileHeight;
        int tileEndY = tileStartY + 320 / UiFrame.tileHeight + 1;

        if (this.dirty) {
            // The full repaint also records the window, so the edge checks below find nothing more
            // to draw on this call.
            this.dirty = false;
            this.bufferGraphics.setColor(0);
            this.bufferGraphics.fillRect(0, 0, 240, 320);
            drawTileLayer(tileStartX, tileStartY, tileEndX, tileEndY);
            this.lastTileStartX = tileStartX;
            this.lastTileStartY = tileStartY;
            this.lastTileEndX = tileEndX;
            this.lastTileEndY = tileEndY;
        }

        int newTileStartX, newTileEndX, newTileStartY, newTileEndY;

        // Only columns outside the last window are drawn, across the current rows. Example: last
        // window 2 to 18, new window 3 to 19, so only column 19 is drawn. With 17 buffer columns
        // it lands in buffer column 19 % 17 = 2, over the column that held map column 2.
        if (this.lastTileStartX != tileStartX) {
            if (this.lastTileStartX < tileStartX) {
                newTileStartX = this.lastTileEndX + 1;
                newTileEndX = tileEndX;
            } else {
                newTileStartX = tileStartX;
                // Scrolling left fills from the new start to just before the old one: window 1 to
                // 17 after 2 to 18 draws column 1 only.
                newTileEndX = this.lastTileStartX - 1;
            }
            drawTileLayer(newTileStartX, tileStartY, newTileEndX, tileEndY);
            this.lastTileStartX = tileStartX;
            this.lastTileEndX = tileEndX;
        }

        // The same for rows, over the column range just recorded, so a diagonal move fills both
        // the new column strip and the new row strip.
        if (this.lastTileStartY != tileStartY) {
            if (this.lastTileStartY < tileStartY) {
                newTileStartY = this.lastTileEndY + 1;
                newTileEndY = tileEndY;
            } else {
                newTileStartY = tileStartY;
                newTileEndY = this.lastTileStartY - 1;
            }
            drawTileLayer(tileStartX, newTileStartY, tileEndX, newTileEndY);
            this.lastTileStartY = tileStartY;
            this.lastTileEndY = tileEndY;
        }

        // x1 and y1 are where the screen's top-left falls in the buffer, and x2 and y2 where its
        // right and bottom edges fall. x2 not greater than x1 means the screen span wraps past the
        // buffer's right edge.
        int x1 = cameraX % this.bufferWidth;
        int y1 = cameraY % this.bufferHeight;
        int x2 = (cameraX + 240) % this.bufferWidth;
        int y2 = (cameraY + 320) % this.bufferHeight;

        // Example with a 272-pixel-wide buffer: cameraX 16 gives x1 16 and x2 256, so one
        // 240-pixel piece is drawn. cameraX 40 gives x1 40 and x2 8, so 232 pixels come from
        // buffer x 40 onward, and the last 8 come from buffer x 0, drawn at screen x 232.
        if (x2 > x1) {
            if (y2 > y1) {
                drawTileRegion(g, x1, y1, 240, 320, 0, 0);
            } else {
                drawTileRegion(g, x1, y1, 240, 320 - y2, 0, 0);
                drawTileRegion(g, x1, 0, 240, y2, 0, 320 - y2);
            }
        } else {
            if (y2 > y1) {
                // If the screen's right edge lands exactly on the buffer's end, x2 is 0, so this
                // draws a full-width first piece and a zero-width second one.
                drawTileRegion(g, x1, y1, 240 - x2, 320, 0, 0);
                drawTileRegion(g, 0, y1, x2, 320, 240 - x2, 0);
            } else {
                // When both axes wrap, the screen is stitched from four pieces, one per buffer
                // corner, each clipped to its own screen rectangle.
                drawTileRegion(g, x1, y1, 240 - x2, 320 - y2, 0, 0);
                drawTileRegion(g, x1, 0, 240 - x2, y2, 0, 320 - y2);
                drawTileRegion(g, 0, y1, x2, 320 - y2, 240 - x2, 0);
                drawTileRegion(g, 0, 0, x2, y2, 240 - x2, 320 - y2);
            }
        }
    }

    /**
     * Copies the buffer rectangle at (srcX, srcY) to the screen at (destX, destY). It clips to the
     * destination and draws the whole buffer shifted by dest minus src. Anchor 20 is TOP|LEFT, and
     * the clip is left in place.
     */
    private void drawTileRegion(Graphics g, int srcX, int srcY, int width, int height, int destX, int destY) {
        g.setClip(destX, destY, width, height);
        g.clipRect(destX, destY, width, height);
        g.drawImage(this.buffer, destX - srcX, destY - srcY, 20);
    }

    /**
     * Loads the tile sheet and builds a new buffer sized in whole tiles with two spare tiles on
     * each axis. The buffer is filled white and marked dirty so the first drawMap repaints
     * everything. Load errors are printed, not rethrown.
     */
    public final void loadMapImage(String path) {
        try {
            this.sheet = Image.createImage(path);
            this.sheetColumns = this.sheet.getWidth() / UiFrame.tileWidth;
            this.sheet.getHeight();
            this.bufferGraphics = null;
            // Width is 240 rounded to the nearest multiple of the tile width, plus two tiles. With
            // 16-pixel tiles, (240 + 8) / 16 = 15 tiles, or 240 pixels, plus 32 gives 272, room
            // for the 17 columns a drawMap window spans.
            this.bufferWidth = (240 + UiFrame.tileWidth / 2) / UiFrame.tileWidth * UiFrame.tileWidth + (UiFrame.tileWidth << 1);
            // Height is rounded with the tile width too. With 16-pixel tiles, (320 + 8) / 16 = 20
            // tiles, or 320 pixels, plus 32 gives 352, room for 22 rows against a window of 21.
            this.bufferHeight = (320 + UiFrame.tileWidth / 2) / UiFrame.tileWidth * UiFrame.tileWidth + (UiFrame.tileWidth << 1);
            this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
            this.bufferGraphics = this.buffer.getGraphics();
            this.bufferGraphics.setColor(16777215);
            this.bufferGraphics.fillRect(0, 0, this.bufferWidth, this.bufferHeight);
            this.dirty = true;
        } catch (Exception e) {
            System.out.println("加载地图图!");
            e.printStackTrace();
        }
    }

    /**
     * Draws each map cell in the inclusive range startX..endX by startY..endY into its ring
     * position in the buffer, layer0 first and layer1 over it. Cells outside layer0's bounds,
     * including negative indices near the map's top and left edges, are skipped. At the end the
     * clip is reset to 240 by 320.
     */
    private void drawTileLayer(int startX, int startY, int endX, int endY) {
        for (int i = startX; i < endX + 1; i++) {
            for (int j = startY; j < endY + 1; j++) {
                if (i <= -1 || j <= -1 || j >= this.layer0.length || i >= this.layer0[0].length) continue;

                // The buffer cell is cleared first, so a tile that scrolled out of it never shows
                // where both layers are empty.
                this.bufferGraphics.setClip(i % (this.bufferWidth / UiFrame.tileWidth) * UiFrame.tileWidth,
                        j % (this.bufferHeight / UiFrame.tileWidth) * UiFrame.tileHeight, UiFrame.tileWidth, UiFrame.tileHeight);
                this.bufferGraphics.setColor(0);
                this.bufferGraphics.fillRect(0, 0, this.bufferWidth, this.bufferHeight);

                int tile1 = this.layer0[j][i];
                if (tile1 > -1) {
                    int destX = i % (this.bufferWidth / UiFrame.tileWidth);
                    int destY = j % (this.bufferHeight / UiFrame.tileWidth);
                    // The sheet is shifted so the chosen tile's cell lines up with the destination
                    // cell, and the clip keeps the rest of the sheet out. With 10 sheet columns,
                    // tile 23 comes from sheet column 3, row 2. Buffer rows are counted as
                    // bufferHeight over the tile width but placed in steps of the tile height.
                    this.bufferGraphics.setClip(destX * UiFrame.tileWidth, destY * UiFrame.tileHeight,
                            UiFrame.tileWidth, UiFrame.tileHeight);
                    this.bufferGraphics.drawImage(this.sheet,
                            destX * UiFrame.tileWidth - tile1 % this.sheetColumns * UiFrame.tileWidth,
                            destY * UiFrame.tileHeight - tile1 / this.sheetColumns * UiFrame.tileHeight, 20);
                }

                int tile2 = this.layer1[j][i];
                // Drawn after layer0 in the same cell, so where both are set the layer1 tile
                // covers the layer0 one except where its image is transparent.
                if (tile2 > -1) {
                    int destX = i % (this.bufferWidth / UiFrame.tileWidth);
                    int destY = j % (this.bufferHeight / UiFrame.tileWidth);
                    this.bufferGraphics.setClip(destX * UiFrame.tileWidth, destY * UiFrame.tileHeight,
                            UiFrame.tileWidth, UiFrame.tileHeight);
                    this.bufferGraphics.drawImage(this.sheet,
                            destX * UiFrame.tileWidth - tile2 % this.sheetColumns * UiFrame.tileWidth,
                            destY * UiFrame.tileHeight - tile2 / this.sheetColumns * UiFrame.tileHeight, 20);
                }
            }
        }
        this.bufferGraphics.setClip(0, 0, 240, 320);
    }
}
