package com.socket.scsfamily.linksetting;

/**
 * One row of the brand and model lists: the name shown, the pinyin it sorts and indexes under, and
 * its position in the resource array (the code-base row or model position), kept through sorting.
 */
public class AdapterPYinItem {
    private final String mName;
    private final String mPyin;
    private final int mPos;

    public AdapterPYinItem(String name, String pyin, int pos) {
        mName = name;
        mPyin = pyin;
        mPos = pos;
    }

    public String getName() {
        return mName;
    }

    public String getPyin() {
        return mPyin;
    }

    public int getPos() {
        return mPos;
    }

    /**
     * The index letter: the upper-case first letter of the pinyin, '#' when it does not start
     * with a letter A-Z.
     */
    public char getInitial() {
        if (mPyin == null || mPyin.isEmpty()) {
            return '#';
        }
        char c = Character.toUpperCase(mPyin.charAt(0));
        return c >= 'A' && c <= 'Z' ? c : '#';
    }
}
