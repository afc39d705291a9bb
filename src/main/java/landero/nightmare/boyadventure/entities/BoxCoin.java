/*
 * Spawns a coin at a point that rises under a constant deceleration and then either fades away or,
 * when built with magnet set, homes in on the player once its upward velocity reaches zero.
 * Collecting a homing coin plays a sound, adds score and bursts five small coin sprites outward
 * that fade together before the object deactivates. The MiniBox inner class reads the outer delta
 * and miniAlpha, so update must run before draw each frame for the burst to move and fade.
 */
package landero.nightmare.boyadventure.entities;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import landero.nightmare.boyadventure.blueprints.DynamicObject;
import landero.nightmare.boyadventure.screens.Game;
import landero.nightmare.boyadventure.screens.Menu;

public class BoxCoin extends DynamicObject {

    /**
     * Upward speed in units per second; it loses 1000 per second (40*25), so from 500 it reaches
     * zero after about half a second, which is when a magnet coin starts homing.
     */
    float velocity = 500;
    /**
     * Homing factor that grows by delta each frame; the step toward the player is 400*speed*delta,
     * so after one second of homing the coin moves about 400 units per second.
     */
    float speed;

    float posX;
    float posY;
    boolean magnet;

    float coinT;
    int coinF;

    float miniT;
    float miniAlpha;
    boolean collected;
    float delta;
    float alpha;

    Array<MiniBox> coinEffect;

    public BoxCoin(Game game, float posX, float posY, boolean magnet) {
        super(game);
        this.posX = posX;
        this.posY = posY;
        drawOrder = -1;
        alpha = 1;
        this.magnet = magnet;
        coinEffect = new Array<MiniBox>();
        miniAlpha = 1;
    }

    @Override
    public void update(float delta) {
        this.delta = delta;
        updateAnimation();
        if(magnet && velocity <= 0){
            speed += delta;
            float rot = MathUtils.atan2((g.player.boundingBox.y+g.player.boundingBox.height/2)-posY,(g.player.boundingBox.x+g.player.boundingBox.width/2)-posX) ;
            posX += MathUtils.cos(rot)*delta*400*speed;
            posY += MathUtils.sin(rot)*delta*400*speed;

            // Collection uses a radius-20 circle against the player box; the collected flag keeps
            // the burst, sound and score from repeating while the coin keeps homing.
            if(Intersector.overlaps(new Circle(posX,posY,20),g.player.boundingBox) && !collected){
                for(int i = 0; i < 5; i++){
                    coinEffect.add(new MiniBox(posX,posY));
                }
                collected = true;
                g.playSound(a.coinS,1);
                // Score grows by 25 per coin upgrade level, e.g. itemUnlock[Menu.COIN] of 2 gives
                // 150.
                g.addScore(posX,posY,100+g.m.menu.itemUnlock[Menu.COIN]*25);

            }

            if(collected){
                miniT += delta;
                // After a 0.3 second delay the burst fades at 3 alpha per second, so it disappears
                // about 0.33 seconds later and the coin deactivates.
                if(miniT > 0.3f){
                    miniAlpha -= delta*3;
                    if(miniAlpha < 0){
                        miniAlpha = 0;
                        coinEffect.clear();
                        active = false;
                    }
                }
            }
            for(MiniBox mb : coinEffect){
                mb.update();
            }
            return;
        }

        posY += velocity*delta;

        velocity -= 40*delta*25;

        // A coin that did not home starts fading once it falls faster than 30 units per second and
        // is gone half a second later at 2 alpha per second.
        if(velocity < -30){
            alpha -= 2*delta;
            if(alpha < 0) {
                alpha = 0;
                active = false;
            }
        }
    }

    void updateAnimation(){
        coinT += delta;
        // Six frames at 0.1 seconds each give a 0.6 second loop over coinR[0..5].
        if(coinT > 0.1f){
            coinT = 0;
            coinF++;
            if(coinF > 5){
                coinF = 0;
            }
        }
    }

    @Override
    public void draw() {
        if(!collected)
        b.draw(a.coinR[coinF],posX-a.getTextureWidth(a.coinR[coinF])/2,posY-a.getTextureHeight(a.coinR[coinF])/2);
        for(MiniBox mb : coinEffect){
            mb.draw();
        }
    }

    @Override
    public void drawDebug() {

    }

    class MiniBox{
        float angle, speed, size;

        float pX,pY;
        MiniBox(float pX, float pY){
            // Each particle gets a random direction in whole degrees from 0 to 360, an integer
            // speed of 100 to 150 and a scale of 0.3 to 0.6.
            angle = MathUtils.random(360);
            speed = MathUtils.random(100,150);
            size = MathUtils.random(0.3f,0.6f);
            this.pX=pX;
            this.pY=pY;
        }

        void update(){
            pX += MathUtils.cosDeg(angle)*speed*delta;
            pY += MathUtils.sinDeg(angle)*speed*delta;
        }

        void draw(){
            // The tint carries the shared fade alpha and is reset to opaque afterwards so later
            // batch draws are unaffected.
            b.setColor(1,1,1,miniAlpha);
                b.draw(a.coinR[0],pX-a.getTextureWidth(a.coinR[0])/2,pY-a.getTextureHeight(a.coinR[0])/2,
                        a.getTextureWidth(a.coinR[0])/2,a.getTextureHeight(a.coinR[0])/2,
                        a.getTextureWidth(a.coinR[0]),a.getTextureHeight(a.coinR[0]),
                        size,size,0);
            b.setColor(1,1,1,1);
        }
    }
}
