/*
 * Edits the nickname in a text field prefilled from the account record, with the title bar's OK
 * button as submit. okBtnClick trims the input and calls UserInfoController only when the result
 * is non-empty and differs from the current nick, then goes back either way. The soft keyboard is
 * hidden both on back press and in onStop so it does not stay up after leaving.
 */
package com.solvobex.ui.mypage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.controller.UserInfoController;
import com.solvobex.ui.base.baseFragment.BaseTitleFragment;
import com.solvobex.utils.EventMgr;

public class MyinfoSettingNameFm extends BaseTitleFragment {
    private View backBtn = null;
    private EditText nameETxt = null;
    public static MyinfoSettingNameFm newInstance() {
        Bundle args = new Bundle();
        MyinfoSettingNameFm fragment = new MyinfoSettingNameFm();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int overrideContentView() {
        return R.layout.myinfo_setting_name_fm;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field is prefilled on every resume, so text typed but never submitted is replaced by
        // the saved nick on return.
        updateData();
        EventMgr.reg(EventMsg.KEYCODE_BACK, this, "back",1);
    }

    @Override
    public void onStop() {
        super.onStop();
        hideInput();
        EventMgr.del(EventMsg.KEYCODE_BACK, this, "back");
    }

    private void init(){
        initUI();
        initEvent();
        setTitle("修改昵称");
        // Shows the base class's OK button, whose clicks arrive in okBtnClick below.
        setOkBtnVisibility(View.VISIBLE);
    }

    private void initUI(){
        backBtn = getView().findViewById(R.id.backBtn);
        nameETxt = (EditText)getView().findViewById(R.id.infoSettingNickInputTxt);
    }

    private void initEvent(){
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    private void hideInput(){
        // getActivity() must be non-null here, which holds in onStop and in back handling while
        // the fragment is still attached.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameETxt.getWindowToken(), 0);
    }

    private void updateData(){
        nameETxt.setText(AppGlobal.account.detailInfo.nick);
    }

    private void back(){
        _mActivity.onBackPressed();
    }

    @Override
    protected void okBtnClick(){
        String nickStr = nameETxt.getText().toString().trim();
        // For example, input "  Tom " becomes "Tom"; if the nick is already "Tom", nothing is
        // sent, and input made only of spaces trims to "" and is skipped.
        if(!nickStr.equals("")&&!nickStr.equals(AppGlobal.account.detailInfo.nick)){
            UserInfoController.getInstance().setMyInfoNick(nickStr);
        }
        back();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returns false so the back press still goes on to close the screen once the keyboard is
        // hidden.
        hideInput();
        return false;
    }
}
