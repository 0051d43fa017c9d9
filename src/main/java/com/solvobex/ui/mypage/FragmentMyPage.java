/*
 * Shows the signed-in player's own profile page. It displays nickname, ID, sex icon, signature,
 * charm count, total score, school, follow and fan counts and up to three top-donor avatars, and
 * its menu opens score, rank, school-binding, bug-report, version-check and logout flows.
 * Displayed data is read from the shared AppGlobal.account.detailInfo and RelationInfo; init sends
 * the server requests, and replies come back through EventMgr handlers that are registered by
 * method-name string, so those names and the strings must stay in step. updateData is where
 * account fields are written into the views, and it reruns on resume and on the user-info and
 * account-info events. An avatar change flows from the photo picker to onActivityResult, then to
 * an upload through UserInfoController, then to YY_STORAGE_UPLOADED handled by
 * onYYStorageUpLoaded.
 */
package com.solvobex.ui.mypage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvobex.CheckVerHandler;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.consts.GameConst;
import com.solvobex.controller.AppController;
import com.solvobex.controller.UserInfoController;
import com.solvobex.data.PlayerInfo;
import com.solvobex.data.RelationInfo;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.base.baseFragment.BaseFragment;
import com.solvobex.ui.base.baseFragment.BaseTitleFragment;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.components.photopicker.PhotoPicker;
import com.solvobex.ui.dialog.FmReportLogDialog;
import com.solvobex.ui.infopage.FmFansDonateRank;
import com.solvobex.ui.infopage.FmHomePageInfo;
import com.solvobex.ui.infopage.data.FansRankInfos;
import com.solvobex.ui.rank.careerRank.KillerCareerRankViewPage;
import com.solvobex.ui.rank.eliteRank.KillerEliteRankViewPage;
import com.solvobex.ui.relations.FmFans;
import com.solvobex.ui.relations.FmFollow;
import com.solvobex.ui.relations.FmFriend;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.UIUtil;
import com.solvobex.yyStorage.BS2Client;

import java.util.List;

/**
 * 用户自己的详情
 */
public class FragmentMyPage extends BaseFragment {
    /**
     * View references are looked up once in initUI and stay null until onViewCreated has run, so
     * updateData and the event handlers depend on initUI having finished first.
     */
    private TextView    playerNickTxt   = null,
                        playerUidTxt    = null,
                        signTxt         = null,
                        scoreDetailTxt  = null,
                        heartCountTv    = null,
                        setSchoolDetailTxt = null;
    private Button      friendBtn       = null,
                        followBtn       = null,
                        fansBtn         = null;
    private View        menuMyScore     = null,
                        menuRank        = null,
                        menuMatch       = null,
                        menuSetSchool= null,
                        menuBug         = null,
                        menuUpdate      = null,
                        menuExit        = null;
    private TextView    mpMenuUpdateTxt = null;
    private View        editBtn         = null;                 //编辑资料
    private ImageView   headImg         = null,                 //用户头像
                        sexImg          = null;                 //用户性别
    private ImageButton sendRedHeartBtn = null;

