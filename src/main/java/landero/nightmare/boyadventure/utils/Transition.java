package landero.nightmare.boyadventure.utils;

import com.badlogic.gdx.utils.Array;

import landero.nightmare.boyadventure.Main;
import landero.nightmare.boyadventure.interfaces.TransitionListener;

/**
 * A fade to black over the whole 800x480 screen and back, like Main's own. At full black it waits
 * the blackout time, tells every listener which transition it was, then fades back.
 */
public class Transition extends BaseClass {
    Array<TransitionListener> listeners = new Array<TransitionListener>();
    /**
     * Alpha moves 2 per second by default, so each fade takes 0.5 s, and full black lasts 0.1 s.
     */
    float speed = 2, blackoutTime = 0.1f;
    float alpha, tarAlpha, blackTimer;
    int id;

    public Transition(Main main) {
        super(main);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setBlackoutTime(float blackoutTime) {
        this.blackoutTime = blackoutTime;
    }

    public void addListener(TransitionListener listener) {
        listeners.add(listener);
    }

    /**
     * Starting again while a fade runs keeps the current alpha and restarts the wait at black,
     * like Main.chgScreen; the listeners then get only the newest id.
     */
    public void start(int id) {
        this.id = id;
        blackTimer = 0;
        tarAlpha = 1;
    }

    /**
     * True from start until the fade back has fully cleared.
     */
    public boolean started() {
        return tarAlpha > 0 || alpha > 0;
    }

    public void update(float delta) {
        if (alpha < tarAlpha) {
            alpha += speed * delta;
            if (alpha >= tarAlpha) alpha = tarAlpha;
        } else if (alpha > tarAlpha) {
            alpha -= speed * delta;
            if (alpha <= tarAlpha) alpha = tarAlpha;
        }
        // Exact equality works because the fade in is clamped to its target of 1.
        if (alpha == 1) {
            blackTimer += delta;
            if (blackTimer >= blackoutTime) {
                // The fade back is set first, so a listener may start another transition.
                tarAlpha = 0;
                for (TransitionListener listener : listeners) listener.transitionDone(id);
            }
        }
    }

    public void draw() {
        if (alpha <= 0) return;
        // The projection is reset because the screen's drawing may leave the batch with another.
        b.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        b.begin();
        b.setColor(1, 1, 1, alpha);
        b.draw(a.blackR, 0, 0, 800, 480);
        b.setColor(1, 1, 1, 1);
        b.end();
    }
}
