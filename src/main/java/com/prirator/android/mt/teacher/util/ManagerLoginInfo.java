/*
 * Keeps a list of recent logins in the LOGIN_INFO SharedPreferences file, stored as a JSON array
 * of LoginInfo under one key. Each method reads and parses the stored string, changes the list by
 * userId, then serializes it and commits it back. setLoginInfo appends a user at the end, so index
 * 0 holds the oldest entry, and that entry is evicted through deleteLoginInfo once five or more
 * remain.
 */
package com.prirator.android.mt.teacher.util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prirator.android.mt.teacher.model.LoginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类用于管理登录页面中历史登录信息
 */
public class ManagerLoginInfo {

    private static final String SHARED_NAME = "LOGIN_INFO";
    private static final String SHARED_KEY = "login_info";

    /**
     * Returns null, not an empty list, when nothing has been stored yet.
     */
    public static List<LoginInfo> getLoginInfo(Activity activity){
        List<LoginInfo> list = null;
        SharedPreferences sp = activity.getSharedPreferences(SHARED_NAME, 0);
        String str = sp.getString(SHARED_KEY,null);
        if(str!=null){
            list = JSONArray.parseArray(str,LoginInfo.class);
        }
        return list;
    }
    public static void setLoginInfo(Activity activity,String userName,String userId){
        SharedPreferences sp = activity.getSharedPreferences(SHARED_NAME, 0);
        String str = sp.getString(SHARED_KEY,null);
        List<LoginInfo> list = null;
        if(str==null){
            list = new ArrayList<LoginInfo>();
        }else{
            // Removing any existing entry for this userId lets the re-added one land last.
            list = JSONArray.parseArray(str,LoginInfo.class);
            for(int i=0;i<list.size();i++){
                LoginInfo loginInfo = list.get(i) ;
                if(loginInfo.getUserId().equals(userId)){
                    list.remove(i);
                }
            }
            // Example: five stored users plus a new userId: index 0 is deleted and committed,
            // leaving four, then the new user is appended, making five.
            if(list.size()>=5){
                list = deleteLoginInfo(activity,list.get(0).getUserId());
            }
        }
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setUserName(userName);
        loginInfo.setUserId(userId);
        list.add(loginInfo);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SHARED_KEY, JSONObject.toJSONString(list));
        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    public static List<LoginInfo> deleteLoginInfo(Activity activity,String userId){
        SharedPreferences sp = activity.getSharedPreferences(SHARED_NAME, 0);
        String str = sp.getString(SHARED_KEY,null);
        List<LoginInfo> list = JSONArray.parseArray(str,LoginInfo.class);;
        for(int i=0;i<list.size();i++){
            LoginInfo loginInfo = list.get(i) ;
            if(loginInfo.getUserId().equals(userId)){
                list.remove(i);
            }
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SHARED_KEY, JSONObject.toJSONString(list));
        editor.commit();
        return list;
    }

    /**
     * An entry matching newUserId is replaced by a fresh LoginInfo carrying userName and appended
     * at the end; nothing is added when none match.
     */
    public static void updateLoginInfo(Activity activity,String userName,String newUserId){
        SharedPreferences sp = activity.getSharedPreferences(SHARED_NAME, 0);
        String str = sp.getString(SHARED_KEY,null);
        List<LoginInfo> list = JSONArray.parseArray(str,LoginInfo.class);;
        for(int i=0;i<list.size();i++){
            LoginInfo loginInfo = list.get(i) ;
            if(loginInfo.getUserId().equals(newUserId)){
                list.remove(i);
                LoginInfo newLoginInfo  = new LoginInfo();
                newLoginInfo.setUserId(newUserId);
                newLoginInfo.setUserName(userName);
                list.add(newLoginInfo);
            }
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SHARED_KEY, JSONObject.toJSONString(list));
        editor.commit();
    }

}
