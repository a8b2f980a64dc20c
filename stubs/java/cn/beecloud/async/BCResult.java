// Stand-in for the BeeCloud payment SDK (not served by any registry): any asynchronous result.
package cn.beecloud.async;

public interface BCResult {
}
