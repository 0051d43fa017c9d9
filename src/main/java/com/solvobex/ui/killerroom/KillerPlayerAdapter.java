/*
 * Binds each seat in a game room's player list to a row view: it shows the player's head, badges,
 * career icon and speaking indicator, and it offers at most one action button. For each row,
 * convert first points the shared view fields at that row's views. It then works out the allowed
 * action from the room state held by GameRoomDataMgr, draws the row with refreshUI, and attaches
 * click handlers with initEvent, in that order. A click records the target player in operUserInfo,
 * which the confirmation methods and the info panel read afterwards.
 */
package com.solvobex.ui.killerroom;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.consts.KillerGameRoomConst;
import com.solvobex.data.GameRoomDataMgr;
import com.solvobex.data.PlayerInfo;
import com.solvobex.data.RoomInfo;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.components.adapter.recycleview.CommonAdapter;
import com.solvobex.ui.components.adapter.recycleview.base.ViewHolder;
import com.solvobex.utils.AnimUtil;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.PermisionUtil;
import com.solvobex.utils.UIUtil;
import com.solvobex.yyStorage.BS2Client;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * A null PlayerInfo in the list stands for an empty seat; every method below checks for it.
 */
public class KillerPlayerAdapter extends CommonAdapter<PlayerInfo> {

    /**
     * Created on first use and reused for every later row click, so at most one panel instance
     * exists per adapter.
     */
    private KillerPlayerInfoPan killerInfoPan;
    /**
     * These view fields are reassigned on every convert call, so they only refer to the row
     * currently being bound; refreshUI and initEvent must run after that assignment.
     */
    private ImageView careerImg;
    private ImageView headImg;
    private ImageView killedImg;
    private ImageView offlineImg;

    private TextView posText;
    private ImageView speakAnim;
    private View speakImg;

    private ImageView createrImg;
    private ImageView myflagImg;

    private ImageView operateImg;
    private View clickView;

    /**
     * Head size is resolved from dimens once and used as both width and height of the head image
     * request, so heads are loaded as squares.
     */
    private final int headImgW = UIUtil.getPxFromDimensDp(R.dimen.killer_player_head_width);

    /**
     * Layout size of the career icon before any 45x45 scaling, shared by all rows.
     */
    private boolean careerImgSizeSaved = false;
    /**
     * Only meaningful once careerImgSizeSaved is true; restoreCareerImgSize checks that flag
     * before using them.
     */
    private int careerImgW;
    private int careerImgH;

    private GuiImageCircleRequest headImageRequest;
    private Context myContext;
    private PlayerInfo operUserInfo;
    private FragmentManager fragmentManager;
    private LinkedList<PlayerInfo> listData;
    /**
     * Lets the anonymous click listeners hand the adapter itself to UIUtil.showAlert, because
     * `this` inside them is the listener.
     */
    private KillerPlayerAdapter self = this;

    public KillerPlayerAdapter(Context context, int layoutId, LinkedList<PlayerInfo> datas, FragmentManager fm) {
        super(context, layoutId, datas);
        headImageRequest = new GuiImageCircleRequest((FragmentActivity) context);
        this.myContext = context;
        fragmentManager = fm;
        this.myContext = context;
        listData = datas;

    }

    /**
     * Called once per bound row; the action type is computed once here and passed to both the
     * drawing and the click wiring, so the button image and what it does always agree.
     */
    @Override
    protected void convert(ViewHolder holder, PlayerInfo playerInfo, int position) {
        headImg = holder.getView(R.id.killerPlayerheadImg);
        speakAnim = holder.getView(R.id.killerPlayerSpeakAni);
        speakImg = holder.getView(R.id.killerPlayerSpeakImg);

        careerImg = holder.getView(R.id.killerPlayerCareerImg);
        posText = holder.getView(R.id.killerPlayerPosTxt);

        createrImg = holder.getView(R.id.killerPlayerRoomMasterImg);
        myflagImg = holder.getView(R.id.killerPlayerMyFlag);

        killedImg = holder.getView(R.id.killerPlayerKilledImg);
        offlineImg = holder.getView(R.id.killerPlayerOfflineImg);

        clickView = holder.getView(R.id.killerPlayerClickView);
        operateImg = holder.getView(R.id.killerPlayerOperBtn);

        KillerGameRoomConst.OPERA_TYPE operaType = getOperState(playerInfo);
        refreshUI(playerInfo, operaType);
        initEvent(playerInfo, operaType);
    }

