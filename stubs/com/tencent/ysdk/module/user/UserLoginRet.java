// Stand-in for YSDK: a login's result (flag 0 logged in) and its platform.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int flag;
    public int platform;
}
