/*
 * Pooled message objects sent on EventManager's bus: obtain takes one from a synchronized pool of
 * up to 30 or creates one, and release wipes the fields and hands it back. newAction gives out new
 * action ids from a static counter.
 */
package com.obdedex.com.myevents.mgr;

import android.support.v4.util.Pools;

public class MsgInfo {
    static Pools.Pool<MsgInfo> sPool = new Pools.SynchronizedPool<>(30) ;
    private static int sIT = 10;

    /**
     * 取消编辑
     */
    public final static int ACTION_CANCEL = 0;
    /**
     * 正在编辑 DayEvent，需要刷新UI
     */
    public final static int ACTION_EDIT = 1;
    public final static int ACTION_EDIT2 = 2;
    /**
     * 编辑完成
     */
    public final static int ACTION_UPDATE = 5;
    /**
     * 删除完成
     */
    public final static int ACTION_DELETE = 8;
    /**
     * 查看日记详情
     */
    public final static int ACTION_VIEW = 10;

    public final static int ACTION_VIEW_MORE = 11;
    //FLAG
    public final static int FLAG_FAILED = 0;

    public final static int FLAG_SUCCESS = 1;

    public final static int FLAG_NEW = 2;

    public int action;
    public Object data;
    public DayEvent.Type type;

    public int flag;
    public long eventTime;

    public static MsgInfo obtain(){
        MsgInfo res = sPool.acquire();
        if(res == null){
            res = new MsgInfo();
        }else{
            // A reused instance is reset to ACTION_CANCEL, no data and type EMPTY, while a new one
            // keeps Java defaults, so its type is null.
            res.action = ACTION_CANCEL;
            res.data = null;
            res.type = DayEvent.Type.EMPTY;
        }
        return res;
    }

    public static MsgInfo obtain(int action){
        MsgInfo res = obtain();
        res.action = action;
        return res;
    }

    public static int newAction() {
        // Returns, then increments: the first call gives 10, the next 11.
        return sIT ++;
    }

    private MsgInfo(){}

    public void release(){
        action = 0;
        data = null;
        type = null;
        flag = 0;
        eventTime = 0;
        // The pool throws if this instance is already pooled and the catch swallows it; a full
        // pool simply drops the object.
        try{
            sPool.release(this);
        }catch (Exception e){
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("action=").append(action);
        builder.append(",data=").append(data);
        builder.append(",flag=").append(flag);
        builder.append(",eventTime=").append(eventTime);
        return builder.toString();
    }
}
