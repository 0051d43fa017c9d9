/*
 * Edits the signature in a text field prefilled from the account on every resume, submitted
 * through the title bar's OK button. Unlike the nickname screen, an empty signature is accepted
 * and sent, so the user can clear it; only an unchanged value is skipped. The soft keyboard is
 * hidden on back press and in onStop.
 */
package com.solvobex.ui.mypage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.controller.UserInfoController;
import com.solvobex.ui.base.baseFragment.BaseTitleFragment;

public class MyinfoSettingSignFm extends BaseTitleFragment {
    private EditText signETxt = null;
    public static MyinfoSettingSignFm newInstance() {
        Bundle args = new Bundle();

        MyinfoSettingSignFm fragment = new MyinfoSettingSignFm();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public int overrideContentView() {
        return R.layout.myinfo_setting_sign_fm;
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
    }

    @Override
    public void onStop() {
        super.onStop();
        hideInput();
    }

    private void init(){
        initUI();
        initEvent();
        setTitle("修改签名");
        setOkBtnVisibility(View.VISIBLE);
    }

    private void initUI(){
        // The id infoSettingNickInputTxt is looked up inside this fragment's own layout,
        // myinfo_setting_sign_fm.
        signETxt = (EditText)getView().findViewById(R.id.infoSettingNickInputTxt);
    }

    private void initEvent(){

    }

    private void updateData(){
        signETxt.setText(AppGlobal.account.detailInfo.sign);
    }

    private void back(){
        _mActivity.onBackPressed();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returns false so normal back handling still closes the screen after the keyboard is
        // hidden.
        hideInput();
        return false;
    }

    private void hideInput(){
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(signETxt.getWindowToken(), 0);
    }

    @Override
    protected void okBtnClick(){
        String signStr = signETxt.getText().toString().trim();
        // For example, "  hi  " is sent as "hi" unless the stored sign is already "hi", and an
        // all-space input is sent as an empty signature.
        if(!signStr.equals(AppGlobal.account.detailInfo.sign)){
            UserInfoController.getInstance().setMyInfoSign(signStr);
        }
        back();
    }
}
