/*
 * Tests the game's rules by calling the canvas's per-frame steps directly. The class setup waits
 * for the main menu, sets stopped, joins the game thread and gives the canvas an off-screen 176 by
 * 208 Graphics, so no game frame runs during a test. Before each test, newStage forces stage 0 on
 * screen 9 with a full 99-second clock, calls loadAssets and takes rows 0 and 1 of fighterStats as
 * player and opponent. Each test sets slots in those rows, calls one step such as
 * resolveCollisions or checkRoundEnd, and asserts the slots that step writes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, called on the game's own canvas with its game thread stopped, so
 * that each frame's step runs only when a test calls it.
 */
public class RulesTest {

    /**
     * One canvas for all tests, since Handset.start returns the same instance on every call.
     */
    static FighterCanvas canvas;
    /**
     * Fetched again by each newStage, and by the tests that call newStage again partway through.
     */
    int[] player, opponent;

    @BeforeClass
    public static void stopTheGameThread() throws InterruptedException {
        canvas = Handset.start();
        Handset.waitFor("the main menu", () -> canvas.currentScreen == 3);
        // join returns once the thread has ended, so from here only the tests call the frame
        // steps, and none of them races the thread.
        canvas.stopped = true;
        FighterCanvas.gameThread.join();
        // The draw steps need a Graphics; an image of the same size as resource 9's full-screen
        // image serves, since nothing is shown.
        canvas.graphics = Image.createImage(176, 208).getGraphics();
    }

    /** A new stage as the character select starts it: 舞 against 京, past the countdown. */
    @Before
    public void newStage() {
        canvas.playerIndex = 0;
        canvas.opponentIndex = 1;
        canvas.stage = 0;
        canvas.currentScreen = 9;
        // Makes the stage 0 record agree with opponentIndex.
        canvas.stageOpponents[0] = 1;
        canvas.loadAssets();
        // Past the countdown, with the clock full, so a time-out happens only when a test sets
        // roundTimeLeft to 0.
        canvas.subState = 1;
        canvas.roundStartTime = canvas.now();
        canvas.roundTimeLeft = 99;
        player = canvas.fighterStats[0];
        opponent = canvas.fighterStats[1];
    }

    @Test
    public void hitEffectOnAnAirborneMaiIsDrawnOnceAndCleared() {
        // Action 11 is what a hit sets below. With slot 3 at 1 and a hit effect pending in slot
        // 20, one drawHitEffects call draws it and clears slot 20, so it is not drawn again.
        player[2] = 11;
        player[3] = 1;
        player[20] = 1;
        canvas.drawHitEffects((short) 0);
        assertEquals(0, player[20]);
    }

    @Test
    public void aiSuperMoveReturnsTheAiToItsOwnPlace() {
        // HP 30, power 30 and slot 2 at 0 are restored before each call, with the player in action
        // 8. The AI does not take the super move on every call, hence up to 2000 tries. When it
        // does, slot 9 holds 428, as it holds 276 for the player's super move below.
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
        // The first wait keeps an earlier tone from passing the final check; drawing action 8 with
        // slot 3 at 4 and slot 22 set must start a new one.
        Handset.waitFor("no effect playing", () -> !Handset.effectPlaying());
        player[2] = 8;
        player[3] = 4;
        player[22] = 1;
        canvas.drawFighter((short) 0);
        Handset.waitFor("the effect", Handset::effectPlaying);
    }

    /** Each key as one frame of the game thread reads it: key handling, then combo detection. */
    void press(int... codes) {
        // Each code takes one frame's steps, as a tap would: handled, released, then matched by
        // detectCombo against keyHistory.
        for (int code : codes) {
            canvas.keyPressed(code);
            canvas.handleKeyInput();
            canvas.keyReleased(code);
            canvas.detectCombo();
        }
    }

    @Test
    public void aKeyOrNineThenAKeyStartsItsAction() {
        // '3' alone starts action 4, '2' then '3' starts 6, and '9' then '6' starts 7; slot 2 is
        // cleared between cases.
        press('3');
        assertEquals(4, player[2]);
        player[2] = 0;
        press('2', '3');
        assertEquals(6, player[2]);
        player[2] = 0;
        press('9', '6');
        assertEquals(7, player[2]);
    }

