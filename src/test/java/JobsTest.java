/*
 * Runs each player job end to end on the one MIDlet that Handset starts for the JVM. Keys go
 * through the canvas, and the tests wait on its fields rather than on fixed delays. The class
 * setup fetches the canvas once, and before every test Handset.menu brings the game back to the
 * main menu's first item. Fields a test changes outside the screen and menu, such as soundOff,
 * stay changed for the next test. Assertions read the canvas's fields and the music player's state
 * right after Handset.key returns, which is after the game thread has read the key and drawn a
 * frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The player's jobs, each from the main menu, with the handset's keys and MIDlet calls. */
public class JobsTest {

    /**
     * Shared by all tests; set once in startTheMidlet, since Handset.start returns the same canvas
     * on every call.
     */
    static FighterCanvas canvas;

    @BeforeClass
    public static void startTheMidlet() {
        canvas = Handset.start();
    }

    @Before
    public void onTheMainMenu() {
        // Resets only when the screen is not already 3, then presses DOWN until menuIndex is 0, so
        // each test starts on the first item whatever the previous test left.
        Handset.menu();
    }

    @Test
    public void mainMenuScrollsRoundBothWays() {
        // UP from item 0 wraps to 7, so the menu has eight items; DOWN from 7 wraps back to 0.
        Handset.key(Handset.UP);
        assertEquals(7, canvas.menuIndex);
        Handset.key(Handset.DOWN);
        assertEquals(0, canvas.menuIndex);
    }

    @Test
    public void difficultyCyclesEasyMediumHardBothWays() {
        // Four UPs from item 0 go 0, 7, 6, 5, 4, reaching the difficulty item, where LEFT and
        // RIGHT change the value instead of moving.
        for (int i = 0; i < 4; i++)
            Handset.key(Handset.UP);
        // The assertions expect 1 before the first RIGHT: RIGHT gives 2 and wraps to 0, then LEFT
        // wraps 0 back to 2 and steps down to 1, a cycle of three values.
        Handset.key(Handset.RIGHT);
        assertEquals(2, canvas.difficulty);
        Handset.key(Handset.RIGHT);
        assertEquals(0, canvas.difficulty);
        Handset.key(Handset.LEFT);
        assertEquals(2, canvas.difficulty);
        Handset.key(Handset.LEFT);
        assertEquals(1, canvas.difficulty);
    }

    @Test
    public void soundOffStartsNoEffectAndNoTrack() {
        // Three UPs reach item 5, the sound item; the wait lets the tones from those presses end,
        // so the later check sees only what follows.
        for (int i = 0; i < 3; i++)
            Handset.key(Handset.UP);
        Handset.waitFor("no effect playing", () -> !Handset.effectPlaying());
        // LEFT turns sound off; the DOWN after it is a menu key that would play an effect with
        // sound on, and the extra frame gives such an effect time to start.
        Handset.key(Handset.LEFT);
        assertTrue(canvas.soundOff);
        Handset.key(Handset.DOWN);
        Handset.nextFrame();
        assertFalse(Handset.effectPlaying());

        // With sound off, the fight's clock can start without MusicPlayer.player being replaced,
        // so no track was created.
        Player before = MusicPlayer.player;
        Handset.fight(2, 0);
        Handset.waitFor("the clock", () -> canvas.roundTimeLeft > 0);
        assertSame(before, MusicPlayer.player);

        // Turns sound back on for the tests that check effects and tracks; the RIGHT press itself
        // then plays the menu key's effect.
        Handset.menu();
        for (int i = 0; i < 3; i++)
            Handset.key(Handset.UP);
        Handset.key(Handset.RIGHT);
        assertFalse(canvas.soundOff);
        Handset.waitFor("the menu key's effect", Handset::effectPlaying);
    }

    @Test
    public void moveListPagesRoundAndGoesBack() {
        // Three DOWNs reach item 3, where RIGHT_SOFT rather than SELECT opens the move list,
        // screen 4.
        for (int i = 0; i < 3; i++)
            Handset.key(Handset.DOWN);
        Handset.key(Handset.RIGHT_SOFT);
        assertEquals(4, canvas.currentScreen);
        // UP from move 0 wraps to 6, the last of seven moves; DOWN wraps back, then steps to 1.
        // LEFT_SOFT reaches the main menu only after the key's frame, hence the wait instead of an
        // assertion.
        Handset.key(Handset.UP);
        assertEquals(6, canvas.selectedMove);
        Handset.key(Handset.DOWN);
        assertEquals(0, canvas.selectedMove);
        Handset.key(Handset.DOWN);
        assertEquals(1, canvas.selectedMove);
        Handset.key(Handset.LEFT_SOFT);
        Handset.waitFor("the main menu", () -> canvas.currentScreen == 3);
    }

