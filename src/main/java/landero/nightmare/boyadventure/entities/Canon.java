/*
 * Builds an enemy from a map rectangle that animates a Spine skeleton, turns its head, torso and
 * arms toward the player, and periodically fires a CanonBall. Firing runs in stages: after
 * cooldownT runs out, update fills fireballAcc; past 1300 it starts the non-looping aim animation,
 * and that animation's fire event calls shootFireball, which spawns the ball and resets the charge
 * and cooldown. The idle event then returns to the looping idle animation. Difficulty rises with
 * the game level through projectile speed, cooldown length and charge rate.
 */
package landero.nightmare.boyadventure.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;

import landero.nightmare.boyadventure.blueprints.VerticalEnemy;
import landero.nightmare.boyadventure.screens.Game;

public class Canon extends VerticalEnemy {
	static final int RIGHT = 0, UP = 1, LEFT = 2;

	float cooldownT, cooldown;

	Skeleton skel;
	AnimationStateData animData;
	AnimationState state;
	Bone head, handL, handR, torso;

	float WIDTH = 35, HEIGHT = 48;

	float fireballRot, fireballAcc, fireballAngle;

	boolean fireAnimationStarted;
	boolean aim;
	int color;

	boolean right;

	private AnimationState.AnimationStateListener listener = new AnimationState.AnimationStateListener() {

		@Override
		public void start(AnimationState.TrackEntry trackEntry) {

		}

		@Override
		public void interrupt(AnimationState.TrackEntry trackEntry) {

		}

		@Override
		public void event(AnimationState.TrackEntry trackEntry, Event event) {
			// The fire event is ignored when aim was cleared, e.g. by destroyed, so a hit cannon
			// cannot still shoot.
			if(event.getData().getName().equals("fire")){
				if(!aim)
					return;

				shootFireball();
			}

			// Returning to idle also clears aim, which stops the hands following the player until
			// the next charge.
			if(event.getData().getName().equals("idle")){
				state.setAnimation(0,"idle",true);
				aim = false;
			}
		}

		@Override
		public void end(AnimationState.TrackEntry trackEntry) {

		}

		@Override
		public void dispose(AnimationState.TrackEntry trackEntry) {

		}

		@Override
		public void complete(AnimationState.TrackEntry trackEntry) {

		}
	};

	public Canon(Game game, MapObject mapObject) {
		super(game, mapObject);

		Rectangle rect = ((RectangleMapObject) mapObject).getRectangle();
		// The box is centred horizontally on the map tile and sits on the rectangle's bottom edge.
		boundingBox.set(rect.x+game.mapLayer.getTileWidth()/2-WIDTH/2,rect.y,WIDTH,HEIGHT);

		// Projectile speed rises by 3 per level from 220 and caps at 300, first reached at level
		// 27 (301 clamped).
		speed = game.level*3+220;
		if(speed > 300)
			speed = 300;

		fireballAngle = Float.parseFloat(mapObject.getProperties().get("angle", String.class));
		// Both map properties are parsed from strings, so a missing or non-numeric value throws
		// here; the cooldown also gets a random offset of -0.2 to +0.4 seconds.
		cooldown = Float.parseFloat(mapObject.getProperties().get("cooldown", String.class))+ MathUtils.random(-0.2f,0.4f);


		// Each level removes 0.1 seconds, with a floor of 1.2 seconds.
		cooldown -= game.level*0.1f;
		if(cooldown < 1.2f){
			cooldown = 1.2f;
		}

		// The level type picks the skeleton skin by number; any other type keeps the default color
		// 0.
		if(game.levelType == Game.DESERT){
			color = 1;
		}else if(game.levelType == Game.GRASS){
			color = 0;
		}else if(game.levelType == Game.DUNGEON){
			color = 2;
		}else if(game.levelType == Game.ICE){
			color = 3;
		}

		skel = new Skeleton(a.shooterData);
		skel.setSkin(Integer.toString(color));
		skel.setSlotsToSetupPose();
		skel.findBone("root").setScaleX(0.8f);
		skel.findBone("root").setScaleY(0.8f);
		skel.setX(boundingBox.x+WIDTH/2);
		skel.setY(boundingBox.y);
		animData = new AnimationStateData(a.shooterData);
		animData.setMix("aim","idle",0.1f);
		animData.setMix("idle","aim",0.1f);

		state = new AnimationState(animData);
		state.setAnimation(0,"idle",true);
		state.addListener(listener);

		head = skel.findBone("head");
		handL = skel.findBone("handL");
		handR = skel.findBone("handR");
		torso = skel.findBone("torso");
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		this.delta = delta;
		state.update(delta);

		if(!flying) {

			// Signed per-frame step rounded up to whole units, positive when moveUp is set.
			actualSpeed = (moveUp ? 1 : -1) * MathUtils.ceil(speed * delta);


			if (cooldownT > 0)
				cooldownT -= delta;

			float percent;
			float power;
			// Charge grows at 650 per second times a level factor of 1+0.07*level capped at 2.5,
			// so reaching 1300 takes 2 seconds at level 0 and 0.8 seconds from level 22 on.
			if (cooldownT <= 0) {
				percent = 1+g.level*0.07f;
				if(percent > 2.5f)
					percent = 2.5f;
				power = (650 * delta) * percent;
				fireballAcc += power;

			}


			// fireAnimationStarted starts the aim animation once per shot; charging goes on until
			// the fire event, and the final value becomes the ball's spin speed.
			if (fireballAcc > 1300 && !fireAnimationStarted) {
				fireAnimationStarted = true;
				aim = true;
				state.setAnimation(0,"aim",false);
			}


			checkPlayerCollision();


		}


		// Angle in degrees from the cannon toward the player; a value beyond ±90 (player to the
		// left) is mirrored into -90..90 and sets right so draw flips the skeleton, e.g. 120
		// becomes 60 and -150 becomes -30.
		float rot = (float) Math.atan2((g.player.boundingBox.y-boundingBox.y+20),(g.player.boundingBox.x-boundingBox.x+boundingBox.width/2)) * MathUtils.radiansToDegrees;
		if(rot > 90){
			rot = 90-(rot-90);
			right = true;
		}else if(rot < -90){
			rot = -90-(rot+90);
			right = true;
		}else{
			right = false;
		}

		if(aim) {
			// Offsets are added to each bone's current rotation; the hands take the full angle
			// (0.9 for the right hand) and fireballRot keeps it for the ball.
			handL.setRotation(handL.getRotation() + rot);
			handR.setRotation(handR.getRotation() + rot * 0.9f);
			fireballRot = rot;

		}

		// Torso and head follow the player partly even when not aiming.
		torso.setRotation(torso.getRotation()+rot*0.1f);
		head.setRotation(head.getRotation()+rot*0.5f);



		skel.updateWorldTransform();
	}

