package com.arcsoft.closeli.utils;

import android.content.Context;

/**
 * The rules for account passwords: 6 to 32 characters, printable ASCII without spaces, at least
 * one letter and one digit. It also remembers when this user changed the password, so that the
 * login screen does not report that change as made elsewhere.
 */
public class PasswordPolicy {
    private static final int MIN_LENGTH = 6;
    private static final int MAX_LENGTH = 32;
    private static final String KEY_CHANGED_BY_SELF = "com.closeli.cotcloud.aws.passwordchangebyself";

    public static int getMinLength() {
        return MIN_LENGTH;
    }

    public static int getMaxLength() {
        return MAX_LENGTH;
    }

    /** At least one letter and one digit. */
    public static boolean isComplex(String password) {
        boolean letter = false;
        boolean digit = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (Character.isLetter(c)) {
                letter = true;
            } else if (Character.isDigit(c)) {
                digit = true;
            }
        }
        return letter && digit;
    }

    /** True when any character needs more than one byte in UTF-8. */
    public static boolean containsMultiByte(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 0x7F) {
                return true;
            }
        }
        return false;
    }

    /** Printable ASCII other than the space. */
    public static boolean isValidChar(char c) {
        return c > 0x20 && c < 0x7F;
    }

    public static boolean isChinese(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /** The user changed the password in this app; the logout that follows is expected. */
    public static void onPasswordChanged(Context context) {
        PreferenceStore.getInstance(context.getApplicationContext(), "GeneralInfo")
                .putBoolean(KEY_CHANGED_BY_SELF, true).commit();
    }

    /** Another account logs in: a change mark left by the previous one no longer applies. */
    public static void reset(Context context) {
        PreferenceStore.getInstance(context.getApplicationContext(), "GeneralInfo")
                .remove(KEY_CHANGED_BY_SELF).commit();
    }
}
