/*
 * Holds one boxed Long timestamp behind synchronized accessors. The getter returns null until a
 * value has been set.
 */
package com.daldeto.yixiang.entity;

public class SyncTime
{
    private Long time_long;

    synchronized public Long getTime_long() {
        return time_long;
    }

    synchronized public void setTime_long(long time_long) {
        this.time_long = time_long;
    }
}
