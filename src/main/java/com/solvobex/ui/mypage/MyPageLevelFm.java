/*
 * Shows the account's level and closes itself by popping the fragment back stack, either from the
 * back button or from a KEYCODE_BACK event registered while the screen is resumed.
 */
package com.solvobex.ui.mypage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.utils.EventMgr;

public class MyPageLevelFm extends Fragment {
    private TextView levTxt = null;
    private View backBtn  = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_page_level_fragment,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventMgr.reg(EventMsg.KEYCODE_BACK, this, "back",1);
        // The level is re-read on every resume, so it reflects changes made while this screen was
        // in the background.
        updateData();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventMgr.del(EventMsg.KEYCODE_BACK, this, "back");
    }

    private void init(){
        initUI();
        initEvent();
    }

    private void initUI(){
        levTxt = (TextView)getView().findViewById(R.id.myPageLevelLvTxt);
        backBtn = getView().findViewById(R.id.backBtn);
    }

    private void initEvent(){
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    private void updateData(){
        // Appending "" passes a string; an int given to setText would be looked up as a resource
        // id.
        levTxt.setText(AppGlobal.account.detailInfo.lv+"");
    }

    /**
     * Pops whatever entry is on top of the back stack, not this fragment by reference.
     */
    private void back(){
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }
}
