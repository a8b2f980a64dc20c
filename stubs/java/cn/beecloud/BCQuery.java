// Stand-in for the BeeCloud payment SDK (not served by any registry), a billing service that is
// not rebuilt: there is no billing server here, so every bill query answers "not found".
package cn.beecloud;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCQueryBillResult;

public class BCQuery {
    private static final BCQuery instance = new BCQuery();

    public static BCQuery getInstance() {
        return instance;
    }

    public void queryBillByIDAsync(final String id, final BCCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.done(BCQueryBillResult.notFound(id));
            }
        }).start();
    }
}
