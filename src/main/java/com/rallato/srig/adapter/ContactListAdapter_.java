/*
 * Creates the adapter for one context and points its context field at it; rebind swaps in a new
 * context for the rows and headers built afterwards.
 */
package com.rallato.srig.adapter;

import android.content.Context;

public final class ContactListAdapter_
    extends ContactListAdapter
{

    private Context context_;

    private ContactListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ContactListAdapter_ getInstance_(Context context) {
        return new ContactListAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
