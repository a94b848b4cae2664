/*
 * Checks PasswordUtils and SecurityUtil with fixed strings, placing cases on either side of each
 * rule.
 */
package com.prirator.android.mt.teacher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The password rules that setting a new password rests on. */
public class PasswordRulesTest {

    @Test
    public void newPasswordNeedsTwoKindsOfCharactersAndSixToTwentyOfThem() {
        // Six characters mixing letters and digits: the shortest length the rule accepts.
        assertTrue(PasswordUtils.isPwdConfornRules("abc123"));
        assertTrue(PasswordUtils.isPwdConfornRules("Abc#efgh"));
        assertFalse("one kind only", PasswordUtils.isPwdConfornRules("abcdefgh"));
        // Four characters, below the minimum of six.
        assertFalse("too short", PasswordUtils.isPwdConfornRules("ab12"));
        // 22 characters (3 letters, then 10 digits, then 9), above the maximum of twenty.
        assertFalse("too long", PasswordUtils.isPwdConfornRules("abc1234567890123456789"));
    }

    @Test
    public void blanksAndChineseAreRefused() {
        assertTrue(PasswordUtils.isPwdContainsBlankAndZN("abc 123"));
        assertTrue(PasswordUtils.isPwdContainsBlankAndZN("abc密码1"));
        assertFalse(PasswordUtils.isPwdContainsBlankAndZN("abc123"));
    }

    @Test
    public void initialAndAllDigitPasswordsAreUnsafe() {
        assertTrue(SecurityUtil.isUnsafePassword("FT0909"));
        assertTrue(SecurityUtil.isUnsafePassword("123456"));
        assertFalse(SecurityUtil.isUnsafePassword("abc123"));
        // An 11-digit number keeps its first three and last four digits and masks the middle four.
        assertEquals("138****5678", SecurityUtil.hidePhoneNumber("13812345678"));
        // A 10-digit number comes back unchanged.
        assertEquals("1381234567", SecurityUtil.hidePhoneNumber("1381234567"));
    }
}
