/*
 * Reports memory sizes in kilobytes: free memory as ActivityManager's availMem divided by 1024,
 * and total memory from the first line of /proc/meminfo.
 */
package com.solvobex.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class MemUtil {

    public static long getFreeMem(Context mContext) {
        /** 获取上下文的活动管理者 */
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        /** 构造内存信息的对象 */
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        /** 获取当期系统可用内存 */
        am.getMemoryInfo(mi);
        /** 获取到当期可用的内存 */
        return mi.availMem / 1024;
    }

    public static long getTotalMem() {
        String path = "/proc/meminfo";
        String content = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(path), 8);
            String line;

            // Only the first line is read; if opening or reading fails, content stays null and the
            // indexOf call below throws NullPointerException.
            if ((line = br.readLine()) != null) {
                content = line;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 因为从 FileReader也知道，要将系统分配的内存首部和尾部 去掉, 这里要做字符串的分割
         */

        int begin = content.indexOf(':');
        int end = content.indexOf('k');
        // For a first line such as "MemTotal:   2048000 kB", the text between the colon and the
        // first 'k' is trimmed and parsed, giving 2048000.
        content = content.substring(begin + 1, end).trim();
        return Integer.parseInt(content);
    }
}
