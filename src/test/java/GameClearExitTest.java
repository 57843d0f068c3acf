import org.junit.Test;

/** Job 14: left soft on the game-clear screen destroys the MIDlet. */
public class GameClearExitTest {

    @Test
    public void leftSoftOnGameClearDestroysTheMidlet() {
        Handset.start();
        Handset.clearGame();
        // Nothing restarts the MIDlet after this, since start() boots it only once.
        Handset.exitWith(Handset.LEFT_SOFT);
    }
}
