package com.socket.scsfamily.linksetting;

import java.util.Comparator;

/**
 * Orders list rows as the side bar shows them: rows whose pinyin starts with a letter A-Z first,
 * by pinyin ignoring case, then the rest ('#'); equal pinyin keeps resource order.
 */
public class PinyinComparator implements Comparator<AdapterPYinItem> {

    @Override
    public int compare(AdapterPYinItem a, AdapterPYinItem b) {
        boolean aOther = a.getInitial() == '#';
        boolean bOther = b.getInitial() == '#';
        if (aOther != bOther) {
            return aOther ? 1 : -1;
        }
        int c = a.getPyin().compareToIgnoreCase(b.getPyin());
        return c != 0 ? c : Integer.compare(a.getPos(), b.getPos());
    }
}
