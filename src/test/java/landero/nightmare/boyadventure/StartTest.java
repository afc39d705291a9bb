/*
 * Starts the app through a fresh GameHost and steps frames until the asset loader reports done. It
 * then checks the menu screen, its fade-in from black, its music and the input processor, and
 * finally pauses and destroys the host. Loading progress is read by reflection from the private
 * AssetManager and printed at each new quarter. assertAssetsComplete walks every public field of
 * Assets by reflection and checks that the regions, skeletons, sounds and tracks are set. It also
 * checks that each listed skeleton holds the animations and skins named in its table.
 */
package landero.nightmare.boyadventure;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.SkeletonData;

import landero.nightmare.boyadventure.utils.Assets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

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
            // The 3000-frame cap makes a loader that never finishes fail the test instead of
            // hanging it.
            assertTrue("loading never ended", i < 3000);
            host.frame();
            int percent = (int) (manager.getProgress() * 100);
            // Because -1/25 truncates to 0, progress from 0 to 24 prints nothing. At 30 the band
            // changes from 0 to 1, so it prints, and 40 then does not. 100 prints once, because
            // shown then equals 100.
            if (percent / 25 != shown / 25 || percent == 100 && shown != 100) {
                shown = percent;
                System.out.println("start: loading " + percent + "%");
            }
        }
        assertEquals(Main.MENU, main.screen);
        assertAssetsComplete(main.a);
        System.out.println("start: every region, skeleton, sound and track loaded");
        // Once loading ends, transitionAlpha stands at 1 (black). It must fall to exactly 0 within
        // 100 frames.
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

    /**
     * Every region, skeleton, sound and track the code draws or plays is there, and each skeleton
     * holds the animations and skins the classes ask for by name. coin and coinBox have room for
     * more frames than the code draws (0-5).
     */
    static void assertAssetsComplete(Assets a) {
        // These three fields are left out of the checks.
        List<String> unset = Arrays.asList("shopR", "nativeAdImgR", "activeMusic");
        for (Field f : Assets.class.getFields()) {
            Object value = GameHost.field(a, f.getName());
            if (unset.contains(f.getName())) continue;
            if (value instanceof Object[]) {
                Object[] items = (Object[]) value;
                // Arrays whose names start with "coin" are checked only in slots 0 to 5. Every
                // other array is checked in full.
                int used = f.getName().startsWith("coin") ? 6 : items.length;
                for (int i = 0; i < used; i++) assertNotNull(f.getName() + i, items[i]);
            } else if (TextureRegion.class.isAssignableFrom(f.getType()) || f.getType() == SkeletonData.class
                    || f.getType() == Sound.class || f.getType() == Music.class) {
                assertNotNull(f.getName(), value);
            }
        }
        assertNotNull(GameHost.field(a, "music"));
        // The music array is also read by name, and each of its tracks must be non-null.
        for (Music track : (Music[]) GameHost.field(a, "music")) assertNotNull(track);
        // Each row names a SkeletonData field and a space-separated list of animations. A third
        // entry, where present, lists skins, and rows without it skip the skin check.
        String[][] names = {
                {"playerData", "idle run jump_up jump_down die climb climb_side climb_idle gun shoot shield flash magnet sword slice"},
                {"shooterData", "idle aim", "0 1 2 3"}, {"crabData", "walk jump die", "0 1 2 3"},
                {"birdData", "flapping", "0 1 2 3"}, {"ghostData", "idle"}, {"treasureData", "idle take"},
                {"victoryData", "action0 action1 action2 action3 idle0 idle1 idle2 idle3"},
                {"turtleData", "walk shell"}, {"venusData", "idle"}};
        for (String[] skeleton : names) {
            SkeletonData data = (SkeletonData) GameHost.field(a, skeleton[0]);
            for (String animation : skeleton[1].split(" ")) assertNotNull(skeleton[0] + " " + animation, data.findAnimation(animation));
            if (skeleton.length > 2) for (String skin : skeleton[2].split(" ")) assertNotNull(skeleton[0] + " skin " + skin, data.findSkin(skin));
        }
    }
}
