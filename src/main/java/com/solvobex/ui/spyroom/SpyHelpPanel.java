/*
 * A dialog anchored to the bottom of the screen with two tabs, votes and tips, showing
 * SpyHelpPanVote and SpyHelpPanTips in a ViewPager tied to a TabLayout. onCreateView inflates the
 * layout, removes the title and dimming, sets a background colour from resources, and builds the
 * tabs and pager. onStart sizes the window to the screen width and a fixed height at the bottom,
 * then dispatches an event so the bottom bar refreshes. The back button dismisses the dialog.
 */
package com.solvobex.ui.spyroom;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.ui.base.BaseDialogFragment;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class SpyHelpPanel extends BaseDialogFragment {
    /**
     * Set in the constructor, so the click listener can use it as soon as the view exists.
     */
    private SpyHelpPanel self;
    private View myView = null;
    private ImageButton backBtn;
    private TabLayout tab;
    private ViewPager viewPagerContent;
    private FragmentPagerAdapter fAdapter;
    private ArrayList<String> tabTitles = null;
    private List<Fragment> listFragment;
    private SpyHelpPanVote votePan;
    private SpyHelpPanTips tipsPan;

    public SpyHelpPanel() {
        // Required empty public constructor
        self = this;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Uses the two-argument inflate, which attaches to container only when container is not
        // null.
        myView = inflater.inflate(R.layout.spy_help_pan, container);
        //--去掉title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        //--去灰
        getDialog().getWindow().setDimAmount(0);

        //透明背景
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dialogBgAlphaBlack)));

        initUI();
        initEvent();

        return myView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, after the dialog window exists; writing the modified attributes back
        // applies the size and gravity.
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // Width comes from the global screen width value and height from a dimension resource,
        // both in pixels.
        layoutParams.width = AppGlobal.SCEEN_W;
        layoutParams.height =  getContext().getResources().getDimensionPixelOffset(R.dimen.game_room_help_pan_height);
        layoutParams.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(layoutParams);

        // Dispatched on every start, including a return from the background, not only on first
        // show.
        EventMgr.dispatch(EventMsg.SPY_UI_BARBOTTOM_REFRESH);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void initUI(){
        backBtn= (ImageButton) myView.findViewById(R.id.spyHelpPanBackBtn);
        tab = (TabLayout) myView.findViewById(R.id.spyHelpPanTab);
        viewPagerContent = (ViewPager) myView.findViewById(R.id.spyHelpPanViewPage);
        // A limit of 1 keeps the neighbouring page alive, so with two pages both stay created.
        viewPagerContent.setOffscreenPageLimit(1);
        tabTitles = new ArrayList<String>();
        tabTitles.add(UIUtil.getString(R.string.spy_game_votePan_tab1));
        tabTitles.add(UIUtil.getString(R.string.spy_game_votePan_tab2));

        tab.setTabMode(TabLayout.MODE_FIXED);
        // These tabs are rebuilt from the adapter when setupWithViewPager runs below.
        tab.addTab(tab.newTab().setText(tabTitles.get(0)));
        tab.addTab(tab.newTab().setText(tabTitles.get(1)));

        votePan = new SpyHelpPanVote();
        tipsPan = new SpyHelpPanTips();
        listFragment = new ArrayList<Fragment>();
        listFragment.add(votePan);
        listFragment.add(tipsPan);

        // The child fragment manager ties the page fragments to this dialog's lifecycle; fragments
        // and titles are passed in matching order, votes first.
        fAdapter = new SpyHelpVpAdapter(this.getChildFragmentManager(),
                listFragment,tabTitles);
        viewPagerContent.setAdapter(fAdapter);

        tab.setupWithViewPager(viewPagerContent);
        // Opens on the votes page.
        viewPagerContent.setCurrentItem(0);
    }

    private void initEvent(){
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.dismiss();
            }
        });
    }
}
