/*
 * Creates the adapter for one context and points its context field at it; rebind swaps in a new
 * context for the selection rows built afterwards.
 */
package com.rallato.srig.adapter;

import android.content.Context;

public final class ContactSelectAdapter_
    extends ContactSelectAdapter
{

    private Context context_;

    private ContactSelectAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ContactSelectAdapter_ getInstance_(Context context) {
        return new ContactSelectAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
