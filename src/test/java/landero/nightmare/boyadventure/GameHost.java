package landero.nightmare.boyadventure;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the phone's part for AndroidLauncher under Robolectric: starts the activity, plays the GL
 * thread (frames with real time passing), and hands touches and keys to the game's view. Touch
 * coordinates are the game's 800x480 ones, y counted from the bottom; the MotionEvents count y from
 * the top, as a screen does.
 */
public class GameHost {
    static final int WIDTH = 800, HEIGHT = 480;
    /** Just over Main's 1/30 s delta cap, so each frame moves the game by that much. */
    static final long FRAME_MS = 34;

    public final ActivityController<AndroidLauncher> controller;
    public final AndroidLauncher activity;
    public final View view;
    final AndroidGraphics graphics;
    final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString")
                    ? ((Integer) args[0] == GL10.GL_VERSION ? "OpenGL ES 2.0" : "") : null);
    private final Map<Integer, float[]> pointers = new LinkedHashMap<>();
    private long downTime;

    public GameHost() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        controller = Robolectric.buildActivity(AndroidLauncher.class).create().start().resume().visible();
        activity = controller.get();
        view = activity.gameView;
        graphics = (AndroidGraphics) activity.getGraphics();
        try {
            Field field = GLSurfaceView.class.getDeclaredField("mGLThread");
            field.setAccessible(true);
            Object thread = field.get(view);
            Method exit = thread.getClass().getDeclaredMethod("requestExitAndWait");
            exit.setAccessible(true);
            exit.invoke(thread);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        graphics.onSurfaceCreated(gl, null);
        graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
    }

    /** Reads a field that the game keeps to itself, for what a test can't see from outside. */
    public static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Main main() {
        return activity.main;
    }

    /** Starts the activity and draws frames until the menu has faded in from the loading screen. */
    public static GameHost started() {
        GameHost host = new GameHost();
        host.frameUntil(() -> host.main().initializationDone && host.main().transitionAlpha == 0, 3000);
        return host;
    }

    /** Starts the program and opens a level; returns once the fade has cleared. */
    public static GameHost inLevel(int level) {
        return started().play(level);
    }

    /** Opens a level the way Menu.loadLevel does, by way of the menu when a level is open. */
    public GameHost play(int level) {
        Main main = main();
        if (main.screen == Main.GAME) {
            main.chgScreen(Main.MENU);
            frameUntil(() -> main.screen == Main.MENU && main.transitionAlpha == 0, 100);
        }
        main.menu.levelToLoad = level;
        main.chgScreen(Main.GAME);
        frameUntil(() -> main.screen == Main.GAME && main.transitionAlpha == 0, 100);
        return this;
    }

    public void frame() {
        try {
            Thread.sleep(FRAME_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        graphics.onDrawFrame(gl);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) frame();
    }

    public void seconds(float seconds) {
        frames((int) Math.ceil(seconds * 30));
    }

    /** Draws frames until the condition holds; fails after max frames. */
    public void frameUntil(BooleanSupplier condition, int max) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i >= max) throw new AssertionError("condition not reached in " + max + " frames");
            frame();
        }
    }

    /** Puts a finger down (or moves it) at game coordinates. */
    public void press(int id, float x, float y) {
        boolean moved = pointers.containsKey(id);
        pointers.put(id, new float[] {x, HEIGHT - y});
        int index = indexOf(id);
        if (moved) send(MotionEvent.ACTION_MOVE);
        else if (pointers.size() == 1) {
            downTime = SystemClock.uptimeMillis();
            send(MotionEvent.ACTION_DOWN);
        } else send(MotionEvent.ACTION_POINTER_DOWN | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
    }

    public void release(int id) {
        int index = indexOf(id);
        if (index < 0) return;
        send(pointers.size() == 1 ? MotionEvent.ACTION_UP
                : MotionEvent.ACTION_POINTER_UP | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
        pointers.remove(id);
    }

    /** A short tap: down for one frame, then up. */
    public void tap(float x, float y) {
        press(9, x, y);
        frame();
        release(9);
        frame();
    }

    /** A drag of one finger from one point to another over the given frames, then lifted. */
    public void drag(float fromX, float fromY, float toX, float toY, int steps) {
        press(9, fromX, fromY);
        frame();
        for (int i = 1; i <= steps; i++) {
            press(9, fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps);
            frame();
        }
        release(9);
        frame();
    }

    private int indexOf(int id) {
        int index = 0;
        for (int key : pointers.keySet()) {
            if (key == id) return index;
            index++;
        }
        return -1;
    }

    private void send(int action) {
        int count = pointers.size();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        int i = 0;
        for (Map.Entry<Integer, float[]> pointer : pointers.entrySet()) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = pointer.getKey();
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointer.getValue()[0];
            coords[i].y = pointer.getValue()[1];
            coords[i].pressure = 1;
            coords[i].size = 1;
            i++;
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public void keyDown(int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    public void keyUp(int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** A key pressed for one frame, then released. */
    public void key(int keyCode) {
        keyDown(keyCode);
        frame();
        keyUp(keyCode);
        frame();
    }

    public void pause() {
        whileDrawing(controller::pause);
    }

    public void resume() {
        controller.resume();
        frame();
    }

    public void destroy() {
        whileDrawing(() -> controller.pause().stop().destroy());
    }

    /** Pause and destroy wait in AndroidGraphics for a frame, so another thread draws meanwhile. */
    private void whileDrawing(Runnable action) {
        final AtomicBoolean done = new AtomicBoolean();
        Thread drawer = new Thread(() -> {
            while (!done.get()) {
                graphics.onDrawFrame(gl);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        drawer.start();
        try {
            action.run();
        } finally {
            done.set(true);
            try {
                drawer.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
