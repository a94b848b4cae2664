/*
 * Holds a success flag, a read flag, a position and an ids string, set once in the constructor and
 * exposed only through getters.
 */
package com.prirator.android.mt.teacher.event;

import java.io.Serializable;

/**
 * @Description: 点击更改通知接受者
 * 
 */
@SuppressWarnings("serial")
public class NoticeReceiverEvent implements Serializable
{
    private boolean isSuccess;//通知是否发布成功
    
    private boolean isRead;
    
    /**
     * Kept as passed, with no range or sign check.
     */
    private int position;
    
    private String ids;

    public NoticeReceiverEvent(boolean isSuccess,boolean isRead,int position,String ids)
    {
        this.isSuccess=isSuccess;
        this.isRead=isRead;
        this.position=position;
        this.ids=ids;
    }
    
    public boolean isSuccess()
    {
        return isSuccess;
    }

    public boolean isRead()
    {
        return isRead;
    }

    public int getPosition()
    {
        return position;
    }

    public String getIds()
    {
        return ids;
    }
}