    /**
     * Decides the single action the local player may take on this row, starting from NONE and only
     * raising it when every condition of a branch holds. The local player must be alive, the row
     * must hold a living player, and the local career must be non-zero. A branch also yields NONE
     * once getOperRec reports the action as already recorded for the current day.
     */
    private KillerGameRoomConst.OPERA_TYPE getOperState(PlayerInfo itemUseInfo) {
        RoomInfo roomInfo = GameRoomDataMgr.getInstance().gameRoomData;
        int gamePhase = roomInfo.roomInfo.status;
        PlayerInfo myInfo = roomInfo.getMyInfo();
        int nowDay = roomInfo.day;
        KillerGameRoomConst.OPERA_TYPE operaType = KillerGameRoomConst.OPERA_TYPE.NONE;
        if (myInfo != null && itemUseInfo != null && myInfo.isAlive) {
            if (!itemUseInfo.isAlive) {
                //死了的玩家都不能操作
                operaType = KillerGameRoomConst.OPERA_TYPE.NONE;
            } else {
                int myCareer = roomInfo.getPlayerCareer(myInfo.id);
                roomInfo.getPlayerCareer(itemUseInfo.id);

                // Branches are checked in order, so career 2 and 3 during phase 2 take precedence
                // over the vote phases. Example: my career 2, phase 2, no KILL recorded today
                // gives KILL on every living row, my own included, because this branch does not
                // compare ids.
                if (myCareer == 0) {
                    //无职业的都别操作
                    operaType = KillerGameRoomConst.OPERA_TYPE.NONE;
                } else if (2 == myCareer && 2 == gamePhase) {
                    if (roomInfo.getOperRec(KillerGameRoomConst.OPERA_TYPE.KILL, nowDay)) {
                        operaType = KillerGameRoomConst.OPERA_TYPE.NONE;
                    } else {
                        operaType = KillerGameRoomConst.OPERA_TYPE.KILL;
                    }
                } else if (3 == myCareer && 2 == gamePhase) {
                    if (roomInfo.getOperRec(KillerGameRoomConst.OPERA_TYPE.CHECK, nowDay)) {
                        operaType = KillerGameRoomConst.OPERA_TYPE.NONE;
                    } else {
                        operaType = KillerGameRoomConst.OPERA_TYPE.CHECK;
                    }
                } else if (6 == gamePhase && itemUseInfo.id != myInfo.id) {
                    if (roomInfo.getOperRec(KillerGameRoomConst.OPERA_TYPE.VOTE, nowDay)) {
                        operaType = KillerGameRoomConst.OPERA_TYPE.NONE;
                    } else {
                        operaType = KillerGameRoomConst.OPERA_TYPE.VOTE;
                    }
                } else if (9 == gamePhase) {
                    // The int ids are boxed to Integer for contains, which compares by value, so
                    // the list lookup matches ids correctly.
                    Integer[] pkIdArr = GameRoomDataMgr.getInstance().gameRoomData.getPkIdArr();
                    List idList = Arrays.asList(pkIdArr);
                    if (idList.contains(myInfo.id)) {
                        //参加pk的无法投票
                        return KillerGameRoomConst.OPERA_TYPE.NONE;
                    } else if (idList.contains(itemUseInfo.id)) {
                        //被pk的可以投票
                        if (roomInfo.getOperRec(KillerGameRoomConst.OPERA_TYPE.PKVOTE, nowDay)) {
                            operaType = KillerGameRoomConst.OPERA_TYPE.NONE;
                        } else {
                            operaType = KillerGameRoomConst.OPERA_TYPE.PKVOTE;
                        }
                    }
                } else {
                    operaType = KillerGameRoomConst.OPERA_TYPE.NONE;
                }
            }
        } else {
            operaType = KillerGameRoomConst.OPERA_TYPE.NONE;
        }
        return operaType;
    }


