package landero.nightmare.boyadventure.utils;

import com.badlogic.gdx.utils.Align;

import landero.nightmare.boyadventure.Main;

/**
 * Text that rises from a point in the level. It stays fully visible for the time given, then
 * fades out in 0.5 s; alpha is 0 once it is done.
 */
public class FloatingText extends BaseClass {
    public float alpha;
    float x, y, stayT;
    String text;

    public FloatingText(Main main, float x, float y, String text, float stayT) {
        super(main);
        this.x = x;
        this.y = y;
        this.text = text;
        this.stayT = stayT;
        alpha = 1;
    }

    public void update(float delta) {
        // Rises 60 units per second the whole time, so a score (0.7 s plus the fade) climbs about
        // 70 units.
        y += 60 * delta;
        stayT -= delta;
        if (stayT < 0) {
            alpha -= 2 * delta;
            if (alpha < 0) alpha = 0;
        }
    }

    /**
     * Drawn inside the game's batch with the camera's projection, centred on x with its top at
     * y.
     */
    public void draw() {
        a.font.getData().setScale(0.45f);
        a.font.setColor(1, 1, 1, alpha);
        a.font.draw(b, text, x - 100, y, 200, Align.center, false);
        // The font is shared, so it is set back to opaque for later callers.
        a.font.setColor(1, 1, 1, 1);
    }
}
