/*
 * Turns a three-part version into one sortable number: "1.2.3-SNAPSHOT" gives 1×100000000 +
 * 2×10000 + 3 = 100020003; any other part count gives 0.
 */
package com.solvobex.utils;

public class VersionUtil
{
  public static long getVerValue(String verStr)
  {
    String strVer = verStr;

    strVer = strVer.replace("-SNAPSHOT", "");
    strVer = strVer.replace("-snapshot", "");

    String[] tmpList = strVer.split("\\.");

    long verValue = 0;

    if(3 == tmpList.length)
    {
      verValue += Long.parseLong(tmpList[0])*100000000;
      verValue += Long.parseLong(tmpList[1])*10000;
      verValue += Long.parseLong(tmpList[2]);
    }

    return verValue;
  }
}
