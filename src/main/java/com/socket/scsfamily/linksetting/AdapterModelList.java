package com.socket.scsfamily.linksetting;

import android.content.Context;

import java.util.ArrayList;

/** Model list (ModelMoreActivity): rows as in the brand list. */
public class AdapterModelList extends AdapterBrandList {

    public AdapterModelList(Context context, ArrayList<AdapterPYinItem> items) {
        super(context, items);
    }
}
