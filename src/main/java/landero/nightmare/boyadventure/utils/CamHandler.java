package landero.nightmare.boyadventure.utils;

import com.badlogic.gdx.graphics.OrthographicCamera;

/**
 * Moves the shared camera. setValues places it at once; setTarget and update make it follow. The
 * screen limits keep the view inside the map, and the x step of the last update is kept for the
 * parallax background.
 */
public class CamHandler {
    OrthographicCamera cam;
    float targetX, targetY, targetZoom;
    float minX, maxX, minY, maxY;
    float move;

    public CamHandler(OrthographicCamera cam) {
        this.cam = cam;
    }

    public OrthographicCamera getCam() {
        return cam;
    }

    /**
     * Places the camera on (x, y) at the given zoom with no easing, and counts it as no move so
     * the background does not jump.
     */
    public void setValues(float x, float y, float zoom) {
        setTarget(x, y, zoom);
        cam.position.set(x, y, 0);
        cam.zoom = zoom;
        move = 0;
        cam.update();
    }

    public void setTarget(float x, float y, float zoom) {
        targetX = x;
        targetY = y;
        targetZoom = zoom;
    }

    /**
     * The limits are the map's edges in level coordinates. The camera is pulled inside them at
     * once, so a snap made before them is corrected.
     */
    public void setScreenLimits(float minX, float maxX, float minY, float maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        keepInside();
        cam.update();
    }

    /**
     * Called once a frame. Each call covers a tenth of the distance left to the target, so the
     * camera trails a moving target: at 60 fps and a run of 270 units/s it settles about 45 units
     * behind.
     */
    public void update() {
        float oldX = cam.position.x;
        cam.position.x += (targetX - cam.position.x) * 0.1f;
        cam.position.y += (targetY - cam.position.y) * 0.1f;
        cam.zoom += (targetZoom - cam.zoom) * 0.1f;
        keepInside();
        // Measured after the limits, so the background stops when the camera is held at an edge.
        move = cam.position.x - oldX;
        cam.update();
    }

    /**
     * Keeps the view's edges inside the limits: with an 800x480 view at zoom 1 the centre stays
     * 400 from the left and right limits and 240 from the bottom and top.
     */
    void keepInside() {
        float halfWidth = cam.viewportWidth * cam.zoom / 2;
        float halfHeight = cam.viewportHeight * cam.zoom / 2;
        if (cam.position.x < minX + halfWidth) cam.position.x = minX + halfWidth;
        if (cam.position.x > maxX - halfWidth) cam.position.x = maxX - halfWidth;
        if (cam.position.y < minY + halfHeight) cam.position.y = minY + halfHeight;
        if (cam.position.y > maxY - halfHeight) cam.position.y = maxY - halfHeight;
    }

    /**
     * How far the last update moved the camera along x; negative is to the left.
     */
    public float getMove() {
        return move;
    }

    public boolean moveRight() {
        return move > 0;
    }
}