    @Test
    public void nineNineThreeCostsTenPowerOrFallsBackToTheSpecial() {
        // '9','9','3' costs 10 power for action 8, taking 10 to 0; with 9 power it falls back to
        // action 6 and the power stays 9.
        player[12] = 10;
        press('9', '9', '3');
        assertEquals(8, player[2]);
        assertEquals(0, player[12]);
        player[2] = 0;
        player[12] = 9;
        press('9', '9', '3');
        assertEquals(6, player[2]);
        assertEquals(9, player[12]);
    }

    @Test
    public void nineNineSixIsTheSuperMoveOnlyAtFullPower() {
        // At power 30, '9','9','6' sets slot 7, empties the power, puts 276 in slot 9 and leaves
        // action 0; at 29 it gives action 7, as '9','6' does.
        player[12] = 30;
        press('9', '9', '6');
        assertEquals(1, player[7]);
        assertEquals(0, player[12]);
        assertEquals(276, player[9]);
        assertEquals(0, player[2]);
        player[7] = 0;
        player[12] = 29;
        press('9', '9', '6');
        assertEquals(0, player[7]);
        assertEquals(7, player[2]);
    }

    @Test
    public void theBackKeyBlocksOnlyWhenTheOpponentAttacks() {
        // LEFT alone gives action 1; with the opponent in action 4, an attack, it gives 9, the
        // block.
        press(Handset.LEFT);
        assertEquals(1, player[2]);
        player[2] = 0;
        opponent[2] = 4;
        press(Handset.LEFT);
        assertEquals(9, player[2]);
    }

    @Test
    public void keysOlderThanASecondAreDropped() {
        press('9');
        // Times are kept as decimal strings, hence toString and parseLong. Back-dating the first
        // '9' by 1.5 s makes the second press drop it, leaving one entry in each vector, newer
        // than one second.
        canvas.keyTimes.setElementAt(Long.toString(canvas.now() - 1500), 0);
        press('9');
        assertEquals(1, canvas.keyHistory.size());
        assertEquals(1, canvas.keyTimes.size());
        assertTrue(canvas.now() - Long.parseLong((String) canvas.keyTimes.elementAt(0)) < 1000);
    }

    /** The player's strong special (action 8, 20 points for 舞) lands on the standing opponent. */
    void closeInWithAStrongSpecial() {
        // The two x positions are 50 apart, with equal sizes in slots 4 and 5; slot 13 is 100 for
        // the player and 500000 for the opponent. The tests below expect this to land as a hit.
        player[0] = 300;
        opponent[0] = 350;
        player[4] = opponent[4] = 40;
        player[5] = opponent[5] = 64;
        player[2] = 8;
        player[13] = 100;
        opponent[13] = 500000;
    }

    @Test
    public void aHitTakesHpAndGivesPowerToBothSidesUpToThirty() {
        // Opponent HP drops from 100 to 90, the player's power goes from 0 to 2, and the
        // opponent's goes from 28 to the 30 cap; the opponent's action becomes 11.
        closeInWithAStrongSpecial();
        opponent[12] = 28;
        canvas.resolveCollisions();
        assertEquals(90, opponent[11]);
        assertEquals(2, player[12]);
        assertEquals(30, opponent[12]);
        assertEquals(11, opponent[2]);
    }

    @Test
    public void aBlockTakesNoHp() {
        closeInWithAStrongSpecial();
        // In action 9, the block, HP stays 100 and no power is given, but slot 20 becomes 2.
        opponent[2] = 9;
        canvas.resolveCollisions();
        assertEquals(100, opponent[11]);
        assertEquals(0, player[12]);
        assertEquals(2, player[20]);
    }

    @Test
    public void aKnockOutOfEitherSideEndsTheRoundForTheOther() {
        // The knocked-out side gets 2 in slot 24 and action 12, the other side gets 1; the same
        // holds with the sides swapped.
        player[11] = 0;
        canvas.checkRoundEnd();
        assertEquals(2, player[24]);
        assertEquals(1, opponent[24]);
        assertEquals(12, player[2]);

        newStage();
        opponent[11] = 0;
        canvas.checkRoundEnd();
        assertEquals(1, player[24]);
        assertEquals(2, opponent[24]);
        assertEquals(12, opponent[2]);
    }

