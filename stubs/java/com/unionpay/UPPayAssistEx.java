// Stand-in for the UnionPay payment plugin helper (not served by any registry): a billing
// component; there is no plugin to install here, so it reports false.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {
    public static boolean installUPPayPlugin(Context context) {
        return false;
    }
}
