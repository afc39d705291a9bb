/*
 * Places a collectable coin at a point as a radius-20 circle; touching the player plays a sound,
 * adds score scaled by the coin upgrade and spawns five fading MiniCoin particles, after which the
 * coin deactivates. While the player's magnet power-up is active and the coin is well inside the
 * camera view, the coin switches to homing and accelerates toward the player. The particles read
 * the outer delta, bounds and miniAlpha, so they share the coin's frame timing and fade.
 */
package landero.nightmare.boyadventure.entities;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import landero.nightmare.boyadventure.blueprints.DynamicObject;
import landero.nightmare.boyadventure.screens.Game;
import landero.nightmare.boyadventure.screens.Menu;

public class Coin extends DynamicObject {

	/**
	 * A frame time of 0.08 seconds gives a 0.48 second loop over six frames.
	 */
	final static protected float COIN_CD = 0.08f;
	float coinT, yAcc, speed, miniAlpha;
	Circle bounds = new Circle();
	float delta;

	Array<MiniCoin> coinEffect;

	int coinF;
	boolean collected;
	float miniT;

	boolean magnet = false;

	public Coin(Game game, float posX, float posY) {
		super(game);
		coinEffect = new Array<MiniCoin>();
		bounds.set(posX,posY,20);
		active = true;
		miniAlpha = 1;
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		updateAnimation();

		// The collected flag stops the burst, sound and score from repeating while the coin still
		// overlaps the player.
		if(Intersector.overlaps(bounds,g.player.boundingBox) && !collected){
			for(int i = 0; i < 5; i++){
				coinEffect.add(new MiniCoin());
			}
			collected = true;
			g.playSound(a.coinS,1);
			// Example: a coinValue of 0.5 at index itemUnlock[Menu.COIN] scores 150.
			g.addScore(bounds.x,bounds.y,100+(int)((g.m.menu.coinValue[g.m.menu.itemUnlock[Menu.COIN]]*100)));
		}


		
		if(collected){
            miniT += delta;
            // The burst holds for 0.3 seconds, then fades over about 0.33 seconds before the coin
            // deactivates.
            if(miniT > 0.3f){
				miniAlpha -= delta*3;
				if(miniAlpha < 0){
					miniAlpha = 0;
					coinEffect.clear();
					active = false;
				}
			}
		}
		for(MiniCoin mc : coinEffect){
			mc.update();
		}
	}

	void updateAnimation(){
		coinT += delta;
		if(coinT > COIN_CD){
			coinT = 0;
			coinF++;
			if(coinF > 5){
				coinF = 0;
			}
		}

		// Magnet latches: once set it stays on even after the power-up ends.
		if(g.player.powerUpMagnetT > 0 && !magnet && !outCam()){
			magnet = true;
		}

		if(magnet){
			speed += delta;
			// Homing aims from a point offset by half the radius toward the player box centre;
			// speed grows by delta, so the step 400*speed*delta gives about 400 units per second
			// after one second of homing.
			float rot = MathUtils.atan2((g.player.boundingBox.y+g.player.boundingBox.height/2)-(bounds.y+bounds.radius/2),(g.player.boundingBox.x+g.player.boundingBox.width/2)-(bounds.x+bounds.radius/2)) ;
			bounds.x += MathUtils.cos(rot)*delta*400*speed;
			bounds.y += MathUtils.sin(rot)*delta*400*speed;
		}
	}

	private boolean outCam() {
        // True when the coin lies outside the view shrunk by 50 units horizontally and 20
        // vertically, so homing starts only for coins clearly on screen.
        return (bounds.x < g.camHandler.getCam().position.x - g.camHandler.getCam().viewportWidth / 2 + 50
                || bounds.x > g.camHandler.getCam().position.x + g.camHandler.getCam().viewportWidth / 2 - 50
                || bounds.y > g.camHandler.getCam().position.y + g.camHandler.getCam().viewportHeight / 2 - 20
                || bounds.y < g.camHandler.getCam().position.y - g.camHandler.getCam().viewportHeight / 2 + 20);
	}

	@Override
	public void draw() {
		if(!collected)
		b.draw(a.coinR[coinF],bounds.x-a.getTextureWidth(a.coinR[coinF])/2,bounds.y-a.getTextureHeight(a.coinR[coinF])/2);
		for(MiniCoin mc : coinEffect){
			mc.draw();
		}
	}

	@Override
	public void drawDebug() {
		debug.circle(bounds.x,bounds.y,bounds.radius);
	}

	class MiniCoin{
		float angle, speed, size;

		float posX,posY;
		MiniCoin(){
			angle = MathUtils.random(360);
			speed = MathUtils.random(100,150);
			size = MathUtils.random(0.3f,0.6f);
			// Particles start where the coin was at collection time and then move on their own.
			posX = bounds.x;
			posY = bounds.y;
		}

		void update(){
			posX += MathUtils.cosDeg(angle)*speed*delta;
			posY += MathUtils.sinDeg(angle)*speed*delta;
		}

		void draw(){
			// All particles share the coin's fade alpha; the tint is reset to opaque afterwards.
			b.setColor(1,1,1,miniAlpha);
				b.draw(a.coinR[0],posX-a.getTextureWidth(a.coinR[0])/2,posY-a.getTextureHeight(a.coinR[0])/2,
						a.getTextureWidth(a.coinR[0])/2,a.getTextureHeight(a.coinR[0])/2,
						a.getTextureWidth(a.coinR[0]),a.getTextureHeight(a.coinR[0]),
						size,size,0);
			b.setColor(1,1,1,1);
		}
	}
}
