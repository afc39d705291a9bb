package landero.nightmare.boyadventure.utils;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Lets the tween engine drive a Tweenable's X. Every tween type means X; the callers use type 0.
 */
public class TweenableAccessor implements TweenAccessor<Tweenable> {

    @Override
    public int getValues(Tweenable target, int tweenType, float[] returnValues) {
        returnValues[0] = target.getX();
        // One value is tweened.
        return 1;
    }

    @Override
    public void setValues(Tweenable target, int tweenType, float[] newValues) {
        target.setX(newValues[0]);
    }
}
