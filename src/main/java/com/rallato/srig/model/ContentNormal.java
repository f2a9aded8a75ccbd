/*
 * The Content that createContent returns when Member.isTypeQun(id) is false; it only stores the
 * text.
 */
package com.rallato.srig.model;

public class ContentNormal extends Content {

    public ContentNormal(String s) {
        super(s);
    }

}
