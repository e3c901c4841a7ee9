/*
 * Runs MicroEmulator headless with the app's MIDlet once per JVM and lets tests act as a user
 * would. Tests can choose a list entry, press a command held in a private field, wait for the next
 * screen and read private fields by reflection. midlet and firstScreen are static and shared by
 * every test class: start fills them only on its first call, and exit refills them after
 * restarting the MIDlet. Each wait polls every 50 ms and fails with "timed out" after 15 seconds.
 */
package biz.talvelor;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/**
 * Test helper: one MicroEmulator per test JVM, running biz.talvelor.Midlet as the runtime starts it.
 */
final class Phone {
    static Midlet midlet;
    /** The screen the MIDlet showed when the runtime started it. */
    static Displayable firstScreen;

    /**
     * synchronized so that two callers can't both find midlet null and boot the emulator twice.
     */
    static synchronized Midlet start() throws Exception {
        if (midlet == null) {
            System.setProperty("java.awt.headless", "true");
            // Loading the MIDlet through the system class loader makes its Midlet class the same
            // one the tests see. Otherwise the instanceof check below would never hold and the
            // cast would fail.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                Midlet.class.getName()});
            // Waits until the current MIDlet is this app and it shows a screen; that screen
            // becomes firstScreen.
            waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Midlet && current() != null);
            midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
            firstScreen = current();
        }
        return midlet;
    }

    /**
     * Picks Exit on a screen, waits for the runtime to end the MIDlet and show its launcher, and
     * starts the MIDlet again as the runtime first did.
     */
    static void exit(Displayable screen) throws Exception {
        press(screen, "exitCommand");
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        Launcher launcher = (Launcher) MIDletBridge.getCurrentMIDlet();
        ((CommonInterface) field(launcher, "common")).initMIDlet(true);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Midlet && current() != null);
        midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
        firstScreen = current();
    }

    static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /**
     * Picks the entry with this text in an implicit list, as the phone's select key does, and
     * returns the screen that it opens.
     */
    static Displayable choose(List list, String entry) throws Exception {
        // Taken before the action, so next can tell the newly shown screen from it.
        Displayable before = current();
        for (int i = 0; i < list.size(); i++) {
            // Every matching entry is selected, but an implicit list keeps only one selection, so
            // the last match wins. If nothing matches, the current selection stays and is what
            // SELECT opens.
            if (list.getString(i).equals(entry)) {
                list.setSelectedIndex(i, true);
            }
        }
        ((CommandListener) list).commandAction(List.SELECT_COMMAND, list);
        return next(before);
    }

    /** Waits for a screen other than before to be shown, and returns it. */
    static Displayable next(Displayable before) throws Exception {
        // current() is read twice and may change between the reads; a null current also keeps the
        // wait going.
        waitFor(() -> current() != before && current() != null);
        return current();
    }

    /** Gives the command held in a screen's private field to its listener. */
    static void press(Displayable screen, String commandField) throws Exception {
        ((CommandListener) screen).commandAction(
            (Command) field(screen, commandField), screen);
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, not its superclasses, so the field
        // must be declared there or NoSuchFieldException is thrown.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any sleep, so one that already holds returns at once.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