    /**
     * Child screens are created lazily by the show* methods and kept, so later taps reuse the same
     * instance.
     */
    private FmFriend fmFriend   = null;
    private FmFans fmFans   = null;
    private MyPageLevelFm fmMylev   = null;
    private FmFollow fmFollow   = null;
    private BaseTitleFragment settingInfoFb = null;
    private MyInfoExchangeFm fmExchange = null;
    private ImageView playerIconView1 = null, playerIconView2 = null, playerIconView3 = null;
    private TextView fansListBtn = null;
    /**
     * Holds the three donor avatar views in rank order; updateList writes entry i of the rank list
     * into imgViews[i].
     */
    public ImageView[] imgViews = new ImageView[3];
    /**
     * Same object as this, set in onCreateView so anonymous listeners can hand the fragment
     * itself, not the inner class, to EventMgr and PhotoPicker.
     */
    private FragmentMyPage self = null;
    /**
     * Circular avatar loader; setImageView recreates it against the current activity if it is
     * null.
     */
    private GuiImageCircleRequest imageRequest;
    /**
     * Local path of the last picked photo; the empty string means nothing has been picked, which
     * uploadFile checks before uploading.
     */
    private String uploadFileLocalPath = "";
    private FmReportLogDialog fmReportLogDialog;
    /**
     * The arguments bundle is empty because every displayed value is read from AppGlobal rather
     * than passed in.
     */
    public static FragmentMyPage newInstance() {
        FragmentMyPage fragment = new FragmentMyPage();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // self and imageRequest must be ready before init, reached from onViewCreated, wires
        // listeners and avatar loads that use them.
        self = this;
        imageRequest = new GuiImageCircleRequest(this);

        return inflater.inflate(R.layout.fragment_fragment_my_page, container,
                false);
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init calls getView(), which is only non-null after onCreateView has returned the
        // inflated layout.
        init();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1: RESULT_OK; 233 / 666: photo picker / photo preview request codes
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CODE || requestCode == 666) {

                // photos stays null when no Intent comes back, so only a non-empty selection
                // triggers an upload; the picker is limited to one photo, so the first entry is
                // the one used.
                List<String> photos = null;
                if (data != null) {
                    photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                }
                if(photos != null && photos.size() > 0) {
                    // Kept in the field so uploadFile can send the same file again later.
                    uploadFileLocalPath = photos.get(0);
                    //上传图片到云服务
                    UserInfoController.getInstance().uploadHeadPicByPath(uploadFileLocalPath);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from AppGlobal.account every time the page returns to the foreground; the two
        // listeners below live only from resume to stop.
        updateData();
        EventMgr.reg(EventMsg.YY_STORAGE_UPLOADED,   this, "onYYStorageUpLoaded"); //云存储上传回调
        EventMgr.reg(EventMsg.USER_INFO_CHANGE,   this, "onUserInfoChg");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registrations in onResume; the list and account-info events from
        // initEvent stay registered until onDetach instead.
        EventMgr.del(EventMsg.YY_STORAGE_UPLOADED,   this, "onYYStorageUpLoaded"); //云存储上传回调
        EventMgr.del(EventMsg.USER_INFO_CHANGE,   this, "onUserInfoChg");

    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventMgr.del(EventMsg.FOLLOW_GET_PLAYER_LIST,   self, "smsg_followings");
        EventMgr.del(EventMsg.FANS_GET_PLAYER_LIST,     self, "smsg_fans");
        EventMgr.del(EventMsg.GAME_UPDATE_ACCOUNT_INFO,     self, "updateAccountInfo");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the page again through hide/show refreshes only the score; the null checks cover
        // an account or detail info that is not loaded.
        if(!hidden && AppGlobal.account != null && AppGlobal.account.detailInfo != null){
            scoreDetailTxt.setText(AppGlobal.account.detailInfo.totalScore + "");
        }
    }

    private void init() {
        initUI();
        // initEvent runs before the requests below so their reply events already have listeners
        // when answers arrive.
        initEvent();
        //拉取粉丝贡献列表
        MessageSend.getInstance().s17000UserDonateRank(AppGlobal.account.uid, 1);
        // Page 1 of the followings and fans lists for the own uid; their replies call
        // smsg_followings and smsg_fans, which redraw the counts.
        MessageSend.getInstance().s15001cmsg_followings(AppGlobal.account.uid, 1);
        MessageSend.getInstance().s15002cmsg_fans(AppGlobal.account.uid, 1);

        MessageSend.getInstance().s13004getBaseSchoolMsg();
    }


    private void initUI() {
        // rootView and getView() are the same view; AppGlobal.account is dereferenced below
        // without a null check, so initUI expects a logged-in account.
        View rootView   = getView();
        sexImg          = (ImageView) getView().findViewById(R.id.sexImg);
        scoreDetailTxt = (TextView) getView().findViewById(R.id.scoreDetailTxt);
        heartCountTv = (TextView) getView().findViewById(R.id.heartCountTv);
        setSchoolDetailTxt = (TextView)getView().findViewById(R.id.setSchoolDetailTxt);
        playerNickTxt   = (TextView) getView().findViewById(R.id.playerNickTxt);
        playerUidTxt    = (TextView) getView().findViewById(R.id.playerUidTxt);
        signTxt         = (TextView) getView().findViewById(R.id.playerSignTxt);
        friendBtn       = (Button) getView().findViewById(R.id.friendBtn);
        followBtn       = (Button) getView().findViewById(R.id.followBtn);
        fansBtn         = (Button) getView().findViewById(R.id.fansBtn);
        editBtn         = getView().findViewById(R.id.editNickBtn);
        headImg        = (ImageView) getView().findViewById(R.id.myHeadImg);
        sendRedHeartBtn = (ImageButton) getView().findViewById(R.id.sendRedHeartBtn);

        menuMyScore = rootView.findViewById(R.id.mpMenuMyScore);
        menuRank    = rootView.findViewById(R.id.mpMenuRank);
        menuMatch   = rootView.findViewById(R.id.mpMenuMatch);
        menuSetSchool = rootView.findViewById(R.id.mpMenuSetSchool);
        menuBug     = rootView.findViewById(R.id.mpMenuBug);
        menuUpdate  = rootView.findViewById(R.id.mpMenuUpdate);
        menuExit    = rootView.findViewById(R.id.mpMenuExit);
        mpMenuUpdateTxt = (TextView) rootView.findViewById(R.id.mpMenuUpdateTxt);

        playerIconView1 = (ImageView)getView().findViewById(R.id.playerIconView1);
        playerIconView2 = (ImageView)getView().findViewById(R.id.playerIconView2);
        playerIconView3 = (ImageView)getView().findViewById(R.id.playerIconView3);
        imgViews[0] = playerIconView1;
        imgViews[1] = playerIconView2;
        imgViews[2] = playerIconView3;
        // headUrl holds a storage file name that BS2Client turns into a download URL; loading
        // without cache makes a replaced avatar be fetched again.
        if(AppGlobal.account.detailInfo != null &&
                !AppGlobal.account.detailInfo.headUrl.equals("")) {
            String url = BS2Client.getInstance().getHeadFileUrlByFileName(AppGlobal.account.detailInfo.headUrl);
            imageRequest.loadUrlWithoutCache(headImg, url);

        }else {
            // With no detail info or an empty name, the avatar is cleared instead of keeping an
            // old image.
            headImg.setImageDrawable(null);
        }
    }
    private void updateData() {
        // The version label is set before the null check, so it appears even when the account is
        // not loaded yet.
        mpMenuUpdateTxt.setText(String.format(UIUtil.getString(R.string.mypage_list_update), AppGlobal.AppVersionStr));
        if(AppGlobal.account == null || AppGlobal.account.detailInfo == null) {
            return;
        }

        Killer.msg_user detailInfo = AppGlobal.account.detailInfo;
        // Any sex value other than the girl value shows the boy icon.
        if(detailInfo.sex == GameConst.Sex.girl.getSex()){
            sexImg.setImageDrawable(AppGlobal.appCurActivity.getResources().getDrawable(R.drawable.common_girl));
        }else {
            sexImg.setImageDrawable(AppGlobal.appCurActivity.getResources().getDrawable(R.drawable.common_boy));
        }

        playerUidTxt.setText("ID " + AppGlobal.account.uid);
        playerNickTxt.setText(detailInfo.nick);
        heartCountTv.setText(detailInfo.charm + "");
        scoreDetailTxt.setText(AppGlobal.account.detailInfo.totalScore + "");
        signTxt.setText(detailInfo.sign.equals("") ? "Ta 的签名好像飞走了..." : detailInfo.sign);

        // The counts are the current sizes of the shared RelationInfo lists, so they change only
        // when this method or the list handlers run again.
        followBtn.setText("关注("+RelationInfo.getFollowListItems().size()+")");
        fansBtn.setText("粉丝("+RelationInfo.getFansListItems().size() + ")");
        setSchoolDetailTxt.setText(AppGlobal.account.detailInfo.schoolName);
    }

    /**
     * Target of GAME_UPDATE_ACCOUNT_INFO; it only redraws.
     */
    private void updateAccountInfo(){
        updateData();
    }

    private void initEvent() {
        EventMgr.reg(EventMsg.GAME_UPDATE_ACCOUNT_INFO,   this, "updateAccountInfo");
        // updateList removes this registration on its first call, so the donor avatars are filled
        // once per init.
        EventMgr.reg(EventMsg.MSG_FANS_DONATE_RANK,   self, "updateList");
        EventMgr.reg(EventMsg.FOLLOW_GET_PLAYER_LIST,   self, "smsg_followings");
        EventMgr.reg(EventMsg.FANS_GET_PLAYER_LIST,     self, "smsg_fans");

        sendRedHeartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The charm reply listener is added per tap just before the request and removed
                // again by charmHeartUpdate when the reply arrives.
                EventMgr.reg(EventMsg.MSG_CHARM_HEART_UPDATE,  self, "charmHeartUpdate" );
                MessageSend.getInstance().s13003sendCharmHeart(AppGlobal.account.uid);

            }
        });

        friendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFriendPan();
            }
        });
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFollowPan();
            }
        });
        fansBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFansPan();
            }
        });
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditInfoPan();
            }
        });
        headImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Limited to one photo; passing self routes the result to this fragment's
                // onActivityResult.
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .start(getActivity(), self);
            }
        });
        menuMyScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyScore();
            }
        });
        menuRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCareerRank();
            }
        });
        menuMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEliteRank();
            }
        });
        menuSetSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The school can be bound only once: the bind screen opens when the name is empty
                // or the school id is 0, otherwise a tip says it is already bound.
                if(TextUtils.isEmpty(AppGlobal.account.detailInfo.schoolName) ||
                        AppGlobal.account.detailInfo.school == 0){
                    showBindSchool();
                }
                else {
                    UIUtil.showTips("已绑定过，不能修改");
                }

            }
        });
        menuExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The confirm action is given as the string "reLogin", which names the reLogin
                // method invoked on self.
                UIUtil.showAlert("","确定退出当前登陆？", "", "", getContext(), self, "reLogin","");
            }
        });
        menuBug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubmitRptDialog();
            }
        });
        menuUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });

    }



    private void showMyScore() {
        FragmentMyScore fragmentMyScore = FragmentMyScore.newInstance();
        start(fragmentMyScore);
    }
    private void showCareerRank() {
        KillerCareerRankViewPage killerCareerRankViewPage = KillerCareerRankViewPage.newInstance();
        start(killerCareerRankViewPage);
    }

    private void showEliteRank() {
        KillerEliteRankViewPage killerEliteRankViewPage = KillerEliteRankViewPage.newInstance();
        start(killerEliteRankViewPage);
    }

    private void showBindSchool(){
        FragmentBindSchool fragmentBindSchool = FragmentBindSchool.newInstance();
        start(fragmentBindSchool);
    }

    /**
     * Builds a PlayerInfo for the signed-in player from the shared account, which requires
     * detailInfo to be loaded, and opens the fan donation rank page for it.
     */
    private void showFmFansDonateRankPan(){
        PlayerInfo p = new PlayerInfo();
        p.id = AppGlobal.account.uid;
        p.nick = AppGlobal.account.detailInfo.nick;
        p.headUrl = AppGlobal.account.detailInfo.headUrl;
        p.sex = AppGlobal.account.detailInfo.sex;
        FmFansDonateRank showFragment = FmFansDonateRank.newInstance(p, true);
        start(showFragment);
    }
    /**
     * A two-step check: listen for GET_VER_INFO first, then request the version, so backGetAppConf
     * receives the outcome.
     */
    private void checkVersion(){
        EventMgr.reg(EventMsg.GET_VER_INFO, this, "backGetAppConf");
        CheckVerHandler.getInstance().getVer();
    }

    /**
     * Unregisters before handling so each request is answered once; false shows a failure alert,
     * true hands over to CheckVerHandler to compare versions.
     */
    private void backGetAppConf(boolean ret){
        EventMgr.del(EventMsg.GET_VER_INFO, this, "backGetAppConf");
        if (!ret) {
            UIUtil.showAlert("", UIUtil.getString(R.string.abc_login_al1), AppGlobal.appCurActivity);
        } else {
            CheckVerHandler.getInstance().checkVersion();
        }
    }

    /**
     * An empty file name clears the view instead of leaving a previous player's avatar.
     */
    private void setImageView(ImageView imageView, String imageViewUrl)
    {
        if (imageRequest == null)
        {
            imageRequest = new GuiImageCircleRequest(AppGlobal.appCurActivity);
        }

        if (!TextUtils.isEmpty(imageViewUrl))
        {
            imageRequest.loadUrlWithoutCache(imageView, BS2Client.getInstance().getHeadFileUrlByFileName(imageViewUrl));
        }
        else
        {
            imageView.setImageDrawable(null);
        }
    }
    private void charmHeartUpdate(){
        EventMgr.del(EventMsg.MSG_CHARM_HEART_UPDATE,   self, "charmHeartUpdate" );
    }
    /**
     * Copies each rank entry into a PlayerInfo, loads its avatar into the view at the same index,
     * and on tap opens that player's home page, unless that page is already added or the entry is
     * the signed-in player.
     */
    private void updateList(FansRankInfos fansRankInfos){
        EventMgr.del(EventMsg.MSG_FANS_DONATE_RANK,   self, "updateList");

        if(fansRankInfos == null || fansRankInfos.fansRankListItem.isEmpty()){
            return;
        }

        for(int i = 0; i < fansRankInfos.fansRankListItem.size(); i++){

            final PlayerInfo p = new PlayerInfo();
            p.id = fansRankInfos.fansRankListItem.get(i).uid;
            p.headUrl = fansRankInfos.fansRankListItem.get(i).headUrl;
            p.sex = fansRankInfos.fansRankListItem.get(i).sex;
            p.nick = fansRankInfos.fansRankListItem.get(i).nick;
            setImageView(imgViews[i], p.headUrl);
            final FmHomePageInfo fmInfo = FmHomePageInfo.newInstance(p);
            imgViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // fmInfo is built once per entry, so tapping again while its page is shown
                    // does nothing.
                    if(fmInfo.isAdded()){
                        return;
                    }
                    if(p.id != AppGlobal.account.uid) {
                        start(fmInfo);
                    }
                }
            });
            // only the top entries fit into imgViews
            if(i >= imgViews.length - 1){
                // With three views the check is true at i = 2, so a 5-entry list fills indices 0
                // to 2 and stops, while a 2-entry list ends through the loop condition.
                break;
            }
        }

    }

    /**
     * Both list handlers ignore the message body and redraw both counts from RelationInfo.
     */
    private void smsg_followings(Killer.smsg_followings msg){
        followBtn.setText("关注("+RelationInfo.getFollowListItems().size()+")");
        fansBtn.setText("粉丝("+RelationInfo.getFansListItems().size() + ")");
    }

    private void smsg_fans(Killer.smsg_fans msg){
        followBtn.setText("关注("+RelationInfo.getFollowListItems().size()+")");
        fansBtn.setText("粉丝("+RelationInfo.getFansListItems().size() + ")");
    }

    private void showSubmitRptDialog() {
        // The report dialog is created on first use and reused afterwards.
        if (fmReportLogDialog == null) {
            fmReportLogDialog = new FmReportLogDialog(getContext());
        }
        fmReportLogDialog.show();
    }

    private void showMylevelPan(){
    }
    private void showEditInfoPan(){
        // The edit screen instance is created once and started again on later taps.
        if(settingInfoFb == null) {
            settingInfoFb = MyInfoEditMyInfoFm.newInstance();
        }
        start(settingInfoFb);
    }
    private void showFriendPan(){
        if(fmFriend == null) {
            fmFriend = new FmFriend();
        }
        // The friend panel goes through the activity's FragmentManager into homePgFragmentLayout
        // with a back-stack entry named after the class, unlike the other panels, which use
        // start().
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.homePgFragmentLayout, fmFriend, FmFriend.class.getName()).addToBackStack(FmFriend.class.getName()).commit();
    }
    private void showFansPan(){
        if(fmFans == null) {
            fmFans = new FmFans();
        }
        start(fmFans);
    }
    private void showFollowPan(){
        if(fmFollow == null) {
            fmFollow = new FmFollow();
        }
        start(fmFollow);
    }
    private void showExchangePan(){
    }

    /**
     * Uploads the last picked photo straight through BS2Client under the own uid, and does nothing
     * while no photo has been picked.
     */
    public void uploadFile() {
        if (!uploadFileLocalPath.equals("")) {
            Log.d("solvobex", "开始上传图片：" + uploadFileLocalPath);
            BS2Client.getInstance().uploadHeadPic(uploadFileLocalPath, AppGlobal.account.uid);
        }
    }
    private void reLogin(){
        AppController.getInstance().reLogin(this.getActivity());
    }

    private void onUserInfoChg(){
        updateData();
    }

    private void onYYStorageUpLoaded(int _result) {
        // Only a result of 0 counts as success; any other value is ignored without feedback.
        if (_result == 0) {
            // This full remote path is only logged; the stored account value is the bare file name
            // fetched below.
            String url = BS2Client.getInstance().getHeadFileRemoteFullPath(AppGlobal.account.uid);
            Log.d("solvobex", "头像上传成功, url=" + url);
            UIUtil.showTips("头像修改成功");
            String headName = BS2Client.getInstance().getHeadFileName(AppGlobal.account.uid);
            // The account head name is updated only when it differs, then headImg is reloaded so
            // the new picture shows.
            if(!AppGlobal.account.detailInfo.headUrl.equals(headName)){
                UserInfoController.getInstance().setMYinfoHeadUrl(headName);
            }
            imageRequest.loadResetHeaderImg(headImg);
        }
    }
}
