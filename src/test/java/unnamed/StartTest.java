package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import J2ME.Phone;

/** The screens from the logo to the main menu, and the text readers behind them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    @Test
    public void logoSoundPromptSplashStoryThenMenu() throws Exception {
        Phone.start();
        // The logo moves on by itself; the right soft key answers no to sound.
        Phone.waitForScreen("SoundSettingsScreen");
        Phone.press(-7);
        assertEquals(0, GameCore.instance.soundManager.volume);
        Phone.waitForScreen("TitleScreen");
        // The right soft key on the splash fades out to the menu at once.
        Phone.press(-7);
        Phone.waitForScreen("MenuScreen");
        GameCore.instance.switchScene(1);
        Phone.waitForScreen("SoundSettingsScreen");
        Phone.press(-6);
        assertEquals(25, GameCore.instance.soundManager.volume);
        Phone.waitForScreen("TitleScreen");
        Phone.frames(20);
        Phone.press(-5);
        assertEquals(1, Phone.getInt(Phone.screen(), "phase"));
        // The right soft key skips the scrolling story.
        Phone.press(-7);
        Phone.waitForScreen("MenuScreen");
    }

    @Test(timeout = 5000)
    public void textsSplitOnLongSeparatorsLoseAnUnclosedCommentAndWrapNarrowerThanACharacter() {
        assertEquals("b", StringUtil.splitString("a\r\nb", "\r\n")[1]);
        assertEquals("a", StringUtil.splitString("a", "\r\n")[0]);
        assertEquals("a", GameUtil.stripComments("a/*b"));
        // The font is the phone's, started by the test above.
        assertEquals(2, StringUtil.wrapText("ab", UiFrame.font, 1, "~").size());
    }
}
