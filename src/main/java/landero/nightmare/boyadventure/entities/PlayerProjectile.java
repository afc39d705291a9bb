/*
 * Runs a player shot in one of two forms chosen at construction: a ball, a radius-20 circle flying
 * along its angle, or a slice, a rectangle that slides sideways while growing and fading. Each
 * update removes it once off-screen, moves it, starts a fade past its range, fades and grows it,
 * and tests it against enemies while flying is true. A ball that hits an enemy calls destroyed,
 * which clears flying so move plays an explosion before deactivating. A slice's own collision
 * check never ends it, so it can cut one enemy per update until it fades or leaves the view.
 */
package landero.nightmare.boyadventure.entities;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import landero.nightmare.boyadventure.blueprints.DynamicObject;
import landero.nightmare.boyadventure.blueprints.HorizontalEnemy;
import landero.nightmare.boyadventure.blueprints.VerticalEnemy;
import landero.nightmare.boyadventure.screens.Game;

public class PlayerProjectile extends DynamicObject {
    static final int RIGHT = 0;
    static final int UP = 1;
    static final int LEFT = 2;

    int color;
    int direction;

    Circle bounds;
    Rectangle rect;

    float flightVelX, flightVelY;
    float origX, origY;
    float rotation;
    float delta;
    float angle;
    float alpha;
    float rotationSpd;
    float speed;

    float scale;

    boolean right;
    boolean flying;
    boolean slice;
    boolean fadeOut;

    /**
     * Explosion frame index, 0 to 6, and the updates spent on the current frame.
     */
    int frame = 0;
    int frameTicks = 0;

    public PlayerProjectile(Game game, float x, float y, float angle, boolean right, boolean slice) {
        super(game);
        this.angle = angle;

        alpha = 1f;
        rotationSpd = 100;
        speed = 600;

        origX = x;
        origY = y;

        if(!slice) {
            bounds = new Circle();
            bounds.set(x, y, 20);
        } else {
            rect = new Rectangle();
            // The slice box is 4 wide, centred on x, and spans from 50 below y to 30 above it.
            rect.set(x - 2, y - 50, 4, 80);
        }

        this.right = right;

        flying = true;

        this.slice = slice;

        // Starting draw scale for the slice; the ball draws at a fixed 0.2.
        scale = 0.1f;
    }

    @Override
    public void update(float delta) {
        this.delta = delta;

        // Collision runs after the move, so it tests the new position. An exploding ball hits
        // nothing more.
        checkOutOfBounds();
        move();
        checkDistanceTraveled();
        updateAlpha();
        if(slice)
            updateScale();
        if(flying)
            checkCollision();
    }

