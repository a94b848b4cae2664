/*
 * Reads and writes string values keyed by a unique id plus a key, forwarding each call to the
 * key-value service from DBHelper through one shared instance.
 */
package com.prirator.android.mt.teacher.db.operation;

import com.prirator.android.mt.teacher.db.DBHelper;
import com.prirator.android.mt.teacher.index.IKeyValueOperation;

public class KeyValueInfoOperation implements IKeyValueOperation
{
    
    
    public static final KeyValueInfoOperation proxy = new KeyValueInfoOperation();
    
    
    public static KeyValueInfoOperation getInstance()
    {
        return proxy;
    }
    
    private KeyValueInfoOperation()
    {
        
    }
    @Override
    public void put(String uniqueId, String key, String value)
    {
        DBHelper.getKeyValueInfoService().put(
                uniqueId,
                key,
                value);
    }

    @Override
    public String get(String uniqueId, String key)
    {
        // Returns whatever the service yields for the pair, with no default applied here.
        return DBHelper.getKeyValueInfoService().get(
                uniqueId,
                key);
    }
}
