/*
 * Enemy that patrols along x between startPoint and endPoint and kills the player on contact
 * unless the player is invincible, in which case it is knocked off tumbling under gravity. update
 * stores delta and either steps that flight or sets actualSpeed and checks contact; moveHorizontal
 * applies actualSpeed and turns at each end, and updateVelocity is an eased alternative to the
 * plain speed.
 */
package landero.nightmare.boyadventure.blueprints;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import landero.nightmare.boyadventure.screens.Game;
import landero.nightmare.boyadventure.values.Physics;

public class HorizontalEnemy extends DynamicObject {
  public Rectangle boundingBox;
  public boolean moveRight, shell, flying;
  /**
   * delta is cached by update for helpers that take no time argument.
   */
  public float delta, actualSpeed, velocityY, rotation;
  String type;
  public float rotationSpd, flightVelX, flightVelY;
  public float speed, startPoint, endPoint;
  public boolean solid, moveUp;
  public float frameT; public int frame;
  

  public HorizontalEnemy(Game game, MapObject object) {
    super(game);
    boundingBox = new Rectangle();
  }

  @Override
  public void update(float delta) {
    this.delta = delta;
    if (flying) {
      updateFlight();
      checkOutOfBounds();
    } else {
      actualSpeed = (moveRight ? 1 : -1) * (speed * delta);
      checkPlayerHorizontalCollision();
    }
  }

  /**
   * Falls under gravity and deactivates once below y -200.
   */
  public void updateDeathAnimation() {
    velocityY -= delta * 60 * Physics.OBJ_GRAVITY;
    boundingBox.y += velocityY * delta;
    if (boundingBox.y < -200) active = false;
  }

  @Override
  public void draw() {

  }

  @Override
  public void drawDebug() {

  }

  /**
   * Slows within 35 units of either end, down to 40% at least; with speed 100 and delta 0.02, 14
   * units from the end gives factor 0.4 and a step of 0.8 units.
   */
  public void updateVelocity() {
    float dstToEnd = dst(endPoint);
    float dstToStart = dst(startPoint);
    float acceleration = 1;
    if (dstToEnd < 35) {
      acceleration = Math.max(0.4f, dstToEnd / 35f);
    } else if (dstToStart < 35) {
      acceleration = Math.max(0.4f, dstToStart / 35f);
    }
    actualSpeed = (moveRight ? 1 : -1) * (delta * speed) * acceleration;
  }



  void updateFlight() {
    flightVelY -= delta * 60 * Physics.OBJ_GRAVITY;
    boundingBox.x += delta * flightVelX;
    boundingBox.y += delta * flightVelY;
    drawOrder = 0;
    rotation += delta * rotationSpd;
  }



  public float dst(float x) {
    return Math.abs(boundingBox.x - x);
  }

  /**
   * actualSpeed already carries the sign of the direction, so both branches add it; overshooting
   * an end clamps to it and reverses.
   */
  public void moveHorizontal() {
    if (!flying) {
      if (moveRight) {
        boundingBox.x += actualSpeed;
        if (boundingBox.x >= endPoint) {
          boundingBox.x = endPoint;
          moveRight = false;
        }
      } else {
        boundingBox.x += actualSpeed;
        if (boundingBox.x <= startPoint) {
          boundingBox.x = startPoint;
          moveRight = true;
        }
      }
    }
  }

  public void hit() {

  }
  
  public void destroyed(float dir, float originX) {
    // dir sets the vertical sign of a 600–800 launch. The horizontal speed of 800–1000 points away
    // from originX when dir is 1, and spin is 500–700.
    flightVelY = (MathUtils.random(200) + 600) * dir;
      flightVelX = MathUtils.random(200) + 800;
      // With dir 1, an enemy centred at 500 and originX 400 gets a positive velocity and flies
      // right, away from the origin.
      flightVelX *= boundingBox.x + boundingBox.width / 2 > originX ? dir : -dir;
      rotationSpd = (MathUtils.random(-100, 100) + 600) * dir;
      // Clearing solid stops the contact check from killing the player again.
      solid = false;
      flying = true;
      drawOrder = 0;
  }

  /**
   * Deactivates once more than 200 units outside the camera viewport on any side.
   */
  private void checkOutOfBounds() {
    if (boundingBox.x < g.camHandler.getCam().position.x - g.camHandler.getCam().viewportWidth / 2 - 200
    || boundingBox.x > g.camHandler.getCam().position.x + g.camHandler.getCam().viewportWidth / 2 + 200
    || boundingBox.y > g.camHandler.getCam().position.y + g.camHandler.getCam().viewportHeight / 2 + 200
    || boundingBox.y < g.camHandler.getCam().position.y - g.camHandler.getCam().viewportHeight / 2 - 200) {
      active = false;
    }
  }

  /**
   * An invincible player destroys the enemy with dir 1, launching it upward.
   */
  public void checkPlayerHorizontalCollision() {
      if (Intersector.overlaps(boundingBox, g.player.boundingBox) && solid) {
        if (g.player.powerUpInvincibleT > 0) {
          destroyed(1, g.player.skel.getX());
        } else {
          g.player.died(false);
        }
        return;
      }
    }
}
