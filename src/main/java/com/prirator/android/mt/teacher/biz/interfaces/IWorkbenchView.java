/*
 * View contract for the workbench. It builds or refreshes pages from a list of keys and a map from
 * each key to its Workbench items. It opens native, HTML or unsupported apps and updates unread
 * badges.
 */
package com.prirator.android.mt.teacher.biz.interfaces;

import com.prirator.android.mt.teacher.db.gen.Workbench;
import com.prirator.android.mt.teacher.model.WorkbenchModule;

import java.util.List;
import java.util.Map;

public interface IWorkbenchView {
    void createOrRefreshOpePage(List<String> ope_list, Map<String, List<Workbench>> workbench);
    void openNativeActivity(WorkbenchModule module, String activityName);
    void openHtmlAppPage (String title, String url);
    void openUnsupportedFunction(String appName);
    void updateMenuUnreadCount(int position, int count);
    void refreshOpeUi();
    void showRightTopScan(boolean isShow);
    void showNullPage();
}