    void checkCollision() {
        // The first non-flying target found ends the scan for this update through return.
        for (DynamicObject obj: g.objects) {
            if(!slice) {
                if (obj instanceof HorizontalEnemy) {
                    HorizontalEnemy ob = ((HorizontalEnemy) obj);
                    if (Intersector.overlaps(bounds, ob.boundingBox)) {
                        if (!ob.flying) {
                            // Both sides explode: the target gets 0.6 and the ball's x, and the
                            // ball stops flying; destroyed in this class ignores both arguments.
                            ob.destroyed(0.6f, bounds.x);
                            destroyed(0.8f, ob.boundingBox.x + ob.boundingBox.width / 2);
                            return;
                        }
                    }
                }
                if (obj instanceof VerticalEnemy) {
                    VerticalEnemy ob = ((VerticalEnemy) obj);
                    if (Intersector.overlaps(bounds, ob.boundingBox)) {
                        if (!ob.flying) {
                            ob.destroyed(0.6f, bounds.x);
                            destroyed(0.8f, ob.boundingBox.x + ob.boundingBox.width / 2);
                            return;
                        }
                    }
                }
                // Cannon balls are tested by their circle, so the centre handed to destroyed is
                // the circle's centre.
                if (obj instanceof CanonBall) {
                    CanonBall ob = ((CanonBall) obj);
                    if (Intersector.overlaps(bounds, ob.boundingCircle)) {
                        if (!ob.flying) {
                            ob.destroyed(0.6f, bounds.x);
                            destroyed(0.8f, ob.boundingCircle.x);
                            return;
                        }
                    }
                }
                if (obj instanceof Evil) {
                    Evil ob = ((Evil) obj);
                    if (Intersector.overlaps(bounds, ob.boundingBox)) {
                        if (!ob.flying) {
                            ob.destroyed(0.6f, bounds.x);
                            destroyed(0.8f, ob.boundingBox.x + ob.boundingBox.width / 2);
                            return;
                        }
                    }
                }

                // The tile under the ball's centre is broken when destructible, scoring 50 at that
                // tile's centre, such as (245, 175) for tile (3, 2) with 70-unit tiles; the ball
                // keeps flying and goes on through.
                int x = g.th.getTileX(bounds.x);
                int y = g.th.getTileY(bounds.y);

                if (g.th.tileContainsProperty(x, y, "destructible")) {
                    g.playSound(a.blockS, 1);
                    g.destroyBlock(x, y, g.boxScatterR, 0.8f);
                    g.addScore((x + 0.5f) * g.mapLayer.getTileWidth(), (y + 0.5f) * g.mapLayer.getTileHeight(), 50);
                }

            } else {
                // A slice destroys the overlapping enemy but keeps flying, and it breaks no tiles.
                if (obj instanceof HorizontalEnemy) {
                    HorizontalEnemy ob = ((HorizontalEnemy) obj);
                    if (Intersector.overlaps(rect, ob.boundingBox)) {
                        if (!ob.flying) {
                            ob.destroyed(0.6f, rect.x);
                            return;
                        }
                    }
                }
                if (obj instanceof VerticalEnemy) {
                    VerticalEnemy ob = ((VerticalEnemy) obj);
                    if (Intersector.overlaps(rect, ob.boundingBox)) {
                        if (!ob.flying) {
                            ob.destroyed(0.6f, rect.x);
                            return;
                        }
                    }
                }
                if (obj instanceof CanonBall) {
                    CanonBall ob = ((CanonBall) obj);
                    if (Intersector.overlaps(ob.boundingCircle, rect)) {
                        if (!ob.flying) {
                            ob.destroyed(0.6f, rect.x);
                            return;
                        }
                    }
                }
                if (obj instanceof Evil) {
                    Evil ob = ((Evil) obj);
                    if (Intersector.overlaps(rect, ob.boundingBox)) {
                        if (!ob.flying) {
                            ob.destroyed(0.6f, rect.x);
                            return;
                        }
                    }
                }
            }
        }
    }

    private void updateScale() {
        // Grows the slice about its centre: width by 100 and height by 800 per second, with x and
        // y moved back by half of each; after 0.1 s the box is 14 by 160 and the scale 0.2.
        scale += delta;
        rect.width += delta*100;
        rect.x -= delta*50;
        rect.height += delta*800;
        rect.y -= delta*400;
    }

    private void updateAlpha() {
        // Once fading, alpha drops 5 per second, so from full it takes 0.2 s to reach 0 and
        // deactivate the shot.
        if(fadeOut) {
            alpha -= delta * 5;
            if (alpha < 0) {
                alpha = 0;
                active = false;
            }
        } else if(slice && alpha >= 0.2f) {
            // A slice also dims by 1 per second on its own but stops once alpha falls below 0.2.
            alpha -= delta;
        }
    }

    private void checkDistanceTraveled() {
        if(slice) {
            // The slice fades once its centre is more than 250 from the spawn point; the centre
            // starts 10 below it and moves only sideways, so that takes about 250 units of travel,
            // while the ball fades after 600.
            if (distance(rect.x + rect.width/2, rect.y + rect.height/2, origX, origY) > 250) {
                fadeOut = true;
            }
        }
        else {
            if (distance(bounds.x, bounds.y, origX, origY) > 600) {
                fadeOut = true;
            }
        }
    }

    float distance(float x1, float y1, float x2, float y2) {
        // Straight-line distance: (0, 0) to (3, 4) gives 5.
        float dX = x1 - x2;
        float dY = y1 - y2;
        return (float) Math.sqrt(dX * dX + dY * dY);
    }

