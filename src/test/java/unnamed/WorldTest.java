/*
 * Starting from a new game, these tests drive the world screen and then read its fields and
 * painted pixels. They cover the first map, drawing, walking and blocking, exits between stages,
 * NPC lines, a chest, a shop and the pause menu. They run in name order on one shared game, and
 * each test starts where the previous one left the party, items and money. Painting goes through
 * the phone's event queue into an off-screen 240 × 320 image, so pixels can be checked as the
 * screen would show them. Menu tests open the menu, wait for its slide to finish, then step
 * through it with key presses.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import J2ME.Phone;

/** The world screen from a new game: map, drawing, walking, exits, NPCs, shops, chests. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {
    private static GameScreen game;

    /**
     * getRGB gives ARGB. Masking with 0xFFFFFF drops the alpha, so results compare with plain
     * 0xRRGGBB values such as 0xFF0000.
     */
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void a_newGameLoadsMapZeroWithThePartyAtItsStart() throws Exception {
        game = World.newGame();
        assertNotNull(game.scene.partySprites[0]);
        assertEquals(0, ((SceneData) Phone.get(game, "sceneData")).sceneId);
        assertEquals(0, World.stage());
        TileMap map = (TileMap) Phone.get(game, "tileMap");
        assertNotNull(map.sheet);
        assertNotNull(map.tileImages);
        // Map 0 is 16 × 20 tiles of 24 pixels: 384 wide, 480 tall.
        assertEquals(16 * 24, UiFrame.mapWidth);
        assertEquals(20 * 24, UiFrame.mapHeight);
        // The start is the middle of tile column 7 and row 16: 8 * 24 - 12 = 180 and 17 * 24 - 12
        // = 396.
        assertEquals(8 * 24 - 12, game.scene.posX);
        assertEquals(17 * 24 - 12, game.scene.posY);
        // A new game holds one of item 2 in category 0; the menu test later uses it on member 0.
        assertEquals(1, game.scene.getItemCount(2, 0));
    }

    /** Paints the world into an image on the event queue, as the phone paints the canvas. */
    private static Image paint() throws Exception {
        final Image image = Image.createImage(240, 320);
        // Painting through serially runs on the same queue as the game's own paints, so it does
        // not interleave with a frame.
        Phone.serially(new Runnable() {
            public void run() {
                game.paint(image.getGraphics());
            }
        });
        return image;
    }

    @Test
    public void b_drawsThePartyTheMinimapAndMessages() throws Exception {
        Image image = paint();
        int screenX = game.scene.posX - game.scene.cameraX;
        int screenY = game.scene.posY - game.scene.cameraY;
        // World position minus camera gives the screen position. A pixel 10 above the foot is
        // compared with one 40 pixels to its left, which is expected to show ground, not the
        // party.
        int party = pixel(image, screenX, screenY - 10);
        int grass = pixel(image, screenX - 40, screenY - 10);
        assertTrue(party != grass);
        // The minimap marks the party in red in the top right corner.
        int dotX = 238 - 16 * 2 + game.scene.posX / 24 * 2;
        int dotY = 2 + game.scene.posY / 24 * 2;
        assertEquals(0xFF0000, pixel(image, dotX, dotY));
        GameCore.instance.minimapShown = false;
        assertTrue(pixel(paint(), dotX, dotY) != 0xFF0000);
        GameCore.instance.minimapShown = true;
        GameCore.instance.showMessage(8);
        // With message 8 up, this pixel must be exactly the message box's colour.
        assertEquals(4306597, pixel(paint(), 200, 160));
        Phone.press(-5);
        assertFalse(GameCore.instance.hasMessage);
    }

    @Test
    public void c_walkingStepsWhileHeldAndStopsFacingTheSameWay() throws Exception {
        int x = game.scene.posX;
        World.walk(-4, 6);
        int walked = game.scene.posX - x;
        // Movement comes in 4-pixel steps, so any distance walked is a multiple of 4.
        assertTrue(walked > 0 && walked % 4 == 0);
        Phone.frames(4);
        // After release the party stays put, still facing 3 (right), with sprite action 6.
        assertEquals(x + walked, game.scene.posX);
        assertEquals(3, game.scene.facing);
        assertEquals(6, game.scene.partySprites[0].getAction());
    }

    @Test
    public void d_waterNpcsAndSolidObjectsBlockTheWay() throws Exception {
        // The pond starts at x 264; the party's foot is 16 wide.
        World.placeAt(252, 372);
        // The foot is 16 wide, so its right edge is 8 past posX. The party stops at 256, where
        // that edge meets the pond at 264.
        World.walk(-4, 20);
        assertEquals(256, game.scene.posX);
        // The village elder stands at 132, 276.
        World.placeAt(96, 276);
        World.walk(-4, 20);
        // Stopping at 108 leaves the party 24 short of the elder at 132.
        assertEquals(108, game.scene.posX);
        // The house covers 48 to 120 across.
        World.placeAt(18, 132);
        World.walk(-4, 20);
        assertEquals(38, game.scene.posX);
        // The foot stays inside the map's 480 rows.
        World.placeAt(120, 460);
        // Down is held for 20 frames from near the bottom, and posY must stay inside the 480-pixel
        // map.
        World.walk(-2, 20);
        assertTrue(game.scene.posY < 480);
    }

    @Test
    public void e_exitsLoadTheStageTheyNameAtThePlaceTheyName() throws Exception {
        // The exit near 84, 204 leads to stage 1 at 120, 144. That stage is 240 wide, so the map
        // size has been reloaded. Walking down from there returns to the same point on stage 0.
        World.through(-1, 84, 204);
        assertEquals(1, World.stage());
        assertEquals(120, game.scene.posX);
        assertEquals(144, game.scene.posY);
        assertEquals(240, UiFrame.mapWidth);
        World.through(-2, 120, 144);
        assertEquals(0, World.stage());
        assertEquals(84, game.scene.posX);
        assertEquals(204, game.scene.posY);
    }

    @Test
    public void f_anNpcSaysItsLinesOneAfterAnother() throws Exception {
        // Standing 24 below the elder, facing up, confirm starts the talk.
        World.placeAt(132, 300);
        World.faceUp();
        Phone.press(-5);
        assertTrue(GameCore.instance.hasMessage);
        assertEquals("年轻人,村外的山贼又来了。", GameCore.instance.messages[12]);
        // 53 is MIDP's KEY_NUM5. It advances the NPC's lines like confirm does.
        Phone.press(53);
        assertTrue(GameCore.instance.hasMessage);
        assertEquals("出村往北走,路上小心。", GameCore.instance.messages[12]);
        Phone.press(-5);
        assertFalse(GameCore.instance.hasMessage);
    }

    @Test
    public void g_aChestGivesItsContentOnce() throws Exception {
        World.placeAt(276, 348);
        World.faceUp();
        assertEquals(0, game.scene.getItemCount(3, 0));
        Phone.press(-5);
        assertEquals(1, game.scene.getItemCount(3, 0));
        // Flag 40 marks the chest opened. A second open shows message 8 and leaves the count at 1.
        assertEquals(1, game.scene.questFlags[40]);
        assertTrue(GameCore.instance.messages[12].indexOf("山泉水") >= 0);
        Phone.press(-5);
        Phone.press(-5);
        assertEquals(8, Phone.getInt(GameCore.instance, "messageIndex"));
        assertEquals(1, game.scene.getItemCount(3, 0));
        Phone.press(-5);
    }

    private static MenuView openedMenu() throws Exception {
        final MenuView menu = (MenuView) Phone.get(game, "menu");
        Phone.waitFor("the menu to slide in", new Phone.Check() {
            public boolean ok() {
                // Keys are only sent once menuOpen is true and the slide has reached state 1, so
                // no press is lost to the animation.
                return ((Boolean) Phone.get(game, "menuOpen")).booleanValue() && Phone.getInt(menu, "slideState") == 1;
            }
        });
        return menu;
    }

    private static void closeMenu() throws Exception {
        Phone.press(-7);
        Phone.waitFor("the menu to slide out", new Phone.Check() {
            public boolean ok() {
                return !((Boolean) Phone.get(game, "menuOpen")).booleanValue();
            }
        });
    }

    @Test
    public void h_aShopSellsUpTo99AndBuysBackAtHalfPrice() throws Exception {
        // The herbalist at 252, 180 sells items.
        World.placeAt(252, 204);
        World.faceUp();
        // Money is set high so that 99 of the 20-priced item are affordable.
        game.scene.money = 5000;
        Phone.press(-5);
        MenuView menu = openedMenu();
        assertEquals(1, Phone.getInt(menu, "phase"));
        Phone.press(-5);
        Phone.press(-5);
        // Below 1 the quantity wraps to the most that may be bought: 99.
        Phone.press(-3);
        Phone.press(-5);
        assertEquals(99, game.scene.getItemCount(1, 0));
        assertEquals(5000 - 99 * 20, game.scene.money);
        Phone.press(-5);
        assertEquals(17, Phone.getInt(GameCore.instance, "messageIndex"));
        Phone.press(-5);
        assertFalse(GameCore.instance.hasMessage);
        Phone.press(-7);
        Phone.press(-2);
        // The sell tab describes the first item held, the wound salve.
        assertEquals("恢复单人60%生命", ((java.util.Vector) Phone.get(menu, "detailLines")).elementAt(0));
        Phone.press(-5);
        // Items are Points whose tileX is the item id. The cursor moves down until it rests on
        // item 1.
        while (((Point) game.scene.items.elementAt(((int[]) Phone.get(menu, "cursorPositions"))[0])).tileX != 1) {
            Phone.press(-2);
        }
        Phone.press(-5);
        // Right raises the sell quantity to 2. At half price, 10 each, that brings back 20,
        // leaving 97.
        Phone.press(-4);
        Phone.press(-5);
        assertEquals(97, game.scene.getItemCount(1, 0));
        assertEquals(5000 - 99 * 20 + 2 * 10, game.scene.money);
        Phone.press(-7);
        closeMenu();
    }

    @Test
    public void i_theMenuWorksOnTheLivePartyAndItsExitLeadsToTheMainMenu() throws Exception {
        // The sword, item 24 in category 1, is given back to the bag in case an earlier step used
        // it. Member 0's stat 0 is lowered to 100 so the salve's heal is visible.
        game.scene.addItem(24, 1, 1);
        game.scene.partyStats[0][0] = 100;
        Phone.press(-7);
        MenuView menu = openedMenu();
        // Equipment: the sword on member 0 and off again.
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-5);
        Phone.press(-5);
        Phone.press(-5);
        Phone.press(-5);
        Phone.press(-5);
        assertEquals(24, game.scene.partyEquips[0][0]);
        // Equipping adds the sword's 15 to stat 2 and takes it out of the bag; unequipping
        // reverses both.
        assertEquals(60 + 15, game.scene.partyStats[0][2]);
        assertEquals(0, game.scene.getItemCount(24, 1));
        Phone.press(-5);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(0, game.scene.partyEquips[0][0]);
        assertEquals(60, game.scene.partyStats[0][2]);
        assertEquals(1, game.scene.getItemCount(24, 1));
        Phone.press(-7);
        Phone.press(-7);
        // Items: back from the popup of the seventh item, the list shows its top again.
        Phone.press(-2);
        Phone.press(-5);
        // Five items are added while the list is open, so pressing down six times reaches the
        // seventh entry and scrolls the list.
        for (int id = 14; id < 19; id++) {
            game.scene.addItem(id, 1, 0);
        }
        for (int i = 0; i < 6; i++) {
            Phone.press(-2);
        }
        Phone.press(-5);
        Phone.press(-7);
        assertEquals(0, ((int[]) Phone.get(menu, "scrollOffsets"))[0]);
        // The wound salve on member 0 heals 60 % of 600.
        assertEquals(2, ((Point) game.scene.items.elementAt(0)).tileX);
        Phone.press(-5);
        Phone.press(-5);
        Phone.press(-5);
        assertEquals(51, Phone.getInt(GameCore.instance, "messageIndex"));
        Phone.press(-5);
        // 100 + 60 % of 600 = 460, and the only salve is used up.
        assertEquals(460, game.scene.partyStats[0][0]);
        assertEquals(0, game.scene.getItemCount(2, 0));
        Phone.press(-7);
        Phone.press(-7);
        // Settings: the minimap switch.
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-5);
        Phone.press(-2);
        // Right toggles the minimap switch. Two presses leave it on for later paints.
        Phone.press(-4);
        assertFalse(GameCore.instance.minimapShown);
        Phone.press(-4);
        assertTrue(GameCore.instance.minimapShown);
        Phone.press(-7);
        // Exit, confirmed, goes back to the main menu.
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-5);
        Phone.press(-5);
        Phone.waitForScreen("MenuScreen");
        // Leaving for the main menu clears GameCore's reference to the game screen.
        assertEquals(null, GameCore.instance.gameScreen);
    }
}
