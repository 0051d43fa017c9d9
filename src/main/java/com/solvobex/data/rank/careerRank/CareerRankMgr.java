/*
 * Turns a career leaderboard reply into a CareerRankMsg the caller holds. updateCareerMsg accepts
 * a reply only when its code is 0 and its career matches, empties the held users and self entry
 * through clearCareerUsers, then lets setUsers copy page, career, self and each user through
 * setUser. Beyond the shared instance from getInstance the class keeps no data.
 */
package com.solvobex.data.rank.careerRank;

import com.solvobex.net.nano.Killer;

import java.util.ArrayList;

public class CareerRankMgr {
    private static CareerRankMgr _instance = null;
    public static final int POLICE_CAREER = 1;
    public static final int KILLER_CAREER = 2;
    public static final int CIVY_CAREER = 3;
    public static final int ELITE_RANK = 4;

    public CareerRankMgr(){
    }

    /**
     * Appends to ret.users without clearing it, which is why updateCareerMsg clears first; the
     * self entry is only read when the users array is present.
     */
    public void setUsers(CareerRankMsg ret, Killer.smsg_career_rank smsg_info){
        if(smsg_info != null) {
            ret.currPage = smsg_info.currPage;
            ret.career = smsg_info.career;
            if (smsg_info.users != null) {
                if(smsg_info.selfInfo != null) {
                    ret.self = setUser(smsg_info.selfInfo);
                }
                for (int idx = 0; idx < smsg_info.users.length; ++idx) {
                    CareerRankInfo tmp = setUser(smsg_info.users[idx]);
                    ret.users.add(tmp);
                }
            }
        }
    }

    public CareerRankInfo setUser(Killer.msg_score_rank info){
        CareerRankInfo ret = new CareerRankInfo();
        ret.accname = info.accname;
        ret.headUrl = info.headUrl;
        ret.uid = info.uid;
        ret.nick = info.nick;
        ret.sex = info.sex;
        ret.score = info.score;
        ret.rank = info.rank;
        return ret;
    }

    /**
     * A reply with a non-zero code or for another career leaves careerMsg as it was.
     */
    public void updateCareerMsg(CareerRankMsg careerMsg, Killer.smsg_career_rank smsg_info, int career){
        if (careerMsg == null) {
            if (careerMsg == null) {
                careerMsg = new CareerRankMsg();
            }
            if (careerMsg.users == null) {
                careerMsg.users = new ArrayList<CareerRankInfo>();
            }
        }
        if (smsg_info != null && smsg_info.code == 0 && smsg_info.career == career){
            clearCareerUsers(careerMsg);
            setUsers(careerMsg, smsg_info);
        }
    }

    public void clearCareerUsers(CareerRankMsg outData){
        if(outData != null) {
            // users must be non-null here, which the CareerRankMsg constructor provides.
            outData.users.clear();
            if(outData.self != null){
                outData.self = null;
            }
        }
    }

    /**
     * The lock is taken only while no instance exists, so concurrent first calls still create just
     * one.
     */
    public static CareerRankMgr getInstance() {
        if (_instance == null) {
            synchronized (CareerRankMgr.class) {
                if (_instance == null) {
                    _instance = new CareerRankMgr();
                }
            }
        }
        return _instance;
    }
}
