import org.junit.Test;

/** Job 7: 隐退江湖 on the main menu destroys the MIDlet. */
public class ExitTest {

    @Test
    public void exitOnTheMainMenuDestroysTheMidlet() {
        Handset.start();
        Handset.menu();
        // UP from item 0 wraps round to the last item, the exit.
        Handset.key(Handset.UP);
        Handset.exitWith(Handset.SELECT);
    }
}
