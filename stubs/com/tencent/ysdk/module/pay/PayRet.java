// Stand-in for YSDK: a purchase's result (ret 0 with payState 0 paid, 1 cancelled, 2 or -1
// failed; otherwise flag says why).
package com.tencent.ysdk.module.pay;

public class PayRet {
    public int ret;
    public int payState;
    public int flag;
}
