/*
 * Stores teacher homework records for one user through the homework service from DBHelper, as one
 * shared instance that only forwards calls. Each add stamps the user id onto the record before
 * saving, and the list form repeats that for each element. Removal, the withdraw flag update,
 * lookup by unique id, paged range search and per-user clearing each map to one service call, and
 * the service's result is returned as given.
 */
package com.prirator.android.mt.teacher.db.operation;

import com.prirator.android.mt.teacher.db.DBHelper;
import com.prirator.android.mt.teacher.db.gen.TeacherHomework;
import com.prirator.android.mt.teacher.index.DiskCacheOperation;
import com.prirator.android.mt.teacher.index.Timestamp;

import java.util.List;

public class HomeworkOperation implements DiskCacheOperation<TeacherHomework>
{
    /**
     * The single instance. The private constructor below stops callers from making others, so
     * getInstance and this field give the same object.
     */
    public static final HomeworkOperation proxy = new HomeworkOperation();

    public static HomeworkOperation getInstance()
    {
        return proxy;
    }
    
    private HomeworkOperation()
    {

    }


    @Override
    public void add(String userId, TeacherHomework data)
    {
        
        // Mutates the caller's object so that the stored row carries this user id.
        data.setUserId(userId);
        DBHelper.getHomeworkService().add(
                data);
    }

    @Override
    public void add(String userId, List<TeacherHomework> data)
    {
        for(TeacherHomework notice : data)
        {
            add(
                    userId,
                    notice);
        }
    }

    @Override
    public boolean withdraw(String userId, String uniqueId, boolean markAsRead)
    {
        return DBHelper.getHomeworkService().update(
                uniqueId,
                true);
    }

    @Override
    public boolean delete(String userId, String uniqueId)
    {
        return DBHelper.getHomeworkService().remove(
                uniqueId);
    }

    @Override
    public boolean overDue(String userId, String uniqueId)
    {
        // Returns false without touching storage.
        return false;
    }
    
    @Override
    public TeacherHomework load(String userId, String uniqueId)
    {
        return DBHelper.getHomeworkService().search(
                uniqueId);
    }

    @Override
    public List<TeacherHomework> load(String userId, Timestamp from, Timestamp to, int amount)
    {
        if(from == null)
        {
            from = new Timestamp();
        }
        
        
        if(to == null)
        {
            to = new Timestamp();
        }

        return DBHelper.getHomeworkService().search(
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
        DBHelper.getHomeworkService().clear(
                userId);
    }
}
