/*
 * Holds one timed registration: target, method name, reflected no-argument method, interval in ms,
 * remaining runs and last run time; clear restores defaults so pooled instances can be reused.
 */
package com.solvobex.utils;

import java.lang.reflect.Method;

class FrameUpdaterInfo {

    public Object funcThis;
    public String funcName;
    public Method func;

    public int runTime = 100;
    public int runNum = FrameUpdater.INFINITY;

    public boolean isInfinity = true;
    public long preRunTime;

    public FrameUpdaterInfo() {}

    public void reset() throws NoSuchMethodException {
        preRunTime = System.currentTimeMillis();
        func = funcThis.getClass().getDeclaredMethod(funcName);
        func.setAccessible(true);
    }

    public void clear() {
        funcThis = null;
        funcName = null;
        func = null;

        isInfinity = true;
        runNum = FrameUpdater.INFINITY;
        runTime = 100;
    }
}
