package com.revmob.internal;

import org.json.JSONException;

final class v extends Thread {

    private Throwable a;
    private String b;
    private Enum c;
    private String d;
    private String e;

    v(Throwable throwable, String tag, Enum level, String detail, String extra) {
        this.a = throwable;
        this.b = tag;
        this.c = level;
        this.d = detail;
        this.e = extra;
    }

    @Override
    public final void run() {
        try {
            // Any JSONException from the call is printed here rather than rethrown, so this thread
            // always ends normally.
            u.access$1600(this.a, this.b, this.c, this.d, this.e);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
