/* Stand-in for the device's GL binding under Robolectric: android-all's needs native code, this one does nothing. */
package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

public class GLImpl implements GL {
}