    @Test
    public void aboutShowsTheCreditsAndGoesBack() {
        // Two UPs reach item 6, where SELECT shows screen 5 within the key's frame.
        Handset.key(Handset.UP);
        Handset.key(Handset.UP);
        Handset.key(Handset.SELECT);
        assertEquals(5, canvas.currentScreen);
        Handset.key(Handset.LEFT_SOFT);
        Handset.waitFor("the main menu", () -> canvas.currentScreen == 3);
    }

    @Test
    public void characterSelectChangesFighterBothWaysAndStartsTheFight() {
        // Goes in, back out with LEFT_SOFT, and in again; each entry waits until screen 6 has
        // stopped fading before pressing keys.
        Handset.key(Handset.SELECT);
        Handset.waitFor("character select", () -> canvas.currentScreen == 6 && !canvas.fading);
        Handset.key(Handset.LEFT_SOFT);
        Handset.waitFor("the main menu", () -> canvas.currentScreen == 3);
        Handset.key(Handset.SELECT);
        Handset.waitFor("character select", () -> canvas.currentScreen == 6 && !canvas.fading);
        // The assertions expect fighter 0 at the start: RIGHT gives 1, LEFT returns to 0, and UP
        // from 0 gives 5.
        Handset.key(Handset.RIGHT);
        assertEquals(1, canvas.playerIndex);
        Handset.key(Handset.LEFT);
        Handset.key(Handset.UP);
        assertEquals(5, canvas.playerIndex);

        // SELECT moves at once to screen 8, which has already picked an opponent other than
        // fighter 5. Then the versus screen 7 has the stage image and both fighters' first frames
        // loaded, followed by the countdown (subState 0) and the fight (subState 1).
        Handset.key(Handset.SELECT);
        assertEquals(8, canvas.currentScreen);
        assertNotEquals(5, canvas.opponentIndex);
        Handset.waitFor("the versus screen", () -> canvas.currentScreen == 7);
        assertNotNull(canvas.stageImages[0]);
        assertNotNull(canvas.characterImages[5][0]);
        assertNotNull(canvas.characterImages[canvas.opponentIndex][0]);
        Handset.waitFor("the countdown", () -> canvas.currentScreen == 9 && canvas.subState == 0);
        Handset.waitFor("the fight", () -> canvas.subState == 1);
    }

    @Test
    public void roadOfTheOverlordAiMovesTheOpponent() {
        // Mode 1's opponent is driven by the AI, so slot 2 of its row leaves 0 with no key
        // pressed.
        Handset.fight(1, 0);
        int[] opponent = canvas.fighterStats[canvas.opponentIndex];
        Handset.waitFor("the AI's move", () -> opponent[2] != 0);
    }

    @Test
    public void trainingOpponentStandsStill() {
        // In mode 2 the opponent's slot 2 is 0 at every poll over two clock seconds, and its slot
        // 0 is still 428 at the end.
        Handset.fight(2, 0);
        int[] opponent = canvas.fighterStats[canvas.opponentIndex];
        Handset.waitFor("the clock", () -> canvas.roundTimeLeft > 0);
        int start = canvas.roundTimeLeft;
        Handset.waitFor("two seconds of the round", () -> {
            assertEquals(0, opponent[2]);
            return canvas.roundTimeLeft <= start - 2;
        });
        assertEquals(428, opponent[0]);
    }

    @Test
    public void hallOfMartialArtsAiMovesBothSides() {
        // Mode 3 has the AI drive both rows, so both slot 2 values leave 0 with no key pressed.
        Handset.fight(3, 0);
        Handset.waitFor("the AI's move for the player", () -> canvas.fighterStats[canvas.playerIndex][2] != 0);
        Handset.waitFor("the AI's move for the opponent", () -> canvas.fighterStats[canvas.opponentIndex][2] != 0);
    }

