package landero.nightmare.boyadventure.utils;

/**
 * A single value for the tween engine to drive. TweenableAccessor reads and writes it as X.
 */
public class Tweenable {
    private float x;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }
}
