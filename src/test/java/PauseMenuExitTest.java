import org.junit.Test;

/** Job 12: 退出游戏 in the pause menu destroys the MIDlet. */
public class PauseMenuExitTest {

    @Test
    public void exitInThePauseMenuDestroysTheMidlet() {
        Handset.start();
        Handset.fight(2, 0);
        Handset.key(Handset.LEFT_SOFT);
        // UP from the first item wraps round to the last, the exit, confirmed with RIGHT_SOFT.
        Handset.key(Handset.UP);
        Handset.exitWith(Handset.RIGHT_SOFT);
    }
}
