/*
 * Generated subclass whose factory builds a new listener on each call, and that also replaces the
 * parent's static instance. rebind changes only its own context copy, not the parent's.
 */
package com.rallato.srig.rongim;

import android.content.Context;

public final class MyReceiveMessageListener_
    extends MyReceiveMessageListener
{

    private Context context_;

    private MyReceiveMessageListener_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static MyReceiveMessageListener_ getInstance_(Context context) {
        return new MyReceiveMessageListener_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
