/* Stand-in for the ad network SDK's error reporter: the report goes to Android's log as JSON. */
package com.revmob.internal;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

final class u {
    static void access$1600(Throwable throwable, String tag, Enum level, String detail, String extra) throws JSONException {
        JSONObject report = new JSONObject();
        report.put("tag", tag);
        report.put("level", String.valueOf(level));
        report.put("detail", detail);
        report.put("extra", extra);
        report.put("error", String.valueOf(throwable));
        Log.e(tag, report.toString());
    }
}
