/*
 * Creates the adapter for one context and points its context field at it; rebind swaps in a new
 * context for the rows built afterwards.
 */
package com.rallato.srig.adapter;

import android.content.Context;

public final class ChatDetailAdapter_
    extends ChatDetailAdapter
{

    private Context context_;

    private ChatDetailAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ChatDetailAdapter_ getInstance_(Context context) {
        return new ChatDetailAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