    /**
     * Rows are recycled, so every overlay and the speaking animation are hidden or stopped first
     * and re-shown only when this item calls for them. Otherwise a previous player's badges would
     * stay visible.
     */
    private void refreshUI(PlayerInfo itemUseInfo, KillerGameRoomConst.OPERA_TYPE operaType) {
        speakImg.setVisibility(View.INVISIBLE);
        speakAnim.setVisibility(View.INVISIBLE);
        AnimUtil.stopAnimationDrawable(speakAnim);

        killedImg.setVisibility(View.INVISIBLE);
        careerImg.setVisibility(View.INVISIBLE);
        createrImg.setVisibility(View.INVISIBLE);
        myflagImg.setVisibility(View.INVISIBLE);
        offlineImg.setVisibility(View.INVISIBLE);

        RoomInfo roomInfo = GameRoomDataMgr.getInstance().gameRoomData;

        // Clearing the drawable stops the previous occupant's head from showing while the new head
        // image loads.
        headImg.setImageDrawable(null);
        if (itemUseInfo != null) {
            int itemUid = itemUseInfo.id;
            int itemCareer = roomInfo.getPlayerCareer(itemUid);
            int myCareer = roomInfo.getPlayerCareer(AppGlobal.account.uid);
            // A player marked as dead-and-left is drawn as an empty seat even though the row still
            // holds a PlayerInfo.
            if (KillerGameRoomConst.DeadLeavState.yes.getState() == itemUseInfo.isDeadLeave) {
                headImg.setBackgroundResource(R.drawable.game_player_empty_seat);
            } else {
                headImg.setBackgroundResource(R.drawable.player_default_small);
                if (!itemUseInfo.headUrl.equals("")) {
                    headImageRequest.loadUrlCacheWH(headImg,
                            BS2Client.getInstance().getHeadFileUrlByFileName(itemUseInfo.headUrl),
                            headImgW, headImgW);
                }
            }

            if (itemUid == AppGlobal.account.uid) {
                myflagImg.setVisibility(View.VISIBLE);
            }

            if (itemUid == roomInfo.roomInfo.createUid) {
                createrImg.setVisibility(View.VISIBLE);
            }

            // The offline badge is shown only for living players, so dead players who are offline
            // get no badge.
            if (0 == itemUseInfo.isOnline && itemUseInfo.isAlive) {
                offlineImg.setVisibility(View.VISIBLE);
            }

            //发言
            if (2 == roomInfo.roomInfo.status) {
                if ((3 == myCareer || 2 == myCareer) &&
                        (itemUid == AppGlobal.account.uid || itemCareer == myCareer)) {
                    speakAnim.setVisibility(View.VISIBLE);
                    speakImg.setVisibility(View.VISIBLE);
                    AnimUtil.startAnimationDrawable(speakAnim);
                }
            } else if (roomInfo.phaseCheckPass() && roomInfo.speakerUID == itemUid) {
                speakAnim.setVisibility(View.VISIBLE);
                speakImg.setVisibility(View.VISIBLE);
                AnimUtil.startAnimationDrawable(speakAnim);
            }

            //职业
            String ss = "" + itemUseInfo.pos;
            int cutsomCareer = roomInfo.getPlayerCustomCareer(itemUid);
            // The real career wins over the custom career. A custom career icon is forced to 45x45
            // after the layout's original size is saved once. A real career restores that saved
            // size, because a recycled view may still carry the 45x45 scaling.
            if (itemCareer < 1 && cutsomCareer < 1) {
                careerImg.setVisibility(View.INVISIBLE);
            } else {
                if (itemCareer > 0) {
                    careerImg.setVisibility(View.VISIBLE);
                    int careerResID = KillerGameRoomConst.getCareerResID(itemCareer, 1);
                    careerImg.setImageResource(careerResID);
                    restoreCareerImgSize();
                } else if (cutsomCareer > 0) {
                    careerImg.setVisibility(View.VISIBLE);
                    int careerResID = KillerGameRoomConst.getCustomCareerResID(cutsomCareer, 1);
                    careerImg.setImageResource(careerResID);
                    if (!careerImgSizeSaved) {
                        careerImgW = careerImg.getLayoutParams().width;
                        careerImgH = careerImg.getLayoutParams().height;
                        careerImgSizeSaved = true;
                    }
                    UIUtil.setViewSizeAutoScale(careerImg, 45, 45);
                }
            }
            posText.setText(ss);

            // The background drawable is mutated before changing its alpha so that other views
            // sharing the same drawable resource are not dimmed too. Living players get 255
            // (opaque) and dead ones 127 (about half transparent).
            if (itemUseInfo.isAlive) {
                killedImg.setVisibility(View.INVISIBLE);
                if (headImg.getBackground() != null) {
                    headImg.getBackground().mutate().setAlpha(255);
                }
            } else {
                killedImg.setVisibility(View.VISIBLE);
                if (headImg.getBackground() != null) {
                    headImg.getBackground().mutate().setAlpha(127);
                }
            }
        } else {
            posText.setText("");
            headImg.setBackgroundResource(R.drawable.game_player_empty_seat);
        }

        // Maps the action type to the button image; VOTE and PKVOTE share one image, and NONE
        // hides the button.
        if (KillerGameRoomConst.OPERA_TYPE.CHECK == operaType) {
            operateImg.setImageResource(R.drawable.game_room_check_btn);
            operateImg.setVisibility(View.VISIBLE);
        } else if (KillerGameRoomConst.OPERA_TYPE.KILL == operaType) {
            operateImg.setImageResource(R.drawable.game_room_kill_btn);
            operateImg.setVisibility(View.VISIBLE);
        } else if (KillerGameRoomConst.OPERA_TYPE.VOTE == operaType) {
            operateImg.setImageResource(R.drawable.game_room_vote_btn);
            operateImg.setVisibility(View.VISIBLE);
        } else if (KillerGameRoomConst.OPERA_TYPE.PKVOTE == operaType) {
            operateImg.setImageResource(R.drawable.game_room_vote_btn);
            operateImg.setVisibility(View.VISIBLE);
        } else if (KillerGameRoomConst.OPERA_TYPE.SUICIDE == operaType) {
            operateImg.setImageResource(R.drawable.game_room_suicide_btn);
            operateImg.setVisibility(View.VISIBLE);
        } else {
            operateImg.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Both listeners capture this row's player and action type as final values, so a click acts on
     * the row as it was when last bound, even if room state has changed since.
     */
    private void initEvent(final PlayerInfo itemUseInfo, final KillerGameRoomConst.OPERA_TYPE operaType) {
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                operUserInfo = itemUseInfo;
                int gamePhase = GameRoomDataMgr.getInstance().gameRoomData.roomInfo.status;
                boolean isInGame = GameRoomDataMgr.getInstance().gameRoomData.checkInRoomPlay();
                // An empty seat clicked in phase 0 while the local player is not seated starts
                // joining, unless matching is in progress, in which case only a tip is shown.
                if (0 == gamePhase &&
                        !isInGame && itemUseInfo == null) {
                    if (GameRoomDataMgr.getInstance().isMatching) {
                        String tips = UIUtil.getString(R.string.abc_tips_match_alert);
                        UIUtil.showTips(tips);
                    } else {
                        takePartInGame();
                    }
                } else {
                    PlayerInfo myInfo = GameRoomDataMgr.getInstance().gameRoomData.getMyInfo();
                    if (itemUseInfo == null) {
                        // A seated room creator who clicks an empty seat triggers an invite event.
                        // Any other seated player gets a tip formatted with their own seat number.
                        if (isInGame) {
                            if (myInfo.id == GameRoomDataMgr.getInstance().gameRoomData.roomInfo.createUid) {
                                //邀请上麦
                                EventMgr.dispatch(EventMsg.GAME_ROOM_SHOW_INVITE_PAN);
                            } else {
                                int pos = myInfo.pos;
                                String tips = UIUtil.getString(R.string.abc_game_player_alert_2);
                                tips = String.format(tips, pos);
                                UIUtil.showTips(tips);
                            }
                        } else {
                            //提醒座位选择
                            String tips = UIUtil.getString(R.string.abc_game_player_alert_1);
                            UIUtil.showTips(tips);
                        }
                    } else {
                        //显示PlayerInfoPan
                        showInfoPan(KillerGameRoomConst.OPERA_TYPE.NONE);
                    }
                }
            }
        });

