import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts FighterMIDlet in MicroEmulator's headless host, once per test JVM, on the handset's
 * device descriptor (stubs/motorola), and drives its canvas with the handset's key codes.
 */
class Handset {

    static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, LEFT_SOFT = -21,
            RIGHT_SOFT = -22;

    static FighterCanvas canvas;

    static FighterCanvas start() {
        if (canvas == null) {
            Headless.main(new String[] { "--device", "motorola/device.xml", "--appclassloader", "system",
                    "FighterMIDlet" });
            waitFor("the MIDlet", () -> FighterMIDlet.instance != null);
            canvas = FighterMIDlet.instance.canvas;
        }
        return canvas;
    }

    /** Waits on the game's own state, at most 30 s. */
    static void waitFor(String what, BooleanSupplier state) {
        long end = System.currentTimeMillis() + 30000;
        while (!state.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Presses a key, holds it until the game thread has handled it, then releases it. */
    static void key(int code) {
        canvas.keyPressed(code);
        waitFor("key " + code + " handled", () -> !canvas.keyPending);
        canvas.keyReleased(code);
    }

    /** Back on the main menu, its scroll settled. */
    static void menu() {
        if (canvas.nextScreen != 3)
            canvas.resetToMenu();
        waitFor("the main menu", () -> canvas.nextScreen == 3 && canvas.frameCounter >= 6);
    }

    /** From the main menu into a fight of the given mode (1 to 3), past its countdown. */
    static void fight(int mode) {
        menu();
        for (int i = 1; i < mode; i++)
            key(DOWN);
        key(SELECT);
        waitFor("character select", () -> canvas.nextScreen == 6 && !canvas.fading);
        key(SELECT);
        waitFor("the fight", () -> canvas.nextScreen == 9 && canvas.subState == 1);
    }
}
