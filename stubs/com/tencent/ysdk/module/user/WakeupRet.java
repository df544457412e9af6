// Stand-in for YSDK: the result of the game being woken by another app.
package com.tencent.ysdk.module.user;

public class WakeupRet {
    public int flag;
}
