/*
 * Checks the first start: the title track has started when Handset.start returns, then the logo
 * draws a frame, the fade follows, and the main menu opens on item 0.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 1: the start, with the title track. */
public class StartTest {

    @Test
    public void startShowsLogoThenFadeThenMainMenuWithTheTitleTrack() {
        FighterCanvas canvas = Handset.start();
        assertEquals(Player.STARTED, MusicPlayer.player.getState());
        Handset.waitFor("the logo", () -> canvas.currentScreen == 1 && canvas.frameCounter > 0);
        Handset.waitFor("the opening fade", () -> canvas.currentScreen == 2);
        Handset.waitFor("the main menu", () -> canvas.currentScreen == 3);
        assertEquals(0, canvas.menuIndex);
    }
}
