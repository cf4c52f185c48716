/*
 * A plain record of one lock opening, with a getter and setter for each of its six fields: the
 * time as a string, the opening method as an int code, the user id and alias, the linked scene id,
 * and whether it is pushed. Values are stored exactly as set.
 */
package com.socket.scsfamily.lock;

/**
 * 开锁记录
 */
public class OpenLockInformation {

    /** 开锁时间 **/
    private String openTime;
    /** 开锁方式 **/
    private int openType;
    /** 用户ID **/
    private int id;
    /** 关联场景 **/
    private int sceneId;
    /** 是否推送 **/
    private boolean push;
    /** 用户别名 **/
    private String userName;

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public boolean isPush() {
        return push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
