/*
 * Keeps the agreement flag in a private preferences file. Each getInstance call wraps a new object
 * around the same named file, so every instance reads and writes the same value. A key that was
 * never written reads as false.
 */
package com.obvotor.protocol;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存用户是否同意用户协议
 */
public class SharedInfoService {

    private static final String KEY_IS_AGREE_PROTOCOL = "is_agree_protocol";

    private final SharedPreferences mPreferences;

    private SharedInfoService(Context context) {
        mPreferences = context.getSharedPreferences("ga_shared_info", Context.MODE_PRIVATE);
    }

    public static SharedInfoService getInstance(Context context) {
        return new SharedInfoService(context);
    }

    public boolean getIsAgreeProtocol() {
        return mPreferences.getBoolean(KEY_IS_AGREE_PROTOCOL, false);
    }

    public void setIsAgreeProtocol(boolean isAgree) {
        mPreferences.edit().putBoolean(KEY_IS_AGREE_PROTOCOL, isAgree).apply();
    }
}
