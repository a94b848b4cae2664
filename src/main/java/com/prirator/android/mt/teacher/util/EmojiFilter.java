/*
 * Strips from a string each UTF-16 char that isEmojiCharacter flags: filterEmoji walks the string
 * one char at a time and copies only the chars the predicate rejects. Because the test works on
 * single chars, a character outside the Basic Multilingual Plane is judged by its two surrogate
 * halves, and both fall above 0xD7FF.
 */
package com.prirator.android.mt.teacher.util;

public class EmojiFilter {
    public static boolean isEmojiCharacter(char codePoint) {
        // Returns true for a char to be dropped. NUL, tab, LF and CR return false. Any other
        // control char below 0x20, each listed symbol range, and anything above 0xD7FF return
        // true, except 0xE000–0xFFFD, which the first negated test turns back to false. For
        // example, 0x2600 gives true, 0xE001 gives false, and a surrogate such as 0xD83D gives
        // true.
        return (codePoint != 0x0)
                && (codePoint != 0x9)
                && (codePoint != 0xA)
                && (codePoint != 0xD)
                && ((codePoint < 0x20) ||
                ((codePoint >= 0xA9) && (codePoint <= 0xA9)) || //版权
                ((codePoint >= 0xAE) && (codePoint <= 0xAE)) || //注册
                ((codePoint >= 0x20E3) && (codePoint <= 0x20E3)) || //键帽
                ((codePoint >= 0x2122) && (codePoint <= 0x2122)) || //商标
                ((codePoint >= 0x2196) && (codePoint <= 0x2199)) || //左上右上左下右下箭头
                ((codePoint >= 0x23E9) && (codePoint <= 0x23EA)) || //快进倒退
                ((codePoint >= 0x25B6) && (codePoint <= 0x25B6)) || //快进播放
                ((codePoint >= 0x25C0) && (codePoint <= 0x25C0)) || //快退播放
                ((codePoint >= 0x2600) && (codePoint <= 0x2601)) || //太阳和云
                ((codePoint >= 0x2614) && (codePoint <= 0x2615)) || //下雨和开水
                ((codePoint >= 0x263A) && (codePoint <= 0x263A)) || //笑脸
                ((codePoint >= 0x2648) && (codePoint <= 0x2653)) || //星座
                ((codePoint >= 0x2660) && (codePoint <= 0x2660)) || //黑桃
                ((codePoint >= 0x2663) && (codePoint <= 0x2663)) || //梅花
                ((codePoint >= 0x2665) && (codePoint <= 0x2666)) || //红心和方块
                ((codePoint >= 0x2668) && (codePoint <= 0x2668)) || //温泉
                ((codePoint >= 0x267F) && (codePoint <= 0x267F)) || //残疾标志
                ((codePoint >= 0x26A0) && (codePoint <= 0x26A1)) || //警告和高压
                ((codePoint >= 0x26BD) && (codePoint <= 0x26BE)) || //足球和棒球
                ((codePoint >= 0x26C4) && (codePoint <= 0x26C4)) || //雪人
                ((codePoint >= 0x26CE) && (codePoint <= 0x26CE)) || //蛇夫座
                ((codePoint >= 0x26EA) && (codePoint <= 0x26EA)) || //教堂
                ((codePoint >= 0x26F2) && (codePoint <= 0x26F3)) || //喷泉和高尔夫
                ((codePoint >= 0x26F5) && (codePoint <= 0x26F5)) || //帆船
                ((codePoint >= 0x26FA) && (codePoint <= 0x26FA)) || //帐篷
                ((codePoint >= 0x26FD) && (codePoint <= 0x26FD)) || //加油泵
                ((codePoint >= 0x2702) && (codePoint <= 0x2702)) || //剪刀
                ((codePoint >= 0x2708) && (codePoint <= 0x2708)) || //飞机
                ((codePoint >= 0x270A) && (codePoint <= 0x270A)) || //手势
                ((codePoint >= 0x2728) && (codePoint <= 0x2728)) || //闪亮
                ((codePoint >= 0x2733) && (codePoint <= 0x2734)) || //星标
                ((codePoint >= 0x274C) && (codePoint <= 0x274C)) || //错误的标记
                ((codePoint >= 0x2753) && (codePoint <= 0x2755)) || //标记
                ((codePoint >= 0x2757) && (codePoint <= 0x2757)) || //标记
                ((codePoint >= 0x2764) && (codePoint <= 0x2764)) || //心脏
                ((codePoint >= 0x27A1) && (codePoint <= 0x27A1)) || //右箭头
                ((codePoint >= 0x27BF) && (codePoint <= 0x27BF)) || //双环
                ((codePoint >= 0x2B05) && (codePoint <= 0x2B07)) || //方向
                ((codePoint >= 0x2B1C) && (codePoint <= 0x2B1C)) || //白色大方块
                ((codePoint >= 0x2B50) && (codePoint <= 0x2B50)) || //明星
                ((codePoint >= 0x2B55) && (codePoint <= 0x2B55)) || //空心圈
                ((codePoint >= 0x303D) && (codePoint <= 0x303D)) || //交替
                ((codePoint >= 0x3297) && (codePoint <= 0x3297)) || //祝贺
                ((codePoint >= 0x3299) && (codePoint <= 0x3299)) || //秘密
                (codePoint > 0xD7FF) || (codePoint == 0x270C)) //胜利手指
                && !((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                && !((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }


    public static String filterEmoji(String source) {

        // Gathers the kept chars in their original order; source must not be null, and an empty
        // source gives an empty string.
        StringBuilder buf = new StringBuilder();

        int len = source.length();

        for(int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if(!isEmojiCharacter(codePoint)) {
                buf.append(codePoint);
            }
        }

        return buf.toString();
    }
}
