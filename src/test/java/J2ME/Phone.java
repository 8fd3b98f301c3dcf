package J2ME;

import java.lang.reflect.Field;
import java.util.Vector;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import unnamed.GameCore;

/**
 * Starts the MIDlet in MicroEmulator's headless phone (240x320, records in memory) and drives it
 * through GameCanvas as the phone does: keys in, the canvas thread's frames out.
 */
public final class Phone {
    /** What the emulator reported, such as the URL of a platformRequest. */
    public static final Vector messages = new Vector();

    public static void start() throws Exception {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                messages.addElement(text);
            }
        });
        Headless.main(new String[]{"--appclassloader", "system", "--device",
                "org/microemu/device/resizable/device.xml", "--resizableDevice", "240", "320", "J2ME.MyMIDlet"});
        waitFor("the first screen", new Check() {
            public boolean ok() {
                return GameCore.instance != null && screen() != null;
            }
        });
    }

    /** From the start to the main menu: sound on, past the splash, story skipped. */
    public static void toMainMenu() throws Exception {
        start();
        waitForScreen("SoundSettingsScreen");
        press(-6);
        waitForScreen("TitleScreen");
        frames(20);
        press(-5);
        press(-7);
        waitForScreen("MenuScreen");
        waitFor("the menu's fade", new Check() {
            public boolean ok() {
                return !((Boolean) get(GameCore.instance, "transitionActive")).booleanValue();
            }
        });
    }

    public static void press(int keyCode) {
        GameCore.instance.canvas.keyPressed(keyCode);
        GameCore.instance.canvas.keyReleased(keyCode);
    }

    public static void hold(int keyCode) {
        GameCore.instance.canvas.keyPressed(keyCode);
    }

    public static void release() {
        GameCore.instance.canvas.keyReleased(0);
    }

    /** Lets the canvas thread run about n frames of 50 ms. */
    public static void frames(int n) throws InterruptedException {
        Thread.sleep(50L * n);
    }

    public static Object screen() {
        return get(GameCore.instance.canvas, "screen");
    }

    public static void waitForScreen(final String name) throws Exception {
        waitFor(name, new Check() {
            public boolean ok() {
                return screen() != null && screen().getClass().getName().endsWith("." + name);
            }
        });
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    /** Waits up to 20 s for the check, failing the test after that. */
    public static void waitFor(String what, Check check) throws Exception {
        for (int i = 0; i < 400; i++) {
            if (check.ok()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Reads a field the class keeps to itself. */
    public static Object get(Object owner, String name) {
        try {
            Class type = owner.getClass();
            while (true) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(owner);
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                    if (type == null) {
                        throw e;
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static int getInt(Object owner, String name) {
        return ((Number) get(owner, name)).intValue();
    }
}
