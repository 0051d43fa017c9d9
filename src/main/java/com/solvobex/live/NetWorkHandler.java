/*
 * Lazily created singleton that grades network quality into a level from 0 to 3. It reads
 * packet-loss and ping figures kept in AppGlobal, and other code writes them there, such as the
 * media handler's downlink loss. When the metrics are good, the level comes from 4G signal
 * strength or WiFi RSSI. It also dispatches NET_BAD separately when the configurable thresholds
 * are crossed.
 */
package com.solvobex.live;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.NetUtil;
import com.solvobex.utils.UIUtil;

public class NetWorkHandler {

    private TelephonyManager tel;
    private static NetWorkHandler _instance;

    private NetWorkHandler() {
    }

    /**
     * The instance is created on the first call, inside a lock on the class.
     */
    public static NetWorkHandler getInstance() {
        if (_instance == null) {
            synchronized (NetWorkHandler.class) {
                if (_instance == null) {
                    _instance = new NetWorkHandler();
                }
            }
        }
        return _instance;
    }

    public void log() {
        String msg = "";
        msg += "视频下行丢包率:" + AppGlobal.videoDownlinkPlr +  ", ";

        msg += "服务器ping值:" + AppGlobal.pingRecvMS;
        UIUtil.addDebugInfo(msg);
    }

    /**
     *  获取网络状态等级，0 表示无网络或未知，1-3 越大越好
     * @param context  上下文
     * @return  状态
     */
    public int getKillerNetWorkStatLvl(Context context) {
        int netDownLoadPlr = AppGlobal.netDownLoadPlr;
        int netServerPing = AppGlobal.netServerPing;
        int lvl = 0;
        // With no network available, the method returns 0 without logging or dispatching.
        if (NetUtil.isNetworkAvailable(context)) {
            // 服务器ping值或下行视频丢包率超过阈值
            if (AppGlobal.pingRecvMS >= netServerPing || AppGlobal.videoDownlinkPlr * 100 >= netDownLoadPlr) {
                String msg = "网络较差，";
                msg += "下行丢包率:" + AppGlobal.videoDownlinkPlr +  ", ";
                msg += "服务器ping值:" + AppGlobal.pingRecvMS;
                UIUtil.addDebugInfo(msg);

                EventMgr.dispatch(EventMsg.NET_BAD);
            }
            // Fixed cutoffs apply here: loss of at least 0.15 or ping of at least 500 gives 1. For
            // example, ping 250 with loss 0.05 falls through to the next branch and gives 2.
            if (AppGlobal.videoDownlinkPlr >= 0.15 || AppGlobal.pingRecvMS >= 500) {
                log();
                lvl = 1;
            } else if (AppGlobal.videoDownlinkPlr > 0.08 || AppGlobal.pingRecvMS >= 200) {
                log();
                lvl = 2;
            } else {
                // Signal strength decides only when both metrics are good. A network type other
                // than "4G" or "WiFi" gives 0.
                String netType = NetUtil.getCurrentNetworkType(context);
                if (netType.equals("4G")) {
                    int speed = AppGlobal.telephonySignal;
                    // Signal 99 gives 0. Otherwise -65 and above gives 3, -89 to -66 gives 2, and
                    // -90 or below gives 1.
                    if (speed == 99) {
                        lvl = 0;
                    } else if (speed >= -65) {
                        lvl = 3;
                    } else if (speed > -90) {
                        lvl = 2;
                    } else {
                        lvl = 1;
                    }
                } else if (netType.equals("WiFi")){
                    // The WifiManager comes from the current activity; the same dBm cutoffs apply,
                    // without the 99 case.
                    WifiManager wifiService = (WifiManager) AppGlobal.appCurActivity.getSystemService("wifi");
                    WifiInfo wifiInfo = wifiService.getConnectionInfo();
                    int speed = wifiInfo.getRssi();
                    if (speed >= -65) {
                        lvl = 3;
                    } else if (speed > -90) {
                        lvl = 2;
                    } else {
                        lvl = 1;
                    }
                } else{
                    lvl = 0;
                }
            }
        }
        return lvl;
    }
}
