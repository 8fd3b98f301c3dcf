/*
 * Drives the main menu of one running MIDlet through its entries, with tests run in name order so
 * each starts where the last one left the menu. a_ reaches the menu and keeps its screen object;
 * later tests pick an entry with choose, check the sub-screen through the menu's private fields,
 * and return with back. The menu's state field reads 0 on the carousel, 1 on the slot list, 2 in
 * options, 3 in help and 4 on the about page. h_ ends the MIDlet, so nothing can run after it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.MIDletBridge;

import J2ME.Phone;

/** The main menu's seven entries, in one run of the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
    /**
     * The MenuScreen object that a_ stores; every later test reads its fields, so they all depend
     * on a_ running first.
     */
    private static Object menu;

    private static int menuInt(String name) {
        return Phone.getInt(menu, name);
    }

    /** Waits for the menu's fade and the action behind it, or for the screen that replaced it. */
    private static void settle() throws Exception {
        // Passes at once if another screen has replaced the menu, since the menu's flags no longer
        // matter then; otherwise both the global fade and the menu's pending action must be over,
        // so the next key reaches an idle menu.
        Phone.waitFor("the fade", new Phone.Check() {
            public boolean ok() {
                return Phone.screen() != menu
                        || !GameCore.instance.transitionActive && !((Boolean) Phone.get(menu, "actionPending")).booleanValue();
            }
        });
    }

    /** Picks an entry of the carousel and waits for its sub-screen. */
    private static void choose(int entry) throws Exception {
        settle();
        // Each -4 steps one entry forward and wraps from 6 to 0, so at most seven presses reach
        // any entry from any start; the assert catches an entry never reached.
        for (int i = 0; i < 7 && menuInt("selection") != entry; i++) {
            Phone.press(-4);
        }
        assertEquals(entry, menuInt("selection"));
        Phone.press(-5);
        settle();
    }

    /** Backs out of a sub-screen to the carousel. */
    private static void back() throws Exception {
        // -7 leaves the sub-screen, and state 0 confirms the carousel is back.
        Phone.press(-7);
        settle();
        assertEquals(0, menuInt("state"));
    }

    @Test
    public void a_entriesWrapBothWays() throws Exception {
        Phone.toMainMenu();
        menu = Phone.screen();
        settle();
        assertEquals(0, menuInt("selection"));
        // -3 from the first entry wraps to the last, 6, and -4 from there wraps back to 0.
        Phone.press(-3);
        assertEquals(6, menuInt("selection"));
        Phone.press(-4);
        assertEquals(0, menuInt("selection"));
    }

    @Test
    public void b_continueShowsTwoSlotsAndAnEmptyOneSaysSo() throws Exception {
        choose(1);
        assertEquals(1, menuInt("state"));
        // With two slots, two downward steps bring the cursor back to slot 0.
        Phone.press(-2);
        Phone.press(-2);
        assertEquals(0, menuInt("slotCursor"));
        // Confirming an empty slot shows message 14 and leaves the menu as the current screen.
        Phone.press(-5);
        assertTrue(GameCore.instance.hasMessage);
        assertEquals(14, Phone.getInt(GameCore.instance, "messageIndex"));
        assertEquals("MenuScreen", Phone.screen().getClass().getSimpleName());
        Phone.press(-5);
        assertFalse(GameCore.instance.hasMessage);
        back();
    }

    @Test
    public void c_moreGamesAsksThePhoneToOpenTheCatalogue() throws Exception {
        // Cleared first so the last message seen comes from this entry; the emulator reports the
        // platform request through the listener Phone installed, and the check looks for a URL in
        // it.
        Phone.messages.removeAllElements();
        choose(2);
        Phone.waitFor("the platform request", new Phone.Check() {
            public boolean ok() {
                Vector seen = Phone.messages;
                return seen.size() > 0 && ((String) seen.lastElement()).indexOf("http://") >= 0;
            }
        });
        assertEquals(0, menuInt("state"));
    }

    @Test
    public void d_optionsStepTheVolumeAndFlipTheMinimap() throws Exception {
        choose(3);
        assertEquals(2, menuInt("state"));
        // Each -4 raises the volume by 25; one more -3 at 0 keeps it at 0, and -4 from there gives
        // 25.
        int volume = GameCore.instance.soundManager.volume;
        Phone.press(-4);
        assertEquals(volume + 25, GameCore.instance.soundManager.volume);
        while (GameCore.instance.soundManager.volume > 0) {
            Phone.press(-3);
        }
        Phone.press(-3);
        assertEquals(0, GameCore.instance.soundManager.volume);
        Phone.press(-4);
        assertEquals(25, GameCore.instance.soundManager.volume);
        // -2 moves to the minimap row, where -4 and -3 each flip the setting.
        Phone.press(-2);
        boolean minimap = GameCore.instance.minimapShown;
        Phone.press(-4);
        assertEquals(!minimap, GameCore.instance.minimapShown);
        Phone.press(-3);
        assertEquals(minimap, GameCore.instance.minimapShown);
        back();
    }

    @Test
    public void e_helpOpensEachTextAndScrollsTheLongOnes() throws Exception {
        choose(4);
        assertEquals(3, menuInt("state"));
        // Each of the eight pages opens with -5 and closes with -7, and its first wrapped line
        // must begin the page's text.
        for (int page = 0; page < 8; page++) {
            assertEquals(page, menuInt("helpPage"));
            Phone.press(-5);
            Vector lines = (Vector) Phone.get(menu, "helpLines");
            assertTrue(GameCore.instance.helpTexts[page].startsWith((String) lines.elementAt(0)));
            Phone.press(-7);
            assertEquals(0, menuInt("helpTextOpen"));
            Phone.press(-4);
        }
        // The eight texts fit the emulator's 13 px font; one of 30 lines scrolls, whatever the font.
        String text = GameCore.instance.helpTexts[7];
        // Thirty one-character lines joined by the line mark overflow the screen whatever the
        // font; the text is put back before leaving so the change does not outlast this test.
        GameCore.instance.helpTexts[7] = "";
        for (int line = 0; line < 30; line++) {
            GameCore.instance.helpTexts[7] += text.substring(0, 1) + "~";
        }
        Phone.press(-3);
        assertEquals(7, menuInt("helpPage"));
        Phone.press(-5);
        assertTrue(((Boolean) Phone.get(menu, "canScroll")).booleanValue());
        // After five frames scrollY is negative: the open text has scrolled upward on its own.
        Phone.frames(5);
        assertTrue(menuInt("scrollY") < 0);
        Phone.press(-7);
        GameCore.instance.helpTexts[7] = text;
        back();
    }

    @Test
    public void f_aboutPageShowsItsText() throws Exception {
        choose(5);
        assertEquals(4, menuInt("state"));
        assertTrue(((Vector) Phone.get(menu, "helpLines")).size() > 1);
        back();
    }

    @Test
    public void g_exitAsksAndNoReturnsToTheMenu() throws Exception {
        choose(6);
        Phone.waitForScreen("QuitConfirmScreen");
        // On the quit confirmation -6 answers no and -7 answers yes.
        Phone.press(-6);
        Phone.waitForScreen("MenuScreen");
        assertEquals(0, menuInt("state"));
    }

    @Test
    public void h_exitYesEndsTheMidlet() throws Exception {
        choose(6);
        Phone.waitForScreen("QuitConfirmScreen");
        Phone.press(-7);
        // After yes the canvas reports no screen ready and the emulator's current MIDlet is no
        // longer this game's.
        assertFalse(((Boolean) Phone.get(GameCore.instance.canvas, "screenReady")).booleanValue());
        // The emulator's launcher takes the place of the ended MIDlet.
        assertTrue(MIDletBridge.getCurrentMIDlet() != GameCore.instance.midlet);
    }
}
