/*
 * Copies elite leaderboard replies into caller-held SchoolRankMsg and ActivityRankMsg objects.
 * Both update methods ignore a null reply or one with a non-zero code, copy the page counters,
 * then refill their list with new UserScoreStat objects that updateUserScoreStat fills field by
 * field from one server record. The private constructor leaves getInstance as the only source of
 * an instance.
 */
package com.solvobex.data.rank.eliteRank;

import com.solvobex.net.nano.Killer;

public class EliteRankMgr {
    private static EliteRankMgr _instance = null;

    private EliteRankMgr(){

    }

    /**
     * Does nothing when smsg is null, so the target keeps its previous or default values.
     */
    private void updateUserScoreStat(Killer.msg_user_score_stat smsg, UserScoreStat msg){
        if(smsg != null) {
            if (msg == null) {
                msg = new UserScoreStat();
            }
            msg.uid = smsg.uid;
            msg.accname = smsg.accname;
            msg.nick = smsg.nick;
            msg.headUrl = smsg.headUrl;
            msg.sex = smsg.sex;
            msg.rank = smsg.rank;
            msg.school = smsg.school;
            msg.schoolName = smsg.schoolName;
            msg.totalScore = smsg.totalScore;
            msg.killerTotalTimes = smsg.killerTotalTimes;
            msg.killerWinTimes = smsg.killerWinTimes;
            msg.killerScore = smsg.killerScore;
            msg.policeScore = smsg.policeScore;
            msg.policeTotalTimes = smsg.policeTotalTimes;
            msg.policeWinTimes =smsg.policeWinTimes;
            msg.commonScore = smsg.commonScore;
            msg.commonTotalTimes = smsg.commonTotalTimes ;
            msg.commonWinTimes = smsg.commonWinTimes ;
        }
    }

    public void updateSchoolRank(SchoolRankMsg msg, Killer.smsg_school_rank smsg){
        // A non-zero code returns before anything is touched, so the previous page stays in msg.
        if(smsg == null || smsg.code != 0){
            return ;
        }
        if(msg == null){
            msg = new SchoolRankMsg();
        }
        if(msg.selfInfo == null){
            msg.selfInfo = new UserScoreStat();
        }
        msg.code = smsg.code;
        msg.currPage = smsg.currPage;
        msg.totalPage = smsg.totalPage;
        updateUserScoreStat(smsg.selfInfo, msg.selfInfo);
        // The list is rebuilt each call; new SchoolRank objects start with isViewExpanded false,
        // so that flag does not carry over between replies.
        msg.schools.clear();
        if(smsg.schools != null){
            for (int schoolIdx = 0; schoolIdx < smsg.schools.length; ++schoolIdx) {
                SchoolRank schoolStat = new SchoolRank();
                schoolStat.schoolId = smsg.schools[schoolIdx].schoolId;
                schoolStat.schoolName = smsg.schools[schoolIdx].schoolName;
                schoolStat.schoolIcon = smsg.schools[schoolIdx].schoolIcon;
                schoolStat.rank = smsg.schools[schoolIdx].rank;
                schoolStat.score = smsg.schools[schoolIdx].score;
                // Each school's users array is read without a null check, so the reply must carry
                // one for every school, even if empty.
                for (int userIdx = 0; userIdx < smsg.schools[schoolIdx].users.length; ++userIdx) {
                    UserScoreStat userSchStat = new UserScoreStat();
                    updateUserScoreStat(smsg.schools[schoolIdx].users[userIdx], userSchStat);
                    schoolStat.users.add(userSchStat);
                }
                msg.schools.add(schoolStat);
            }
        }
    }

    public void updateActivityRank(ActivityRankMsg msg, Killer.smsg_activity_rank smsg){
        if(smsg == null || smsg.code != 0){
            return ;
        }
        if(msg == null){
            msg = new ActivityRankMsg();
        }
        msg.code = smsg.code;
        msg.totalPage = smsg.totalPage;
        msg.currPage = smsg.currPage;
        // Users are only cleared when the reply carries an array; a reply without one updates the
        // page numbers but keeps the old users.
        if(smsg.users != null) {
            msg.users.clear();
            for (int userIdx = 0; userIdx < smsg.users.length; ++userIdx) {
                UserScoreStat userSchStat = new UserScoreStat();
                updateUserScoreStat(smsg.users[userIdx], userSchStat);
                msg.users.add(userSchStat);
            }
        }
    }

    /**
     * The lock is taken only while no instance exists, so concurrent first calls still create just
     * one.
     */
    public static EliteRankMgr getInstance() {
        if (_instance == null) {
            synchronized (EliteRankMgr.class) {
                if (_instance == null) {
                    _instance = new EliteRankMgr();
                }
            }
        }
        return _instance;
    }
}
