/*
 * One settings row with public display fields and an int type that only the constructor sets and
 * only getType reads.
 */
package com.rallato.srig.model;

public class Setting {

    public class Type {
        public static final int TEXT = 0;
        public static final int IMAGE = 1;
        /**
         * EMPTY uses -1, apart from the 0 of TEXT and the 1 of IMAGE.
         */
        public static final int EMPTY = -1;
    }

    private int type;
    public boolean canSet;

    public String name;
    public String value;
    public int icon;
    public int index;

    public Setting(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
