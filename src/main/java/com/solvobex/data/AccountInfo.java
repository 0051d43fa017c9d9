/*
 * Holds one account's identity values (uid, sid, token), its server-provided user record, and a
 * list of donate-user records that is refilled by copying from an array.
 */
package com.solvobex.data;

import com.solvobex.net.nano.Killer;

import java.util.ArrayList;

public class AccountInfo {
    //基础
    public String accname;
    public int uid = 133133;
    public int sid = 10086;
    public String token = "";
    //数据
    public Killer.msg_user detailInfo = null;

    public ArrayList<Killer.msg_donate_user> donateUsers;

    public AccountInfo() {
        donateUsers = new ArrayList<>();
    }

    /**
     * Replaces the whole list with the array's elements in array order; an empty array leaves the
     * list empty, and a null array fails when its length is read.
     */
    public void setDonateusersByArr(Killer.msg_donate_user[] donate_users) {
        donateUsers.clear();
        for (int i = 0, size = donate_users.length; i < size; i++) {
            donateUsers.add(donate_users[i]);
        }
    }

}