    @Test
    public void timeOutGoesToMoreHpTiesToTheOpponentAndTheWinCountsOnce() {
        // HP 60 against 50 at time-out gives the player 1 in slot 24 and sets subState 2. Thirty
        // drawRoundState calls add one win to slot 25, not one per call. With equal HP the
        // opponent takes the round.
        canvas.roundTimeLeft = 0;
        player[11] = 60;
        opponent[11] = 50;
        canvas.checkRoundEnd();
        assertEquals(1, player[24]);
        assertEquals(2, canvas.subState);
        for (int i = 0; i < 30; i++)
            canvas.drawRoundState();
        assertEquals(1, player[25]);
        assertEquals(0, opponent[25]);

        newStage();
        canvas.roundTimeLeft = 0;
        player[11] = opponent[11] = 50;
        canvas.checkRoundEnd();
        assertEquals(2, player[24]);
        assertEquals(1, opponent[24]);
    }

    @Test
    public void twoWinsMoveOnAStageTheFifthClearsTheGameTwoLossesEndIt() {
        // With two player wins, startRound moves to stage 1 on screen 8 with an opponent new to
        // this game. At stage 4, the fifth, two wins give screen 12. Two opponent wins give screen
        // 2 and set the stage back to 0.
        player[25] = 2;
        canvas.startRound();
        assertEquals(1, canvas.stage);
        assertEquals(8, canvas.currentScreen);
        assertNotEquals(0, canvas.opponentIndex);
        assertNotEquals(1, canvas.opponentIndex);

        newStage();
        canvas.stage = 4;
        player[25] = 2;
        canvas.startRound();
        assertEquals(12, canvas.currentScreen);

        newStage();
        opponent[25] = 2;
        canvas.startRound();
        assertEquals(2, canvas.currentScreen);
        assertEquals(0, canvas.stage);
    }

    @Test
    public void anOpponentIsNeverThePlayerNorAnEarlierStagesOpponent() {
        // Each of the six fighters is the player in turn over 100 games; by stage 4 only one of
        // the five other fighters is left to choose.
        for (int game = 0; game < 100; game++) {
            canvas.playerIndex = (short) (game % 6);
            for (short stage = 0; stage < 5; stage++) {
                canvas.stage = stage;
                canvas.chooseOpponent();
                assertNotEquals(canvas.playerIndex, canvas.opponentIndex);
                for (int earlier = 0; earlier < stage; earlier++)
                    assertNotEquals(canvas.stageOpponents[earlier], canvas.opponentIndex);
            }
        }
    }

    @Test
    public void everyResourceLoadsWithItsFramesAndSizes() throws Exception {
        // Sizes apply from set 9 on; sets 0 to 5 allow 40 by 64 or 24 by 24 frames and must start
        // with a 64-high frame, and sets 6 to 8 check only a height of 16.
        final int[] frames = { 19, 20, 19, 16, 16, 13, 6, 8, 9, 1, 1, 6, 10, 1, 1, 8, 5 };
        final int[][] sizes = { {}, {}, {}, {}, {}, {}, { 0, 16 }, { 0, 16 }, { 0, 16 }, { 176, 208 },
                { 78, 42 }, { 24, 24 }, { 7, 9 }, { 128, 88 }, { 64, 16 }, { 24, 24 }, { 176, 12 } };
        for (int res = 0; res < frames.length; res++) {
            Image[] images = canvas.loadImageSet(res, (byte) 1);
            assertEquals("frames of " + res, frames[res], images.length);
            for (Image image : images) {
                String frame = "a frame of " + res;
                if (res < 6)
                    assertTrue(frame, image.getWidth() == 40 && image.getHeight() == 64
                            || image.getWidth() == 24 && image.getHeight() == 24);
                else if (res < 9)
                    assertEquals(frame, 16, image.getHeight());
                else
                    assertTrue(frame, image.getWidth() == sizes[res][0] && image.getHeight() == sizes[res][1]);
            }
            if (res < 6)
                assertEquals("a fighter's first frame", 64, images[0].getHeight());
        }
        assertEquals(96, canvas.loadImage("/logo.png").getWidth());
        for (int track = 0; track < 7; track++) {
            // Tracks 0 to 6 load from /17.png to /23.png as MIDI, must be REALIZED once created,
            // and are closed at once.
            Player midi = canvas.soundPlayer.createPlayer("/" + (17 + track) + ".png", "audio/midi");
            assertEquals(Player.REALIZED, midi.getState());
            midi.close();
        }
    }
}
