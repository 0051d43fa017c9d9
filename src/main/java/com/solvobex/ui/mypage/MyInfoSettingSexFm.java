/*
 * Lets the user pick their sex by tapping one of two images, with the current choice highlighted.
 * updateData copies the account's sex into nowSex and swaps the selected and unselected drawables.
 * A tap sends a change through UserInfoController only when the choice differs from nowSex, and
 * then leaves the screen either way. USER_INFO_CHANGE re-runs updateData, and both handlers are
 * active only between onResume and onStop.
 */
package com.solvobex.ui.mypage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.consts.GameConst;
import com.solvobex.controller.UserInfoController;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.base.baseFragment.BaseTitleFragment;
import com.solvobex.utils.EventMgr;

public class MyInfoSettingSexFm extends BaseTitleFragment {
    /**
     * Holds the account's sex as of the last updateData call, so a tap on the choice already in
     * place sends no request.
     */
    private int nowSex = 0;
    private ImageView boyImg = null,girlImg = null;
    public static MyInfoSettingSexFm newInstance() {
        Bundle args = new Bundle();
        MyInfoSettingSexFm fragment = new MyInfoSettingSexFm();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int overrideContentView() {
        return R.layout.my_info_setting_sex_fm;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateData();
        EventMgr.reg(EventMsg.KEYCODE_BACK, this, "back",1);
        EventMgr.reg(EventMsg.USER_INFO_CHANGE, this, "onUserInfoChg");
    }

    @Override
    public void onStop() {
        super.onStop();
        EventMgr.del(EventMsg.KEYCODE_BACK, this, "back");
        EventMgr.del(EventMsg.USER_INFO_CHANGE, this, "onUserInfoChg");
    }

    private void init(){
        initUI();
        initEvent();
        setTitle("性别");
    }

    private void initUI(){
        boyImg = (ImageView)getView().findViewById(R.id.settingSexBoy);
        girlImg = (ImageView)getView().findViewById(R.id.settingSexGirl);
    }

    private void initEvent(){
        boyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the choice already in place just leaves the screen without calling the
                // controller.
                if(GameConst.Sex.boy.getSex()!=nowSex) {
                    setSex(GameConst.Sex.boy.getSex());
                }
                back();
            }
        });

        girlImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(GameConst.Sex.girl.getSex()!=nowSex) {
                    setSex(GameConst.Sex.girl.getSex());
                }
                back();
            }
        });
    }

    private void updateData(){
        Killer.msg_user detailInfo = AppGlobal.account.detailInfo;
        nowSex = detailInfo.sex;
        // Any value other than boy's highlights the girl image, so an unset sex also shows girl as
        // selected.
        if(GameConst.Sex.boy.getSex() == nowSex){
            boyImg.setBackgroundResource(R.drawable.mypage_boy_ls);
            girlImg.setBackgroundResource(R.drawable.mypage_girl_l);
        }else{
            boyImg.setBackgroundResource(R.drawable.mypage_boy_l);
            girlImg.setBackgroundResource(R.drawable.mypage_girl_ls);
        }
    }

    private void setSex(int sex){
        UserInfoController.getInstance().setMyInfoSex(sex);
    }

    /**
     * EventMgr calls this by the name "back" registered in onResume, so it must keep this name.
     */
    protected void back(){
        _mActivity.onBackPressed();
    }

    private void onUserInfoChg(){
        updateData();
    }
}
