import org.junit.Test;

/** A frame that throws (a row of fighterStats torn down under it) leads back to the main menu. */
public class FrameErrorTest {

    @Test
    public void aFrameThatThrowsComesBackToTheMainMenu() {
        FighterCanvas canvas = Handset.start();
        Handset.menu();
        // Nulling the player's row makes the next frame throw; the wait below expects the row
        // rebuilt.
        canvas.fighterStats[canvas.playerIndex] = null;
        Handset.waitFor("the reset", () -> canvas.fighterStats[canvas.playerIndex] != null);
        Handset.waitFor("the main menu", () -> canvas.currentScreen == 3);
        // One more frame shows the game thread still runs after the error.
        Handset.nextFrame();
    }
}