        // The target's seat number formats the confirmation prompt and falls back to 0 for an
        // empty seat.
        operateImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                operUserInfo = itemUseInfo;
                int pos = 0;
                if (itemUseInfo != null) {
                    pos = itemUseInfo.pos;
                }
                String tips;
                switch (operaType) {
                    case KILL:
                        tips = UIUtil.getString(R.string.abc_game_player_oper_kill);
                        tips = String.format(tips, pos);
                        // Each alert is given this adapter and the name of one of its private
                        // methods; those methods have no other callers in this class, so renaming
                        // killSB, checkSB, voteSB or doTakePaartInGame means changing these
                        // strings as well.
                        UIUtil.showAlert("", tips,
                                "", "", myContext, self, "killSB", "");
                        break;
                    case CHECK:
                        tips = UIUtil.getString(R.string.abc_game_player_oper_check);
                        tips = String.format(tips, pos);
                        UIUtil.showAlert("", tips,
                                "", "", myContext, self, "checkSB", "");
                        break;
                    // VOTE and PKVOTE share the same prompt and the same voteSB callback; only
                    // getOperState tells them apart.
                    case VOTE:
                    case PKVOTE:
                        tips = UIUtil.getString(R.string.abc_game_player_oper_vote);
                        tips = String.format(tips, pos);
                        UIUtil.showAlert("", tips,
                                "", "", myContext, self, "voteSB", "");
                        break;
                    case NONE:
                        showInfoPan(KillerGameRoomConst.OPERA_TYPE.NONE);
                        break;
                    // SUICIDE and any other type fall through here and do nothing on click.
                    default:
                        break;
                }

            }
        });

    }

    /**
     * Shows the panel first and then passes it operUserInfo, which the click handler set just
     * before calling this.
     */
    private void showInfoPan(KillerGameRoomConst.OPERA_TYPE operType) {
        if (killerInfoPan == null) {
            killerInfoPan = new KillerPlayerInfoPan();
        }
        killerInfoPan.show(fragmentManager, "KillerPlayerInfoPan", myContext);
        killerInfoPan.setPlayerInfo(operUserInfo, operType);
    }

    /**
     * Does nothing until a custom career icon has recorded the original size, because until then
     * no view has been rescaled.
     */
    private void restoreCareerImgSize() {
        if (careerImgSizeSaved) {
            careerImg.getLayoutParams().width = careerImgW;
            careerImg.getLayoutParams().height = careerImgH;
            careerImg.requestLayout();
        }
    }

    private void hideInfoPan() {
        if (killerInfoPan != null) {
            killerInfoPan.dismiss();
        }
    }


    /**
     * Joining needs both camera and microphone permission; with both, a confirmation alert leads
     * to doTakePaartInGame. Otherwise the message lists each missing permission on its own
     * tab-indented line between a header and a footer. Example: camera granted, microphone missing
     * gives header, then "\n\t" plus the microphone line, then "\n" plus the footer.
     */
    private void takePartInGame() {
        boolean camState = PermisionUtil.checkCamPermision();
        boolean micState = PermisionUtil.checkAudioPermision();
        if (camState && micState) {
            String tips = UIUtil.getString(R.string.abc_game_apply_al2);
            UIUtil.showAlert("", tips,
                    "", "",
                    (Activity) myContext, this,
                    "doTakePaartInGame", "");
        } else {
            String alertStr = UIUtil.getString(R.string.abc_tips_permision_2);
            if (!camState) {
                alertStr = alertStr + "\n\t" + UIUtil.getString(R.string.abc_tips_permision_cam);
            }
            if (!micState) {
                alertStr = alertStr + "\n\t" + UIUtil.getString(R.string.abc_tips_permision_mic);
            }
            alertStr = alertStr + "\n" + UIUtil.getString(R.string.abc_tips_permision_3);
            UIUtil.showAlert("提示", alertStr, (Activity) myContext);
        }
    }

    /**
     * Sends the join request for the room currently held by GameRoomDataMgr.
     */
    private void doTakePaartInGame() {
        MessageSend.getInstance().s12003takepart(GameRoomDataMgr.getInstance().gameRoomData.roomID);
    }


    /**
     * Uses the player recorded by the last button click and sends that player's id; nothing is
     * sent if no player was recorded.
     */
    private void killSB() {
        //杀人
        if (operUserInfo != null) {
            MessageSend.getInstance().s12004Vote(operUserInfo.id);
        }
    }

    /**
     * Same guard and message as killSB; the server receives only the target id.
     */
    private void voteSB() {
        //投票
        if (operUserInfo != null) {
            MessageSend.getInstance().s12004Vote(operUserInfo.id);
        }
    }


    private void suicide() {
        //自杀
        if (operUserInfo != null) {
            MessageSend.getInstance().s12037Suicide();
        }
    }

    private void checkSB() {
        //检查
        if (operUserInfo != null) {
            MessageSend.getInstance().s12004Vote(operUserInfo.id);
        }
    }

}