    @Test
    public void rightSoftPausesWithTheClockHeldAndLeftSoftResumes() {
        // RIGHT_SOFT shows screen 11 and closes the track. After 2.5 s of pause by the game's own
        // clock, LEFT_SOFT resumes on screen 9 with the track started, and the round has lost at
        // most one second, so the pause was not counted.
        Handset.fight(2, 0);
        Handset.waitFor("the clock", () -> canvas.roundTimeLeft > 0);
        Handset.key(Handset.RIGHT_SOFT);
        assertEquals(11, canvas.currentScreen);
        assertEquals(Player.CLOSED, MusicPlayer.player.getState());
        int left = canvas.roundTimeLeft;
        Handset.waitFor("a pause of 2.5 s", () -> canvas.now() - canvas.pauseStartTime > 2500);
        Handset.key(Handset.LEFT_SOFT);
        assertEquals(9, canvas.currentScreen);
        assertEquals(Player.STARTED, MusicPlayer.player.getState());
        Handset.nextFrame();
        assertTrue(canvas.roundTimeLeft >= left - 1);
    }

    @Test
    public void leftSoftOpensThePauseMenuOnResumeAndItsItemsWork() {
        // LEFT_SOFT in a fight opens pause menu 10 on item 0, whose SELECT resumes. Item 1 opens
        // the move list, from which LEFT_SOFT returns to screen 10, and item 2 goes to the main
        // menu.
        Handset.fight(3, 0);
        Handset.key(Handset.LEFT_SOFT);
        assertEquals(10, canvas.currentScreen);
        assertEquals(0, canvas.menuIndex);
        Handset.key(Handset.SELECT);
        assertEquals(9, canvas.currentScreen);

        Handset.key(Handset.LEFT_SOFT);
        Handset.key(Handset.DOWN);
        Handset.key(Handset.SELECT);
        assertEquals(4, canvas.currentScreen);
        Handset.key(Handset.LEFT_SOFT);
        assertEquals(10, canvas.currentScreen);

        Handset.key(Handset.DOWN);
        Handset.key(Handset.SELECT);
        Handset.waitFor("the main menu", () -> canvas.currentScreen == 3);
    }

    @Test
    public void theMoveListOpenedInTheCountdownGoesBackToThePauseMenu() {
        // Item 1 is mode 2. LEFT_SOFT during the countdown opens the pause menu while subState
        // stays 0, and the move list opened there still leads back to screen 10.
        Handset.key(Handset.DOWN);
        Handset.key(Handset.SELECT);
        Handset.waitFor("character select", () -> canvas.currentScreen == 6 && !canvas.fading);
        Handset.key(Handset.SELECT);
        Handset.waitFor("the countdown", () -> canvas.currentScreen == 9 && !canvas.fading);
        Handset.key(Handset.LEFT_SOFT);
        assertEquals(0, canvas.subState);
        Handset.key(Handset.DOWN);
        Handset.key(Handset.SELECT);
        assertEquals(4, canvas.currentScreen);
        Handset.key(Handset.LEFT_SOFT);
        assertEquals(10, canvas.currentScreen);
    }

    @Test
    public void pauseAppPausesAFightAndResetsTheMenu() {
        // On the main menu pauseApp moves to screen 2 and resets menuIndex from 1 to 0. In a fight
        // it shows pause screen 11, which LEFT_SOFT leaves after startApp, as after RIGHT_SOFT.
        Handset.key(Handset.DOWN);
        FighterMIDlet.instance.pauseApp();
        assertEquals(2, canvas.currentScreen);
        assertEquals(0, canvas.menuIndex);

        Handset.fight(2, 0);
        FighterMIDlet.instance.pauseApp();
        assertEquals(11, canvas.currentScreen);
        FighterMIDlet.instance.startApp();
        Handset.key(Handset.LEFT_SOFT);
        assertEquals(9, canvas.currentScreen);
    }

    @Test
    public void gameClearRightSoftGoesBackToTheMenu() {
        // RIGHT_SOFT on game clear returns to the menu; LEFT_SOFT there exits, which
        // GameClearExitTest covers.
        Handset.clearGame();
        Handset.key(Handset.RIGHT_SOFT);
        Handset.waitFor("the main menu", () -> canvas.currentScreen == 3);
    }

    @Test
    public void menuKeysPlayAnEffectAndARoundItsOpponentsTrack() {
        // A menu key plays a tone effect, and in a mode 1 fight the track is started once the
        // clock runs.
        Handset.waitFor("no effect playing", () -> !Handset.effectPlaying());
        Handset.key(Handset.DOWN);
        Handset.waitFor("the menu key's effect", Handset::effectPlaying);
        Handset.fight(1, 0);
        Handset.waitFor("the clock", () -> canvas.roundTimeLeft > 0);
        assertEquals(Player.STARTED, MusicPlayer.player.getState());
    }
}
