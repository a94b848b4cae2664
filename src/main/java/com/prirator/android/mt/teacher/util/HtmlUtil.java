package com.prirator.android.mt.teacher.util;

import android.text.Html;

import java.util.List;

public class HtmlUtil {
    /**
     * 获取html中的文本
     * 
     * @param html
     * @param hasPic
     * @return
     */
    public static String getTxtFromHtml(String html, boolean hasPic) {
        return Html.fromHtml(getTextFromHtml(html, hasPic)).toString();
    }

    /**
     * 获取html字串
     * 
     * @param homeworkHtml
     * @return
     */
    private static String getTextFromHtml(String homeworkHtml, boolean hasPic) {

        // 确定是否需要去掉字串中的图片路径
        if(hasPic) {
            // Removes only the first "<img ... >" tag; the text around it is kept,
            // and no "<img" makes substring throw.
            int indexImg = homeworkHtml.indexOf("<img");
            StringBuilder txt = new StringBuilder();
            // The tag ends at the first ">" after "<img", whether or not it is self-closed.
            txt.append(homeworkHtml.substring(indexImg, homeworkHtml.indexOf(">", indexImg) + 1));
            homeworkHtml = homeworkHtml.replace(txt.toString(), "");
        }

        return homeworkHtml;
    }

    public static String addHyperlink(String str, List<String> urls) {
        // Any existing anchor leaves the string untouched so links are not doubled.
        int indexA = str.indexOf("<a href");
        if(indexA >= 0) {
            return str;
        }

        if(urls == null || urls.size() == 0) {
            return str;
        }

        int lastIndex = 0;
        StringBuilder stringBuilder = new StringBuilder();
        for(int i = 0; i < urls.size(); i++) {
            // URLs must appear in list order; the first one not found after the previous match
            // stops linking the rest.
            int currentIndex = str.indexOf(urls.get(i), lastIndex);
            if(currentIndex < 0) {
                break;
            }

            stringBuilder.append(str.substring(lastIndex, currentIndex));
            stringBuilder.append("<a href=\"");
            stringBuilder.append(urls.get(i));
            stringBuilder.append("\">");
            stringBuilder.append(urls.get(i));
            stringBuilder.append("</a>");

            lastIndex = currentIndex + urls.get(i).length();
        }

        // Appends the untouched tail; when no URL was found at all this appends the whole string.
        if(lastIndex >= 0 && lastIndex < str.length()) {
            stringBuilder.append(str.substring(lastIndex));
        }

        return stringBuilder.toString();
    }
}
