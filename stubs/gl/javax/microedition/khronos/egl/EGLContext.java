/* Stand-in for the device's EGL under Robolectric: it stands before android-all's, whose set-up needs native EGL. */
package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    /**
     * Initialises, finds one config for any request and reports no error; everything else does
     * nothing.
     */
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    switch (method.getName()) {
                        case "eglChooseConfig":
                            int[] count = (int[]) args[4];
                            if (count != null) count[0] = 1;
                            EGLConfig[] configs = (EGLConfig[]) args[2];
                            if (configs != null && configs.length > 0) configs[0] = new EGLConfig() {
                            };
                            return true;
                        case "eglGetError":
                            return EGL10.EGL_SUCCESS;
                        default:
                            Class<?> type = method.getReturnType();
                            if (type == boolean.class) return true;
                            if (type == int.class) return 0;
                            return null;
                    }
                }
            });

    /**
     * Android's getEGL returns a working EGL, but this proxy creates nothing. eglChooseConfig
     * reports one empty config, and every other call returns true, 0 or null.
     */
    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
