package com.socket.scsfamily.linksetting;

import android.content.Context;

import java.util.ArrayList;

/** Model list (ModelMoreActivity): rows as in the brand list. */
public class AdapterBrandList2 extends AdapterBrandList {

    public AdapterBrandList2(Context context, ArrayList<AdapterPYinItem> items) {
        super(context, items);
    }
}
