package J2ME;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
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

    private static DisplayAccess display;

    /**
     * The phone's own way in for keys: its event queue, in turn with the paints. Kept from the
     * first look-up, since the emulator forgets it when a key ends the MIDlet.
     */
    private static DisplayAccess display() {
        if (display == null) {
            display = MIDletBridge.getMIDletAccess((MIDlet) get(GameCore.instance, "midlet")).getDisplayAccess();
        }
        return display;
    }

    /**
     * Runs the task on the event queue, in turn with keys and paints, and waits for it, or 5 s:
     * the queue of an ended MIDlet stops.
     */
    public static void serially(final Runnable task) throws InterruptedException {
        final Object done = new Object();
        final boolean[] ran = new boolean[1];
        synchronized (done) {
            display().getDisplay().callSerially(new Runnable() {
                public void run() {
                    task.run();
                    synchronized (done) {
                        ran[0] = true;
                        done.notifyAll();
                    }
                }
            });
            if (!ran[0]) {
                done.wait(5000);
            }
        }
    }

    /** Waits until the event queue has handled everything put on it so far. */
    private static void handled() throws InterruptedException {
        serially(new Runnable() {
            public void run() {
            }
        });
    }

    public static void press(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        handled();
    }

    public static void hold(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        handled();
    }

    public static void release() throws InterruptedException {
        display().keyReleased(0);
        handled();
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
