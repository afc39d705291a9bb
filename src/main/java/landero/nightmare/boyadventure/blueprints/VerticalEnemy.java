/*
 * Enemy that bounces up from a floor at startPoint on y and kills the player on contact unless the
 * player is invincible, which instead knocks it off tumbling. update only steps that flight;
 * moveGravity and checkPlayerCollision are protected and run only when called from outside this
 * class.
 */
package landero.nightmare.boyadventure.blueprints;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import landero.nightmare.boyadventure.screens.Game;
import landero.nightmare.boyadventure.values.Physics;

public class VerticalEnemy extends DynamicObject {
  public Rectangle boundingBox;
  public boolean moveUp, shell;
  public float delta, velocityY, rotation;
  public int actualSpeed;
  String type;
  public float rotationSpd, flightVelX, flightVelY;
  public float speed, startPoint, endPoint;
  public boolean affectedByGravity;
  public boolean collidable;
  public float jumpSpeed;
  public boolean flying;
  public float frameT; public int frame;
  
  public VerticalEnemy(Game game, MapObject object) {
    super(game);
    boundingBox = new Rectangle();
    collidable = true;
  }

  /**
   * Velocity drops 120 per second and the box moves four times the velocity; landing resets
   * velocity to jumpSpeed, so with jumpSpeed 60 it peaks after 0.5 s about 60 units up and keeps
   * bouncing.
   */
  protected void moveGravity() {
    velocityY -= delta * 4 * 30;
    boundingBox.y += velocityY * delta * 4;
    if (boundingBox.y <= startPoint) {
      boundingBox.y = startPoint;
      velocityY = jumpSpeed;
    }
  }

  @Override
  public void update(float delta) {
    this.delta = delta;
    if (flying) {
      updateFlight();
      checkOutOfBounds();
    }
  }

  @Override
  public void draw() {

  }

  @Override
  public void drawDebug() {

  }

  void updateFlight() {
    flightVelY -= delta * 60 * Physics.OBJ_GRAVITY;
    boundingBox.x += delta * flightVelX;
    boundingBox.y += delta * flightVelY;
    rotation += delta * rotationSpd;
  }

  /**
   * Same launch as the horizontal enemy: vertical 600–800 times dir, horizontal 800–1000 away from
   * originX, spin 500–700.
   */
  public void destroyed(float dir, float originX) {
    flightVelY = (MathUtils.random(200) + 600) * dir;
      flightVelX = MathUtils.random(200) + 800;
      flightVelX *= boundingBox.x + boundingBox.width / 2 > originX ? dir : -dir;
      drawOrder = 0;
      rotationSpd = (MathUtils.random(-100, 100) + 600) * dir;
      // Once flying, update runs only the flight and the out-of-view check.
      flying = true;
  }

  private void checkOutOfBounds() {
    if (boundingBox.x < g.camHandler.getCam().position.x - g.camHandler.getCam().viewportWidth / 2 - 200
    || boundingBox.x > g.camHandler.getCam().position.x + g.camHandler.getCam().viewportWidth / 2 + 200
    || boundingBox.y > g.camHandler.getCam().position.y + g.camHandler.getCam().viewportHeight / 2 + 200
    || boundingBox.y < g.camHandler.getCam().position.y - g.camHandler.getCam().viewportHeight / 2 - 200) {
      active = false;
    }
  }

  /**
   * An invincible player destroys the enemy with dir 1, launching it upward; otherwise the player
   * dies.
   */
  protected void checkPlayerCollision() {
    if (Intersector.overlaps(boundingBox, g.player.boundingBox)){
      if (g.player.powerUpInvincibleT > 0) {
        destroyed(1, g.player.skel.getX());
      } else {
        g.player.died(false);
      }
    }
  }
}
