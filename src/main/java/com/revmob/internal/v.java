/*
 * A thread that keeps a throwable, a tag, a level, and detail and extra strings, and on run hands
 * all five to a static method of u, printing the stack trace of any JSONException.
 */
package com.revmob.internal;

import org.json.JSONException;

final class v extends Thread {

    private Throwable throwable;
    private String tag;
    private Enum level;
    private String detail;
    private String extra;

    v(Throwable throwable, String tag, Enum level, String detail, String extra) {
        this.throwable = throwable;
        this.tag = tag;
        this.level = level;
        this.detail = detail;
        this.extra = extra;
    }

    @Override
    public final void run() {
        try {
            u.access$1600(this.throwable, this.tag, this.level, this.detail, this.extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
