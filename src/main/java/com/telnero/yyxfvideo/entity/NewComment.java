/*
 * Wraps a single isNew flag, which only the constructor sets and no getter returns.
 */
package com.telnero.yyxfvideo.entity;

public class NewComment {
    private boolean isNew;

    public NewComment(boolean isNew) {
        this.isNew = isNew;
    }
}
