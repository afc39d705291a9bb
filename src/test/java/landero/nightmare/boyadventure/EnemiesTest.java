package landero.nightmare.boyadventure;

import com.badlogic.gdx.math.Rectangle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import landero.nightmare.boyadventure.blueprints.DynamicObject;
import landero.nightmare.boyadventure.entities.CanonBall;
import landero.nightmare.boyadventure.entities.Evil;
import landero.nightmare.boyadventure.entities.Flying;
import landero.nightmare.boyadventure.entities.Froggie;
import landero.nightmare.boyadventure.entities.Lava;
import landero.nightmare.boyadventure.entities.Piranha;
import landero.nightmare.boyadventure.entities.Player;
import landero.nightmare.boyadventure.entities.Trap;
import landero.nightmare.boyadventure.entities.Turtle;
import landero.nightmare.boyadventure.screens.Game;

import static landero.nightmare.boyadventure.GameHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 12: the enemies move as their classes say, stomps, touches that cost a life, lethal water. */
@RunWith(RobolectricTestRunner.class)
public class EnemiesTest {
    static <T> T first(Game game, Class<T> kind) {
        for (DynamicObject o : game.objects) if (kind.isInstance(o)) return kind.cast(o);
        return null;
    }

    static Rectangle box(DynamicObject o) {
        return (Rectangle) field(o, "boundingBox");
    }

    /** Each box's {least x, most x, least y, most y} over the given frames. */
    static float[][] ranges(GameHost host, int frames, Rectangle... boxes) {
        float[][] r = new float[boxes.length][];
        for (int b = 0; b < boxes.length; b++) r[b] = new float[] {boxes[b].x, boxes[b].x, boxes[b].y, boxes[b].y};
        for (int i = 0; i < frames; i++) {
            host.frame();
            for (int b = 0; b < boxes.length; b++) {
                r[b][0] = Math.min(r[b][0], boxes[b].x);
                r[b][1] = Math.max(r[b][1], boxes[b].x);
                r[b][2] = Math.min(r[b][2], boxes[b].y);
                r[b][3] = Math.max(r[b][3], boxes[b].y);
            }
        }
        return r;
    }

    @Test
    public void enemiesMoveHurtAndCanBeStomped() {
        GameHost host = GameHost.inLevel(4);
        Game game = host.main().game;
        Player player = host.main().player;
        float[] fire = ranges(host, 75, first(game, Lava.class).boundingBox)[0]; // bounces in its column
        assertEquals(0, fire[2], 0);
        assertTrue(fire[3] > 300 && fire[3] <= 324 && fire[0] == fire[1]);
        Rectangle worm = first(game, Trap.class).boundingBox;
        player.boundingBox.x = worm.x - 10; // a touch costs a life, shows the red overlay
        host.frame();
        assertEquals(2, player.lives);
        assertEquals(1, game.redOverlayT, 0);
        host.frames(20); // and gives a short immortality
        assertEquals(2, player.lives);
        host.frames(12);
        assertEquals(1, player.lives);
        assertEquals(925, worm.x, 0); // the worm stays rooted

        host.play(7);
        Turtle snail = first(game, Turtle.class);
        Froggie mouse = first(game, Froggie.class);
        float x = snail.boundingBox.x, mouseX = mouse.boundingBox.x;
        host.frames(15);
        assertEquals(x + 30, snail.boundingBox.x, 0); // 60 units a second
        assertTrue(mouse.boundingBox.x > mouseX + 10); // walks its span
        int score = game.score;
        player.boundingBox.setPosition(snail.boundingBox.x + 5, 200); // falls onto it
        host.frameUntil(() -> snail.shell, 10);
        assertEquals(score + 100, game.score);
        assertEquals(350, player.velocityY, 0); // bounced off
        x = snail.boundingBox.x;
        host.frames(10);
        assertEquals(x, snail.boundingBox.x, 0);
        assertEquals(3, player.lives);
        player.boundingBox.setPosition(mouse.boundingBox.x, 200);
        host.frameUntil(() -> !mouse.solid, 10);
        assertEquals(score + 200, game.score);
        host.frames(60);
        assertNull(first(game, Froggie.class)); // faded away
        Rectangle ghost = box(first(game, Evil.class));
        player.boundingBox.setPosition(1800, 140); // in the ghost's zone: it chases
        float far = Math.abs(ghost.x - 1800) + Math.abs(ghost.y - 140);
        host.frames(20);
        assertTrue(Math.abs(ghost.x - 1800) + Math.abs(ghost.y - 140) < far - 150);
        player.boundingBox.setPosition(2500, 140); // in the barnacle's sight
        host.frameUntil(() -> first(game, CanonBall.class) != null, 250);
        assertEquals(3, player.lives);
        host.frameUntil(() -> player.lives == 2, 60); // its ball flies at the player
        assertEquals(1, game.redOverlayT, 0);

        host.play(6);
        float[][] r = ranges(host, 75, first(game, Piranha.class).boundingBox, first(game, Flying.class).boundingBox);
        assertEquals(0, r[0][2], 0); // the fish leaps from the water
        assertTrue(r[0][3] > 280 && r[0][3] <= 300);
        assertTrue(r[1][1] - r[1][0] > 200 && r[1][0] >= 1890 && r[1][1] <= 2330); // the fly patrols its span

        host.play(1);
        player.boundingBox.x = 995; // on the weak bridge over lethal water
        host.frameUntil(() -> player.lives == 2, 40);
        assertEquals(1, game.redOverlayT, 0);
        host.frames(5); // put back on the ground
        assertTrue(player.alive && player.onGround);
        assertEquals(140, player.boundingBox.y, 0);
    }
}
