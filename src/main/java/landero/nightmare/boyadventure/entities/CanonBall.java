/*
 * Moves a projectile in a straight line along angle at a fixed speed, kills the player on contact
 * and fades out after 400 units of travel. If the player is invincible on contact, destroyed
 * switches it to flying: it is knocked away with a random velocity and spins at rotationSpd, with
 * no further collision. In every state it deactivates as soon as it leaves the camera view widened
 * by one bullet texture.
 */
package landero.nightmare.boyadventure.entities;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;

import landero.nightmare.boyadventure.blueprints.DynamicObject;
import landero.nightmare.boyadventure.screens.Game;

public class CanonBall extends DynamicObject {
	static final int RIGHT = 0, UP = 1, LEFT = 2;
	int direction;
	float speed;

	float rotation, rotationSpd;
	float delta;

	Circle boundingCircle = new Circle();

	float flightVelX, flightVelY;

	float angle;

	float alpha;
	float origX, origY;

	boolean flying, fadeOut;
	int color;


	public CanonBall(Game game, float posX, float posY, float speed, float rotation, float rotationSpd,float angle,int color) {
		super(game);
		this.speed = speed;
		this.rotation = rotation;
		this.rotationSpd = rotationSpd;
		this.angle = angle;
		this.color = color;

		alpha = 1;

		// The start point is pushed 20 units along the firing angle, and origX/origY stay fixed as
		// the reference for the 400-unit travel limit.
		origX = posX+MathUtils.cosDeg(angle)*20;
		origY = posY+MathUtils.sinDeg(angle)*20;

		// The hit radius is a sixth of the bullet texture width.
		boundingCircle.set(origX,origY,a.getTextureWidth(a.bullet)/6);

	}

	@Override
	public void update(float delta) {
		this.delta = delta;

		if(flying){
			// While flying, angle turns at rotationSpd degrees per second; updateFlight ignores
			// angle, so this only changes the drawn rotation.
			this.angle += rotationSpd*delta;
		}

		checkOutOfBounds();

		if(flying){
			updateFlight();
			return;
		}


		move();

		checkPlayerCollision();

		checkDistanceTraveled();
		updateAlpha();
	}

	void updateFlight() {
		boundingCircle.x += delta * flightVelX;
		boundingCircle.y += delta * flightVelY;
	}

	private void updateAlpha() {
		if (fadeOut) {
			// The fade lasts 0.2 seconds at 5 alpha per second.
			alpha -= delta * 5;
			if (alpha < 0) {
				alpha = 0;
				active = false;
			}
		}
	}

	private void checkDistanceTraveled() {
		if (distance(boundingCircle.x, boundingCircle.y, origX, origY) > 400) {
			fadeOut = true;
		}
	}

	float distance(float x1, float y1, float x2, float y2) {
		float dx = x1 - x2;
		float dy = y1 - y2;

		return (float) Math.sqrt(dx*dx+dy*dy);
	}

	private void checkOutOfBounds() {
		float x = g.camHandler.getCam().position.x;
		float y = g.camHandler.getCam().position.y;
		float vx = g.camHandler.getCam().viewportWidth;
		float vy = g.camHandler.getCam().viewportHeight;
		float w = a.getTextureWidth(a.bullet);
		float h = a.getTextureHeight(a.bullet);

		if (boundingCircle.x < x - vx / 2 - w || boundingCircle.x > x + vx / 2 + w
				|| boundingCircle.y > y + vy / 2 + h || boundingCircle.y < y - vy / 2 - h) {
			active = false;


		}
	}

	void move(){
		boundingCircle.x += MathUtils.cosDeg(angle)*speed*delta;
		boundingCircle.y += MathUtils.sinDeg(angle)*speed*delta;
	}

	protected void checkPlayerCollision(){

		// A fading ball no longer hits; against an invincible player it is knocked away from the
		// player's x instead of killing.
		if(!fadeOut && Intersector.overlaps(boundingCircle, g.player.boundingBox)){
			if(g.player.powerUpInvincibleT > 0){
				destroyed(1,g.player.skel.getX());
			}else {
				g.player.died(false);
			}
			return;
		}
	}

	@Override
	public void draw() {
		// The sprite is rotated by angle about its centre, so it faces its travel direction until
		// it starts spinning.
		b.setColor(1, 1, 1, alpha);
		b.draw(a.bullet, boundingCircle.x - a.getTextureWidth(a.bullet) / 2, boundingCircle.y - a.getTextureHeight(a.bullet) / 2
				, a.getTextureWidth(a.bullet) / 2, a.getTextureHeight(a.bullet) / 2
				, a.getTextureWidth(a.bullet), a.getTextureHeight(a.bullet)
				, 1, 1
				, angle);
		b.setColor(1, 1, 1, 1);

	}

	@Override
	public void drawDebug() {
		debug.circle(boundingCircle.x,boundingCircle.y,boundingCircle.radius);
    }

	public void destroyed(float velY, float originX){
		// velY scales both components; e.g. velY 1 with the ball right of originX gives 800..1000
		// horizontally away from originX and 600..800 vertically.
		flightVelY = (MathUtils.random(200)+600)*velY;
		flightVelX = (boundingCircle.x > originX ? 1 : -1)*(MathUtils.random(200)+800)*velY;

		flying = true;
	}
}
