/*
 * Flags passwords that equal a fixed literal or are all digits, and masks phone numbers.
 * isUnsafePassword throws on null.
 */
package com.prirator.android.mt.teacher.util;

/**
 * 安全工具类
 */
public class SecurityUtil {

    /**
     * 
     * 方法描述 :判断密码是否不安全
     */
    public static boolean isUnsafePassword(String oldPassword){
        // 初始密码/全数字为不安全密码
        return (oldPassword.equals("FT0909") || oldPassword.matches("[0-9]+"));
    }
    
    
    /**
     * 
     * 方法描述 :隐藏手机号
     */
    public static String hidePhoneNumber(String mobile){
        // Only strings of exactly 11 digits are masked, so 12345678901 becomes 123****8901.
        // Anything else, including null, comes back unchanged.
        if(mobile != null && mobile.matches("[0-9]{11}")){
            StringBuffer sb = new StringBuffer(mobile);
            for (int i = 3; i < 7; i++) {
                sb.setCharAt(i, '*');
            }
            return sb.toString();
        }else{
            return mobile;
        }
    }

}
