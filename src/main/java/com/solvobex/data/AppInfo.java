/*
 * Process-wide, lazily created holder for the exchange configuration array, which starts as an
 * empty array rather than null so callers can loop over it before any data is stored.
 */
package com.solvobex.data;

import com.solvobex.net.nano.Killer;

public class AppInfo {
    private static AppInfo _instance = null;
    public Killer.msg_base_exchange[] exchangeConfList;

    public AppInfo() {
        exchangeConfList = new Killer.msg_base_exchange[0];
    }
    /**
     * The second null check inside the class lock stops a thread that waited for the lock from
     * building another instance.
     */
    public static AppInfo getInstance() {
        if (null == _instance) {
            synchronized (AppInfo.class) {
                if (null == _instance) {
                    _instance = new AppInfo();
                }
            }
        }
        return _instance;

    }
}
