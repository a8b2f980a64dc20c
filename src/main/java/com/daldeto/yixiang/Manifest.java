/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.daldeto.yixiang;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.daldeto.yixiang.permission.JPUSH_MESSAGE";
    }
}
