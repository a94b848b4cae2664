/*
 * Checks password strength with one regex built from lookahead pieces, and also tests for spaces
 * or CJK ideographs and for a fixed default literal. PASSWORD_PANTER is built when the class
 * loads, from HEAD, the group strings and ALL_CHAR, so those non-final statics must stay declared
 * above it. If they were moved below, they would still be null at that point and would be
 * concatenated as the text "null".
 */
package com.prirator.android.mt.teacher.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordUtils {

    /**特殊符号*/
	public final static  String SYMBOL = "\\\\_)(#.,?!';…~@/\\-:$+=`^*%&\\[\\]<>{|·¥£€}\"";
	public final static  String PASSWORD_FILTER = SYMBOL + "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Each lookahead only asserts that some character of its class appears somewhere in the input.
     * It consumes nothing, so several can be stacked at one position.
     */
    public final static  String SYMBOL_STRING = "(?=.*[" + SYMBOL + "])";
    public final static String Number= "(?=.*[0-9])";
    public final static String UP_STRING = "(?=.*[A-Z])";
    public final static String DOWN_STRING = "(?=.*[a-z])";

    /** 6到20位的允许字符 */
    public final static String ALL_CHAR = "[" + SYMBOL + "A-Za-z0-9]{6,20}$";

    public static String HEAD = "^(";
    public static String N_U = "(" + Number + UP_STRING + ")";
    public static String N_D = "(" + Number + DOWN_STRING + ")";
    public static String N_S = "(" + Number + SYMBOL_STRING + ")";
    public static String N_U_D = "(" + Number + UP_STRING + DOWN_STRING + ")";
    public static String N_U_S = "(" + Number + UP_STRING + SYMBOL_STRING + ")";
    public static String N_U_D_S = "(" + Number + UP_STRING + DOWN_STRING + SYMBOL_STRING + ")";
    public static String N_D_S = "(" + Number + DOWN_STRING + SYMBOL_STRING + ")";
    public static String U_D = "(" + UP_STRING + DOWN_STRING + ")";
    public static String U_S = "(" + UP_STRING + SYMBOL_STRING + ")";
    public static String U_D_S = "(" + UP_STRING + DOWN_STRING + SYMBOL_STRING + ")";
    public static String D_S = "(" + DOWN_STRING + SYMBOL_STRING + ")";
    public static String TAIL = ")";

    /** 至少包含数字、大写字母、小写字母、特殊符号中的两种 */
    public static String PASSWORD_PANTER = HEAD + N_U + "|" + N_D + "|"
            + N_S + "|" + N_U_D + "|" + N_U_S + "|" + N_D_S
            + "|" + N_U_D_S + "|" + U_D + "|" + U_S + "|"
            + U_D_S + "|" + D_S + TAIL
            + ALL_CHAR;

    /**
     * 判断密码是否符合规则
     * */
    public static boolean isPwdConfornRules(String password){
            // The pattern is ^, then one of eleven lookahead combinations, then 6 to 20 allowed
            // characters up to $, so find() must cover the whole input. For example, "abc123"
            // passes through N_D, while "abcdef" fails because it holds only one character class.
            Pattern pattern = Pattern.compile(PASSWORD_PANTER, Pattern.DOTALL);
            Matcher matcher = pattern.matcher(password);
            return matcher.find();
    }

    public static String ZN_CODE = "[\u4e00-\u9fa5]";

    /**
     * 匹配是否包含空格或者中文
     */
    public static boolean isPwdContainsBlankAndZN(String password){
        Pattern p = Pattern.compile(ZN_CODE);
        Matcher m = p.matcher(password);
        // Only the ASCII space counts as blank, so tabs do not. ZN_CODE spans U+4E00 to U+9FA5.
        if(password.contains(" ") || m.find()){
            return true;
        }else{
            return false;
        }
    }

    public static boolean isDefault(String setPassword){
        // The literal is on the left of equals, so a null argument gives false instead of
        // throwing.
        if ("FT0909".equals(setPassword)){
            return true;
        }
        return false;
    }

}
