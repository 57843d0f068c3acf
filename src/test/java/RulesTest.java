import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, called on the game's own canvas with its game thread stopped, so
 * that each frame's step runs only when a test calls it.
 */
public class RulesTest {

    static FighterCanvas canvas;
    int[] player, opponent;

    @BeforeClass
    public static void stopTheGameThread() throws InterruptedException {
        canvas = Handset.start();
        Handset.waitFor("the main menu", () -> canvas.nextScreen == 3);
        canvas.stopped = true;
        FighterCanvas.gameThread.join();
        canvas.graphics = Image.createImage(176, 208).getGraphics();
    }

    /** A new stage as the character select starts it: 舞 against 京, past the countdown. */
    @Before
    public void newStage() {
        canvas.playerIndex = 0;
        canvas.opponentIndex = 1;
        canvas.stage = 0;
        canvas.nextScreen = 9;
        canvas.loadAssets();
        canvas.subState = 1;
        canvas.roundStartTime = canvas.now();
        player = canvas.fighterStats[0];
        opponent = canvas.fighterStats[1];
    }

    @Test
    public void hitEffectOnAnAirborneMaiIsDrawnOnceAndCleared() {
        player[2] = 11;
        player[3] = 1;
        player[20] = 1;
        canvas.drawHitEffects((short) 0);
        assertEquals(0, player[20]);
    }

    @Test
    public void aiSuperMoveReturnsTheAiToItsOwnPlace() {
        opponent[11] = 30;
        player[2] = 8;
        for (int i = 0; i < 2000 && opponent[7] == 0; i++) {
            opponent[2] = 0;
            opponent[12] = 30;
            canvas.updateAI((short) 1);
        }
        assertEquals(1, opponent[7]);
        assertEquals(428, opponent[9]);
    }

    @Test
    public void maiStrongSpecialPlaysItsEffect() {
        Handset.waitFor("no effect playing", () -> !Handset.effectPlaying());
        player[2] = 8;
        player[3] = 4;
        player[22] = 1;
        canvas.drawFighter((short) 0);
        Handset.waitFor("the effect", Handset::effectPlaying);
    }
}
