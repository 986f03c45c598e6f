/*
 * Checks that a string has the shape of an 11-digit mobile number.
 */
package com.zenvavia.aiwriter.user.bitmap;

import android.text.TextUtils;

/**
 * 手机号校验：验证输入的手机号格式是否正确
 */
public class PhoneNumberValidator {

    /**
     * 判断手机号格式是否正确
     * 规则：11位数字，以1开头，第二位为3-9
     */
    public static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // String.matches tests the whole string. "13812345678" passes: it is a 1, then a digit
        // from 3 to 9, then nine more digits. "12812345678" and any string of 10 or 12 digits
        // fail.
        return phone.matches("[1][3456789]\\d{9}");
    }
}
