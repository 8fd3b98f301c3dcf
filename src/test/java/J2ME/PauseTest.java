package J2ME;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameCore;

/** Hiding the canvas pauses the loop behind a prompt; a key resumes it, its frames and its music. */
public class PauseTest {
    @Test
    public void hiddenCanvasPausesUntilAKeyAndTheMusicComesBack() throws Exception {
        Phone.toMainMenu();
        GameCanvas canvas = GameCore.instance.canvas;
        MyMIDlet midlet = (MyMIDlet) Phone.get(GameCore.instance, "midlet");
        assertEquals(25, GameCore.instance.soundManager.volume);
        assertNotNull(Phone.get(GameCore.instance.soundManager, "player"));

        midlet.pauseApp();
        assertTrue(((Boolean) Phone.get(canvas, "showingPrompt")).booleanValue());
        assertNull(Phone.get(GameCore.instance.soundManager, "player"));
        // Paused for a while, as during a call, before the phone resumes the MIDlet.
        Thread.sleep(3000);
        midlet.startApp();
        Phone.frames(3);
        // Back on screen the prompt stays, and keys go to it, not to the menu.
        Object menu = Phone.screen();
        int selection = Phone.getInt(menu, "selection");
        assertTrue(((Boolean) Phone.get(canvas, "showingPrompt")).booleanValue());
        Phone.press(-4);
        assertEquals(selection, Phone.getInt(menu, "selection"));
        assertFalse(((Boolean) Phone.get(canvas, "showingPrompt")).booleanValue());
        assertNotNull(Phone.get(GameCore.instance.soundManager, "player"));
        Phone.press(-4);
        assertEquals(selection == 6 ? 0 : selection + 1, Phone.getInt(menu, "selection"));
        // The frame loop runs again: the options open once the chosen entry's fade is over.
        while (Phone.getInt(menu, "selection") != 3) {
            Phone.press(-4);
        }
        Phone.press(-5);
        Phone.waitFor("the options", new Phone.Check() {
            public boolean ok() {
                return Phone.getInt(menu, "state") == 2;
            }
        });
    }
}
