// Stand-in for the BeeCloud payment SDK (not served by any registry): the asynchronous callback.
package cn.beecloud.async;

public interface BCCallback {
    void done(BCResult result);
}
