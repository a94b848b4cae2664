/*
 * Carries two receiver lists, one for read and one for not yet read, from the event's sender to
 * its handler.
 */
package com.prirator.android.mt.teacher.event;

import com.prirator.android.mt.teacher.model.NoticeReceiverInfo;

import java.io.Serializable;
import java.util.List;

/**
 * @Description: 修改/新增接受者的东西，然后把数据传递到过去
 * 
 */
@SuppressWarnings("serial")
public class ChangeReceiverEvent implements Serializable
{
    List<NoticeReceiverInfo> hasReadReceivers;
    List<NoticeReceiverInfo> notReadReceivers;

    public ChangeReceiverEvent(List<NoticeReceiverInfo>hasReadReceivers,List<NoticeReceiverInfo>notReadReceivers)
    {
        // Stores the list references as given, without copying, so later changes to the caller's
        // lists show through the getters.
        this.hasReadReceivers=hasReadReceivers;
        this.notReadReceivers=notReadReceivers;
    }

    public List<NoticeReceiverInfo> getHasReadReceivers()
    {
        return hasReadReceivers;
    }

    public List<NoticeReceiverInfo> getNotReadReceivers()
    {
        return notReadReceivers;
    }

    
}
