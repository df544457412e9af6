// Stand-in for YSDK: told the result of a purchase.
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
