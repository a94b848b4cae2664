/*
 * Reports a web view result to an event handler: a system notice type, a success flag and an item
 * id, set once in the constructor and exposed through getters.
 */
package com.prirator.android.mt.teacher.event;

import com.prirator.android.mt.teacher.index.Systemnotice.SystemNoticeType;

import java.io.Serializable;

/**
 * @Description: webView页面处理完成
 * 
 */
public class WebViewFinishEvent implements Serializable
{
    /**
     * This value must itself be serializable for the event to serialize.
     */
    private SystemNoticeType type;
    
    private boolean isWebViewSuccess;
    
    private String itemId;
    

    public WebViewFinishEvent(SystemNoticeType type,boolean isWebViewSuccess,String itemId)
    {
        this.type=type;
        this.isWebViewSuccess=isWebViewSuccess;
        this.itemId=itemId;
    }

    
    
    
    public SystemNoticeType getType()
    {
        return type;
    }




    public boolean isWebViewSuccess()
    {
        return isWebViewSuccess;
    }


    public String getItemId()
    {
        return itemId;
    }


   
}