	void shootFireball() {


		// A ball spawns only if the muzzle point lies within the camera view widened by one bullet
		// texture on each side; otherwise the shot is dropped but charge and cooldown still reset,
		// so an off-screen cannon keeps its rhythm.
		if (!(boundingBox.x + WIDTH/2 < g.camHandler.getCam().position.x - g.camHandler.getCam().viewportWidth / 2 - a.getTextureWidth(a.bullet))
			&& !(boundingBox.x + WIDTH/2 > g.camHandler.getCam().position.x + g.camHandler.getCam().viewportWidth / 2 + a.getTextureWidth(a.bullet))
			&& !(boundingBox.y + 20+a.getTextureHeight(a.bullet)/2 > g.camHandler.getCam().position.y + g.camHandler.getCam().viewportHeight / 2 + a.getTextureHeight(a.bullet))
			&& !(boundingBox.y + 20+a.getTextureHeight(a.bullet)/2 < g.camHandler.getCam().position.y - g.camHandler.getCam().viewportHeight / 2 - a.getTextureHeight(a.bullet))
			) {

			// An angle of -1 means aim at the player: the angle from the player skeleton to the
			// muzzle plus 180 points from the muzzle toward the player.
			if(fireballAngle == -1){
				g.objects.add(new CanonBall(g, boundingBox.x+WIDTH/2, boundingBox.y + 15+a.getTextureHeight(a.bullet) / 2, speed, fireballRot, fireballAcc,(MathUtils.radiansToDegrees* MathUtils.atan2((boundingBox.y + 15+a.getTextureHeight(a.bullet) / 2)-g.player.skel.getY(), (boundingBox.x+WIDTH/2)-g.player.skel.getX()))+180,color));
			}else{
				g.objects.add(new CanonBall(g, boundingBox.x+WIDTH/2, boundingBox.y + 15 + a.getTextureHeight(a.bullet) / 2, speed, fireballRot, fireballAcc, fireballAngle,color));
			}




			g.playSound(a.fireballS, 1);
			fireballAcc = 0;
			cooldownT = cooldown;

			fireAnimationStarted = false;


		} else {
			fireballAcc = 0;
			fireAnimationStarted = false;
			cooldownT = cooldown;



		}
	}



	@Override
	public void destroyed(float velY, float originX){
		super.destroyed(velY,originX);
		g.addScore(boundingBox.x+boundingBox.width/2,boundingBox.y+boundingBox.height/2,50);
		g.playSound(a.enemy_hitS,1);

		// Clearing aim stops a pending fire event from spawning a ball.
		aim = false;


	}

	@Override
	public void draw() {
		skel.setFlipX(right);
		// The root bone is rotated only for positive rotation values.
		if(rotation > 0){
			skel.findBone("root").setRotation(rotation);
		}

		if (cooldownT <= 1 && !flying) {
			if(cooldownT > 0)
				b.setColor(1, 1, 1, 1-cooldownT);

			b.setColor(1,1,1,1);
		}
		// The skeleton is placed at the box's bottom centre each draw, then the animation state is
		// applied before rendering.
		skel.setX(boundingBox.x+WIDTH/2);
		skel.setY(boundingBox.y);
		state.apply(skel);
		g.m.renderer.draw(b, skel);

	}

	@Override
	public void drawDebug(){
		debug.rect(boundingBox.x,boundingBox.y,boundingBox.width,boundingBox.height);
	}
}