    private void checkOutOfBounds() {
        // Deactivates once the shot is beyond the camera's view by more than one texture width or
        // height, so it vanishes only after leaving the screen.
        if(slice) {
            if (rect.x < g.camHandler.getCam().position.x - g.camHandler.getCam().viewportWidth / 2 - a.getTextureWidth(a.sliceR) ||
                    rect.x > g.camHandler.getCam().position.x + g.camHandler.getCam().viewportWidth / 2 + a.getTextureWidth(a.sliceR) ||
                    rect.y > g.camHandler.getCam().position.y + g.camHandler.getCam().viewportHeight / 2 + a.getTextureHeight(a.sliceR) ||
                    rect.y < g.camHandler.getCam().position.y - g.camHandler.getCam().viewportHeight / 2 - a.getTextureHeight(a.sliceR)) {
                active = false;
            }
        } else {
            if (bounds.x < g.camHandler.getCam().position.x - g.camHandler.getCam().viewportWidth / 2 - a.getTextureWidth(a.ballR) ||
                    bounds.x > g.camHandler.getCam().position.x + g.camHandler.getCam().viewportWidth / 2 + a.getTextureWidth(a.ballR) ||
                    bounds.y > g.camHandler.getCam().position.y + g.camHandler.getCam().viewportHeight / 2 + a.getTextureHeight(a.ballR) ||
                    bounds.y < g.camHandler.getCam().position.y - g.camHandler.getCam().viewportHeight / 2 - a.getTextureHeight(a.ballR)) {
                active = false;
            }
        }
    }

    void move() {
        // After destroyed, each explosion frame is held for 4 updates; frames 0 to 6 take 28
        // updates, then the shot deactivates.
        if(!flying && active) {
            if(frameTicks >= 3) {
                if (frame < 6)
                    frame++;
                else
                    active = false;
                frameTicks = 0;
            } else {
                frameTicks++;
            }
        } else {
            if(slice) {
                // A slice moves only along x, by the cosine part of its angle; the ball moves
                // along both axes at 600 units per second.
                rect.x += MathUtils.cosDeg(angle) * speed * delta;
            }
            else {
                bounds.x += MathUtils.cosDeg(angle) * speed * delta;
                bounds.y += MathUtils.sinDeg(angle) * speed * delta;
            }
        }
    }

    public void destroyed(float velY, float originX) {
        flying = false;
        g.playSound(a.boomS, 1);
    }

    @Override
    public void draw() {
        // The alpha tint applies to every draw here and is reset to opaque white afterwards so
        // later draws are not faded.
        b.setColor(1,1,1,alpha);
        if(slice) {
            b.draw(a.sliceR, rect.x + rect.width / 2 - a.getTextureWidth(a.sliceR) / 2,
                    rect.y + rect.height / 2 - a.getTextureHeight(a.sliceR) / 2,
                    a.getTextureWidth(a.sliceR) / 2, a.getTextureHeight(a.sliceR) / 2,
                    a.getTextureWidth(a.sliceR), a.getTextureHeight(a.sliceR), scale, scale, angle);
            b.setColor(1, 1, 1, 1);
            return;
        }

        // While flying, the ball sprite draws at 0.2 scale turned by its angle; once exploding,
        // the frame is 80 by 70 centred on the ball, and facing right the width is -80 from x +
        // 40, which mirrors it over the same span.
        if(flying) {
            b.draw(a.ballR, bounds.x - a.getTextureWidth(a.ballR) / 2,
                    bounds.y - a.getTextureHeight(a.ballR) / 2,
                    a.getTextureWidth(a.ballR) / 2, a.getTextureHeight(a.ballR) / 2,
                    a.getTextureWidth(a.ballR), a.getTextureHeight(a.ballR), 0.20f, 0.20f, angle);
        }
        else
            b.draw(a.expR[frame], bounds.x - (right?-80:80) / 2, bounds.y - 35, (right?-80:80), 70);
        b.setColor(1,1,1,1);
    }

    @Override
    public void drawDebug() {
        // Outlines whichever shape this shot uses.
        if(slice)
            debug.rect(rect.x, rect.y, rect.width, rect.height);
        else
            debug.circle(bounds.x, bounds.y, bounds.radius);
    }
}
