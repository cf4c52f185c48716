package com.socket.scsfamily.linksetting;

import et.song.jni.ir.ETIR;
import et.song.remote.face.IR;

import java.util.ArrayList;
import java.util.List;

/**
 * A device taken from the infrared code base: the codes of its keys for one code group
 * (brand row, group index), looked up through et.song.
 */
public abstract class ETDevice {
    private int mType;
    private int mRes;
    private final List<ETKey> mKeyList = new ArrayList<ETKey>();

    /**
     * Looks up every key of {@code keys} in group {@code index} of brand row {@code row}, in that
     * order, on one remote of {@code type} (so a remote with state, like the air one, sees the
     * keys in turn).
     */
    protected ETDevice(int type, int row, int index, int[] keys) {
        mType = type;
        IR ir = ETIR.Builder(type);
        try {
            for (int key : keys) {
                mKeyList.add(new ETKey(ir.Search(row, index, key)));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("no codes for row " + row + ", group " + index, e);
        }
    }

    /**
     * The code group of a model: the model position is used as the brand row, and the group is
     * that position modulo the row's group count.
     */
    protected static int[] modelGroup(int type, int modelPos) {
        try {
            return new int[]{modelPos, modelPos % ETIR.Builder(type).GetBrandCount(modelPos)};
        } catch (Exception e) {
            throw new IllegalArgumentException("no model at position " + modelPos, e);
        }
    }

    public void SetType(int type) {
        mType = type;
    }

    public void SetRes(int res) {
        mRes = res;
    }

    public List<ETKey> getKeyList() {
        return mKeyList;
    }
}
