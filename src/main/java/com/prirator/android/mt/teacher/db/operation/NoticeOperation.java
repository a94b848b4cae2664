/*
 * Stores teacher notice records for one user through the notice service from DBHelper, as one
 * shared instance that forwards each call. Each add stamps the user id onto the record first, and
 * the list form adds the elements one by one in order. Withdraw and overDue both go through the
 * service's three-argument update: withdraw passes true in the second slot and overDue passes true
 * in the third, each with null in the other.
 */
package com.prirator.android.mt.teacher.db.operation;

import com.prirator.android.mt.teacher.db.DBHelper;
import com.prirator.android.mt.teacher.db.gen.TeacherNotice;
import com.prirator.android.mt.teacher.index.DiskCacheOperation;
import com.prirator.android.mt.teacher.index.Timestamp;

import java.util.List;

public class NoticeOperation implements DiskCacheOperation<TeacherNotice>
{
    public static final NoticeOperation proxy = new NoticeOperation();

    public static NoticeOperation getInstance()
    {
        return proxy;
    }
    
    private NoticeOperation()
    {

    }


    @Override
    public void add(String userId, TeacherNotice data)
    {
        data.setUserId(userId);
        DBHelper.getNoticeService().add(
                data);
    }

    @Override
    public void add(String userId, List<TeacherNotice> data)
    {
        // A null list throws NullPointerException before any record is saved.
        for(TeacherNotice notice : data)
        {
            add(
                    userId,
                    notice);
        }
    }

    @Override
    public boolean withdraw(String userId, String uniqueId, boolean markAsRead)
    {
        return DBHelper.getNoticeService().update(
                uniqueId,
                true,null);
    }

    @Override
    public boolean delete(String userId, String uniqueId)
    {
        return DBHelper.getNoticeService().remove(
                uniqueId);
    }

    @Override
    public boolean overDue(String userId, String uniqueId)
    {
        return DBHelper.getNoticeService().update(
                uniqueId,
                null,
                true);
    }
    
    @Override
    public TeacherNotice load(String userId, String uniqueId)
    {
        return DBHelper.getNoticeService().search(
                uniqueId);
    }

    @Override
    public List<TeacherNotice> load(String userId, Timestamp from, Timestamp to, int amount)
    {
        // Missing bounds become a default Timestamp, so the search always gets a time and an id
        // for both ends. The two trailing flags are passed unchanged on every call.
        if(from == null)
        {
            from = new Timestamp();
        }
        
        
        if(to == null)
        {
            to = new Timestamp();
        }

        return DBHelper.getNoticeService().search(
                userId,
                from.time,
                from.id,
                to.time,
                to.id,
                amount,
                true,
                false);
    }

    @Override
    public void clear(String userId)
    {
        DBHelper.getNoticeService().clear(
                userId);
    }
}
