import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts FighterMIDlet in MicroEmulator's headless host, once per test JVM, on the handset's
 * device descriptor (stubs/motorola), and drives its canvas with the handset's key codes.
 */
class Handset {

    static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, LEFT_SOFT = -21,
            RIGHT_SOFT = -22;

    /**
     * Shared by every test in the JVM; null until start() has booted the MIDlet.
     */
    static FighterCanvas canvas;

    static FighterCanvas start() {
        if (canvas == null) {
            // The system class loader makes FighterMIDlet here the same class the host runs, so
            // its static instance is visible.
            Headless.main(new String[] { "--device", "motorola/device.xml", "--appclassloader", "system",
                    "FighterMIDlet" });
            // The MIDlet may not be constructed yet when main returns.
            waitFor("the MIDlet", () -> FighterMIDlet.instance != null);
            canvas = FighterMIDlet.instance.canvas;
        }
        return canvas;
    }

    /** Waits on the game's own state, at most 30 s. */
    static void waitFor(String what, BooleanSupplier state) {
        long end = System.currentTimeMillis() + 30000;
        // The state is checked before the deadline, so a state already reached passes at once.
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

    /** Whether a tone effect (MMAPI's Manager.playTone, a 16 kHz line) is playing. */
    static boolean effectPlaying() {
        for (Mixer.Info info : AudioSystem.getMixerInfo())
            for (Line line : AudioSystem.getMixer(info).getSourceLines())
                if (((DataLine) line).getFormat().getSampleRate() == 16000)
                    return true;
        return false;
    }

    /** Presses a key, holds it until the game thread has handled it, then releases it. */
    static void key(int code) {
        canvas.keyPressed(code);
        // keyPending is cleared by the game thread when it reads the key.
        waitFor("key " + code + " read", () -> !canvas.keyPending);
        // The extra frame lets the frame that read the key finish before the release.
        nextFrame();
        canvas.keyReleased(code);
    }

    /** Presses a key that exits and waits for the host to have destroyed the MIDlet. */
    static void exitWith(int code) {
        // A destroyed MIDlet has no context, so a second exit in one JVM fails here.
        if (MIDletBridge.getMIDletContext(FighterMIDlet.instance) == null)
            fail("the MIDlet is not running");
        canvas.keyPressed(code);
        waitFor("the MIDlet destroyed", () -> MIDletBridge.getMIDletContext(FighterMIDlet.instance) == null);
        // Released only after destruction: the exit happens on the press.
        canvas.keyReleased(code);
    }

    /** Waits for the game thread's next frame. */
    static void nextFrame() {
        long start = canvas.frameTime;
        waitFor("the next frame", () -> canvas.frameTime != start);
    }

    /** Back on the main menu, on its first item. */
    static void menu() {
        // The wait below covers the transition resetToMenu starts.
        if (canvas.currentScreen != 3)
            canvas.resetToMenu();
        waitFor("the main menu", () -> canvas.currentScreen == 3);
        // The menu wraps round, so DOWN from any item reaches item 0.
        while (canvas.menuIndex != 0)
            key(DOWN);
    }

    /** From the main menu into a fight of the given mode (1 to 3) and stage, past its countdown. */
    static void fight(int mode, int stage) {
        menu();
        while (canvas.menuIndex != mode - 1)
            key(DOWN);
        key(SELECT);
        waitFor("character select", () -> canvas.currentScreen == 6 && !canvas.fading);
        // Set directly to skip earlier stages; 4 is the last stage.
        canvas.stage = (short) stage;
        key(SELECT);
        waitFor("the fight", () -> canvas.currentScreen == 9 && canvas.subState == 1);
    }

    /** Wins the last stage's fight (mode 2) by a KO in its second round: the game is cleared. */
    static void clearGame() {
        fight(2, 4);
        // One round already won, so this KO is the second win.
        canvas.fighterStats[canvas.playerIndex][25] = 1;
        canvas.fighterStats[canvas.opponentIndex][11] = 0;
        waitFor("the game-clear screen", () -> canvas.currentScreen == 12);
    }
}
