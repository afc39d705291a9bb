package landero.nightmare.boyadventure;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static landero.nightmare.boyadventure.GameHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start: AndroidLauncher builds Main and Ads, the loading screen runs to the end, and the menu
 * fades in from black with its music. Prints a line for each stage it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherLoadsAndShowsTheMenu() {
        GameHost host = new GameHost();
        Main main = host.main();
        assertNotNull(host.activity.ads);
        System.out.println("start: AndroidLauncher created Main and Ads");
        AssetManager manager = (AssetManager) field(main.a, "manager");
        int shown = -1;
        for (int i = 0; !main.a.done; i++) {
            assertTrue("loading never ended", i < 3000);
            host.frame();
            int percent = (int) (manager.getProgress() * 100);
            if (percent / 25 != shown / 25 || percent == 100 && shown != 100) {
                shown = percent;
                System.out.println("start: loading " + percent + "%");
            }
        }
        assertEquals(Main.MENU, main.screen);
        assertEquals(1f, main.transitionAlpha, 0.001f);
        host.frameUntil(() -> main.transitionAlpha == 0, 100);
        assertTrue(main.menu.active);
        assertTrue(main.a.activeMusic.isPlaying());
        System.out.println("start: menu faded in from black, music playing");
        assertNotNull(Gdx.input.getInputProcessor());
        System.out.println("start: input processor set");
        host.pause();
        host.destroy();
        System.out.println("start: paused and destroyed");
    }
}
