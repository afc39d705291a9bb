package landero.nightmare.boyadventure;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import landero.nightmare.boyadventure.blueprints.DynamicObject;
import landero.nightmare.boyadventure.entities.Platform;
import landero.nightmare.boyadventure.entities.Player;
import landero.nightmare.boyadventure.screens.Game;

import static android.view.KeyEvent.KEYCODE_A;
import static android.view.KeyEvent.KEYCODE_D;
import static android.view.KeyEvent.KEYCODE_S;
import static android.view.KeyEvent.KEYCODE_SPACE;
import static android.view.KeyEvent.KEYCODE_W;
import static landero.nightmare.boyadventure.EnemiesTest.ranges;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 10: playing levels by the on-screen buttons, several fingers at once, and by keys; the jump rules. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    static void hold(GameHost host, int finger, Circle button) {
        host.press(finger, button.x, button.y);
    }

    /** A second finger touches a button for one frame. */
    static void tap(GameHost host, Circle button) {
        hold(host, 1, button);
        host.frame();
        host.release(1);
    }

    static void keyFrames(GameHost host, int key, int frames) {
        host.keyDown(key);
        host.frames(frames);
        host.keyUp(key);
    }

    /** Draws frames and returns the highest the player's feet got. */
    static float peak(GameHost host, int frames) {
        float top = 0;
        for (int i = 0; i < frames; i++) {
            host.frame();
            top = Math.max(top, host.main().player.boundingBox.y);
        }
        return top;
    }

    @Test
    public void playsLevelsByTouchAndKeys() {
        GameHost host = GameHost.inLevel(0);
        Game game = host.main().game;
        Player player = host.main().player;
        OrthographicCamera cam = game.camHandler.getCam();
        assertEquals(400, cam.position.x, 0); // kept inside the map's left edge
        hold(host, 0, game.rightCirc);
        tap(host, game.upCirc); // jumps while the first finger runs: 9 units a frame
        assertTrue(peak(host, 20) > 210);
        assertEquals(77.5f + 21 * 9, player.boundingBox.x, 0);
        assertEquals(140, player.boundingBox.y, 0);
        host.frames(60);
        host.press(0, game.leftCirc.x, game.leftCirc.y); // the finger slides onto the left button
        host.frame();
        host.release(0);
        assertEquals(797.5f, player.boundingBox.x, 0);
        assertTrue(cam.position.x > 750 && cam.position.x < player.boundingBox.x + 70);
        assertEquals(240, cam.position.y, 0); // kept inside the map's bottom
        keyFrames(host, KEYCODE_A, 4);
        assertEquals(761.5f, player.boundingBox.x, 0);
        host.keyDown(KEYCODE_D);
        host.keyDown(KEYCODE_SPACE); // held: a high jump onto the block at (13,2)
        host.frames(16);
        host.keyUp(KEYCODE_SPACE);
        host.keyUp(KEYCODE_D);
        host.frames(10);
        assertEquals(210, player.boundingBox.y, 0);

        player.boundingBox.x = 1540; // past the snail, walking onto the spring
        keyFrames(host, KEYCODE_D, 8);
        assertTrue(peak(host, 30) > 470);
        assertEquals(320, cam.position.y, 0); // followed up to the map's top

        host.play(2);
        keyFrames(host, KEYCODE_D, 25);
        assertTrue(player.inWater);
        assertEquals(70, player.boundingBox.y, 0);
        host.keyDown(KEYCODE_D);
        keyFrames(host, KEYCODE_SPACE, 15);
        host.keyUp(KEYCODE_D);
        host.frames(10);
        assertFalse(player.inWater);
        assertEquals(140, player.boundingBox.y, 1);
        player.boundingBox.x = 570; // at the foot of the ladder
        hold(host, 1, game.upCirc);
        host.frames(40);
        host.release(1);
        assertEquals(434, player.boundingBox.y, 0); // held at the ladder's top
        hold(host, 1, game.downCirc);
        host.frames(3);
        host.release(1);
        keyFrames(host, KEYCODE_S, 3);
        assertEquals(434 - 54, player.boundingBox.y, 0);
        keyFrames(host, KEYCODE_W, 6);
        keyFrames(host, KEYCODE_D, 10); // off the ladder onto the ledge
        host.frames(5);
        assertEquals(660, player.boundingBox.x, 0);
        assertEquals(420, player.boundingBox.y, 0);

        host.play(3);
        Platform lift = (Platform) game.objects.get(7);
        player.boundingBox.setPosition(lift.boundingBox.x + 50, 150); // drops onto the moving platform
        host.frames(5);
        float x = player.boundingBox.x, liftX = lift.boundingBox.x;
        host.frames(20); // which carries the player along
        assertEquals(lift.boundingBox.x - liftX, player.boundingBox.x - x, 4);
        assertTrue(Math.abs(player.boundingBox.x - x) > 40);
        assertEquals(140, player.boundingBox.y, 0);

        host.play(11); // a lift keeps its 70-high sprite, drawn 35 below its box, inside its map rect
        Rectangle shaft = null;
        for (MapObject object : game.a.map.getLayers().get("objects").getObjects())
            if ("false".equals(object.getProperties().get("horizontal"))) shaft = ((RectangleMapObject) object).getRectangle();
        for (DynamicObject object : game.objects) if (object instanceof Platform && !((Platform) object).horizontal) lift = (Platform) object;
        float[] travel = ranges(host, 150, lift.boundingBox)[0]; // a full cycle at 3 units a frame
        assertEquals(shaft.y + 35, travel[2], 0);
        assertEquals(shaft.y + shaft.height - 35, travel[3], 0);

        game.a.map.getLayers().remove(game.waterLayer); // a map with no water plays on
        game.waterLayer = null;
        keyFrames(host, KEYCODE_D, 10);
        assertTrue(player.alive);
    }

    @Test
    public void jumpsAtMostTwiceAndHigherWhenHeld() {
        GameHost host = GameHost.inLevel(0);
        Game game = host.main().game;
        Player player = host.main().player;
        tap(host, game.upCirc);
        float low = peak(host, 25);
        hold(host, 1, game.upCirc);
        float high = peak(host, 30);
        host.release(1);
        host.frames(5);
        assertEquals(218.9f, low, 0.1f);
        assertEquals(288.2f, high, 0.1f);

        tap(host, game.upCirc);
        host.frames(8);
        tap(host, game.upCirc); // the second jump starts afresh in the air
        assertEquals(461.7f, player.velocityY, 0.1f);
        tap(host, game.upCirc); // a third is refused
        assertEquals(411.7f, player.velocityY, 0.1f);
        host.frameUntil(() -> player.onGround, 60);

        tap(host, game.upCirc);
        host.frameUntil(() -> player.velocityY < -300, 30);
        float vy = player.velocityY;
        tap(host, game.upCirc); // falling too fast for a second jump
        assertEquals(vy - 50, player.velocityY, 0.1f);
        host.frameUntil(() -> player.onGround, 30);

        player.boundingBox.setPosition(920, 210); // on the block at (13,2)
        host.keyDown(KEYCODE_D);
        host.frameUntil(() -> !player.onGround, 15); // walks off: that counts as the first jump
        host.keyUp(KEYCODE_D);
        tap(host, game.upCirc);
        assertEquals(461.7f, player.velocityY, 0.1f);
        tap(host, game.upCirc);
        assertEquals(411.7f, player.velocityY, 0.1f);
    }
}
