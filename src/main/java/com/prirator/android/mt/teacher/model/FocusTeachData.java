/*
 * Process-wide singleton that holds an id and an arbitrary object for sharing. Each setter records
 * its own name and parameter type in objMap. removeAllRefData replays those records by reflection,
 * calling every recorded setter with null, and then empties the map. Values written straight to
 * the public fields are not recorded, so removeAllRefData leaves them alone.
 */
package com.prirator.android.mt.teacher.model;

import android.content.Context;

import com.prirator.android.mt.teacher.MTApplication;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Description：data模型
 */

public class FocusTeachData implements Serializable {

    private static final String TAG = FocusTeachData.class.getSimpleName();

    private static FocusTeachData instance;

    private Map<Object, Object> objMap = new HashMap();

    private Context mContext;

    public String _Id;
    public Object _Obj;


    private FocusTeachData() {
        mContext = MTApplication.getContext();
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized FocusTeachData getInstance() {
        if (instance == null) {
            instance = new FocusTeachData();
        }
        return instance;
    }

    public void initAllData() {

    }

    public Context getContext() {
        if (mContext == null) {
            mContext = MTApplication.getContext();
        }
        return mContext;
    }

    public void set_Id(String _Id) {
        objMap.put("set_Id", String.class);
        this._Id = _Id;
    }

    public void set_Obj(Object _Obj) {
        objMap.put("set_Obj", Object.class);
        this._Obj = _Obj;
    }

    public String get_Id() {
        return _Id;
    }

    public Object get_Obj() {
        return _Obj;
    }


    public void clearAllData() {

    }

    /* 通过记录的setter把引用置空，再清空objMap*/
    public void removeAllRefData() {
        Set set = objMap.entrySet();
        // The reflective setter calls re-put keys already in objMap, which replaces values without
        // a structural change, so this iteration does not fail; the map is cleared only after the
        // loop.
        for (Iterator it = set.iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            String method = (String) entry.getKey();
            Class clz = (Class) entry.getValue();
            try {
                Method met = getClass().getMethod(method, clz);
                met.invoke(instance, new Object[]{null});
            } catch (Exception e) {
                // A failing setter is only printed, and the loop goes on with the rest.
                e.printStackTrace();
            }
        }
        objMap.clear();
    }

}
