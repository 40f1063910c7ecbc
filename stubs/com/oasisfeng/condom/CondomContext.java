package com.oasisfeng.condom;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Stand-in for Condom's CondomContext (not served): the context the push SDKs are handed, here a
 * plain wrapper of the app's context under a tag.
 */
public class CondomContext extends ContextWrapper {

    private final String tag;

    private CondomContext(Context base, String tag) {
        super(base);
        this.tag = tag;
    }

    public static CondomContext wrap(Context base, String tag) {
        return new CondomContext(base, tag);
    }

    @Override
    public String toString() {
        return "CondomContext[" + tag + "]";
    }
}
