/*
 * Shows the signed-in account's nickname, signature and sex on one screen, and opens an editor for
 * each one when its row is tapped. The nickname, sex and signature rows push a sub-fragment that
 * is built on the first tap and reused after that. The avatar row opens the photo picker, and the
 * chosen path comes back through onActivityResult to UserInfoController for upload. Labels are
 * filled from AppGlobal.account.detailInfo on every resume and again whenever USER_INFO_CHANGE
 * fires. Event handlers are registered by method name in onResume and removed in onStop.
 */
package com.solvobex.ui.mypage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.consts.GameConst;
import com.solvobex.controller.UserInfoController;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.base.baseFragment.BaseTitleFragment;
import com.solvobex.ui.components.photopicker.PhotoPicker;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.UIUtil;

import java.util.List;

/**
 *
 * 个人资料编辑主界面
 */
public class MyInfoEditMyInfoFm extends BaseTitleFragment {
    private View backBtn,itemSetHead,itemSetNick,itemSetSex,itemSetSign;
    private TextView infoNickTxt = null,infoSignTxt = null;
    private ImageView sexImg = null;

    /**
     * Editors are cached here after their first use, so later taps reopen the same instance
     * instead of building a new one.
     */
    private BaseTitleFragment setNickFm, setSexFm, setSignFm;

	private Fragment setHeadFm;

    public static MyInfoEditMyInfoFm newInstance() {
        MyInfoEditMyInfoFm fragment = new MyInfoEditMyInfoFm();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int overrideContentView() {
        return R.layout.mypage_my_info_setting_fm;
    }

    /**
     * init runs here because it looks up views through getView(), which returns the inflated view
     * by onActivityCreated in the Fragment lifecycle.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The labels are refreshed first so they are current even if USER_INFO_CHANGE fired while
        // this screen was stopped and not listening.
        updateData();
        // EventMgr is given handler names as strings, so these must match the private methods
        // onUserInfoChg and onYYStorageUpLoaded below.
        EventMgr.reg(EventMsg.USER_INFO_CHANGE, this, "onUserInfoChg");
        EventMgr.reg(EventMsg.YY_STORAGE_UPLOADED,this,"onYYStorageUpLoaded");
    }

    @Override
    public void onStop() {
        super.onStop();
        EventMgr.del(EventMsg.KEYCODE_BACK, this, "back");
        EventMgr.del(EventMsg.USER_INFO_CHANGE, this, "onUserInfoChg");
        EventMgr.del(EventMsg.YY_STORAGE_UPLOADED,this,"onYYStorageUpLoaded");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick is handled; a cancelled picker returns another result code and
        // leaves the avatar unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // request codes used by the photo pickers
            if (requestCode == PhotoPicker.REQUEST_CODE||requestCode == 666) {
                // Either data or its extra may be null, in which case photos stays null and
                // nothing is uploaded; only the first path is used because the picker is started
                // with a count of 1.
                List<String> photos = null;
                if (data != null) {
                    photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                }
                if(photos!=null&&photos.size() >0){
                    UserInfoController.getInstance().uploadHeadPicByPath(photos.get(0));
                }
            }
        }
    }

    private void init() {
        initUI();
        initEvent();
        setTitle("编辑资料");
    }

    private void initUI() {
        itemSetHead = getView().findViewById(R.id.infoSetHeadImgItem);
        itemSetNick = getView().findViewById(R.id.infoSetNickItem);
        itemSetSex = getView().findViewById(R.id.infoSetSexItem);
        itemSetSign = getView().findViewById(R.id.infoSetSignItem);

        infoNickTxt = (TextView)getView().findViewById(R.id.infoSettingNickTxt);
        infoSignTxt = (TextView)getView().findViewById(R.id.infoSettingSignTxt);

        sexImg = (ImageView)getView().findViewById(R.id.myinfoSettingSexImg);
    }

    private void initEvent() {
        // Announces that a page other than the room list is now in front; onBackPressedSupport
        // announces ROOMLIST when the user leaves.
        EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW, AppGlobal.fragmentType.OTHER);
        itemSetHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetHeadPan();
            }
        });

        itemSetNick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetNickPan();
            }
        });

        itemSetSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetSexPan();
            }
        });

        itemSetSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSetSignPan();
            }
        });
    }

    /**
     * Any sex value that differs from GameConst.Sex.boy.getSex(), including an unset one, shows
     * the common_girl_s icon.
     */
    private void updateData(){
        Killer.msg_user detailInfo = AppGlobal.account.detailInfo;
        infoNickTxt.setText(detailInfo.nick);
        infoSignTxt.setText(detailInfo.sign);
        int sexBgRes =detailInfo.sex== GameConst.Sex.boy.getSex()? R.drawable.common_boy_s:R.drawable.common_girl_s;
        sexImg.setBackgroundResource(sexBgRes);
    }

    private void showSetHeadPan() {
        // Allows exactly one photo; this fragment is passed in so the result can come back to
        // onActivityResult above.
        PhotoPicker.builder().setPhotoCount(1).start(getActivity(), this);
    }

    private void showSetNickPan() {
        if (setNickFm == null) {
            setNickFm = MyinfoSettingNameFm.newInstance();
        }
        start(setNickFm);
    }

    private void showSetSexPan() {
        if (setSexFm == null) {
            setSexFm = MyInfoSettingSexFm.newInstance();
        }
        start(setSexFm);
    }

    private void showSetSignPan() {
        if (setSignFm == null) {
            setSignFm = MyinfoSettingSignFm.newInstance();
        }
        start(setSignFm);
    }

    /**
     * Returning false leaves the back press unconsumed, so normal back handling still runs after
     * ROOMLIST is announced.
     */
    @Override
    public boolean onBackPressedSupport() {
        EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW, AppGlobal.fragmentType.ROOMLIST);
        return false;
    }

    private void back() {
        _mActivity.onBackPressed();
    }

    private void onUserInfoChg(){
        updateData();
    }

    /**
     * Code 0 is treated as success and shows a tip; any other code shows nothing here.
     */
    private void onYYStorageUpLoaded(int code){
        if(code==0){
            Log.d("solvobex", "头像上传成功");
            UIUtil.showTips("头像修改成功");
        }
    }

}
