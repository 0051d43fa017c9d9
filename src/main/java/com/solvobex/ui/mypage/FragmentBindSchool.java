/*
 * Lets the user bind the account to a school: tapping the school label opens a popup list built
 * from AppGlobal.schoolList, and choosing a row records its id and name. The confirm button sends
 * that id with s13002setSchool. updateSchoolName handles the MSG_SET_SCHOOL reply, copying id and
 * name into the account's detailInfo and leaving the page on success. While shown it tells the
 * main screen to use the OTHER layout, and back switches it to ROOMLIST. The back-key handler
 * lives only while resumed, the set-school handler from creation until detach.
 */
package com.solvobex.ui.mypage;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.data.BaseSchoolMsg;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.base.baseFragment.BaseTitleFragment;
import com.solvobex.ui.components.adapter.recycleview.CommonAdapter;
import com.solvobex.ui.components.adapter.recycleview.base.ViewHolder;
import android.support.v7.widget.DividerItemDecoration;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.PixelUtil;
import com.solvobex.utils.UIUtil;

import java.util.List;

public class FragmentBindSchool extends BaseTitleFragment implements View.OnClickListener {

    private TextView schoolNameTv, selectSchoolTv;
    /**
     * EventMgr target; set before init registers handlers and cleared in onDetach after they are
     * removed.
     */
    private FragmentBindSchool self;

    private PopupWindow popupWindow;

    private LayoutInflater mLayoutInflater;
    private ViewGroup popupView;
    private RecyclerView recyclerView;
    private PopupWindowRecycleViewAdapter popupWindowRecycleViewAdapter;
    /**
     * Current choice from the popup; an empty name with id 0 means nothing has been picked, which
     * onClick rejects.
     */
    private String selectSchoolName = "";
    private int schoolId;

    public FragmentBindSchool() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment FragmentBindSchool.
     */
    public static FragmentBindSchool newInstance() {

        Bundle args = new Bundle();

        FragmentBindSchool fragment = new FragmentBindSchool();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }


    @Override
    public int overrideContentView() {
        return R.layout.fragment_bind_school_layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // self must be assigned before init, because initEvent registers it with EventMgr.
        self = this;
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 按键监听
        EventMgr.reg(EventMsg.KEYCODE_BACK, self, "onKeyCodeBack");
    }

    @Override
    public void onPause() {
        super.onPause();
        // 按键监听
        EventMgr.del(EventMsg.KEYCODE_BACK, self, "onKeyCodeBack");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both handlers are removed before self is cleared, since the removal is keyed on self.
        EventMgr.del(EventMsg.KEYCODE_BACK, self, "onKeyCodeBack");
        EventMgr.del(EventMsg.MSG_SET_SCHOOL, self, "updateSchoolName");
        self = null;
    }

    public void onKeyCodeBack() {
        // The isAdded guard keeps a late back event from popping the activity after this fragment
        // is gone.
        if (isAdded()) {
            _mActivity.onBackPressed();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Tells the main screen to return to the room list; returning false leaves the back press
        // unconsumed.
        EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW, AppGlobal.fragmentType.ROOMLIST);
        return false;
    }

    private void init() {
        // initUI must run first so the views exist when initEvent attaches click listeners.
        initUI();
        initEvent();
        initPopupWindow();
        setTitle("绑定学校");
    }

    private void initUI() {
        schoolNameTv = (TextView) mView.findViewById(R.id.schoolNameTv);
        selectSchoolTv = (TextView) mView.findViewById(R.id.selectSchoolTv);

    }

    private void initEvent() {
        EventMgr.dispatch(EventMsg.MAIN_FRAGMENT_SHOW, AppGlobal.fragmentType.OTHER);
        EventMgr.reg(EventMsg.MSG_SET_SCHOOL, self, "updateSchoolName");
        schoolNameTv.setOnClickListener(this);
        selectSchoolTv.setOnClickListener(this);
    }


    private void updateSchoolName(Killer.smsg_set_school m) {

        // Code 0 is success and code 8 means a school is already bound; any other code, or a null
        // reply, shows the failure tip.
        if (m != null && m.code == 0) {
            UIUtil.showTips("绑定成功");
            AppGlobal.account.detailInfo.school = m.schoolId;
            // Linear search for the returned id; with no match the id is stored but schoolName
            // keeps its old value. Example: reply schoolId 12 over list ids 5, 12 takes the name
            // from the second entry and stops.
            for (int i = 0; i < AppGlobal.schoolList.size(); i++) {
                if (AppGlobal.schoolList.get(i).schoolId == m.schoolId) {
                    AppGlobal.account.detailInfo.schoolName = AppGlobal.schoolList.get(i).schoolName;
                    break;
                }
            }
            // Leaves the page only after a successful bind.
            onKeyCodeBack();
        } else if (m != null && m.code == 8) {
            UIUtil.showTips("已绑定过，不能修改");
        } else {
            UIUtil.showTips("绑定失败");
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.schoolNameTv:
                showPopUpWindow(v);
                break;
            case R.id.selectSchoolTv:
                // Needs both a non-empty name and a positive id; before any pick the name is empty
                // and the id is 0, so the tip is shown instead of a request.
                if ((!TextUtils.isEmpty(selectSchoolName)) && schoolId > 0) {
                    MessageSend.getInstance().s13002setSchool(schoolId);
                } else {
                    UIUtil.showTips("请选择学校");
                }

                break;
        }
    }

    private void initPopupWindow() {

        mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        popupView = (ViewGroup) mLayoutInflater.inflate(R.layout.view_set_school_layout, null, false);
        recyclerView = (RecyclerView) popupView.findViewById(R.id.popUpwindowRecycleView);
        recyclerView.requestFocus();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppGlobal.appCurActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(AppGlobal.appCurActivity, LinearLayoutManager.VERTICAL));
        recyclerView.setClickable(true);
        // Created once over the shared AppGlobal.schoolList reference, so rows show whatever that
        // list holds when bound.
        if (popupWindowRecycleViewAdapter == null) {
            popupWindowRecycleViewAdapter = new PopupWindowRecycleViewAdapter(AppGlobal.appCurActivity, R.layout.item_school_popupwindow_layout, AppGlobal.schoolList);
        }
        recyclerView.setAdapter(popupWindowRecycleViewAdapter);

        if (popupWindow == null) {
            // Fixed 255 by 150 dp popup, built only once; the BitmapDrawable background is set
            // together with outside-touchable so tapping outside closes it, and focusable lets it
            // take input while open.
            popupWindow = new PopupWindow(popupView, PixelUtil.dpToPx(AppGlobal.appCurActivity, 255), PixelUtil.dpToPx(AppGlobal.appCurActivity, 150));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.update();
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
        }
    }

    private void showPopUpWindow(View view) {
        if (popupWindow != null) {
            // Does nothing if initPopupWindow has not run; the list drops down under the tapped
            // label.
            popupWindow.showAsDropDown(view);
        }
    }

    /**
     * Row adapter for the popup; each row click writes into the enclosing fragment's selection
     * fields.
     */
    private class PopupWindowRecycleViewAdapter extends CommonAdapter<BaseSchoolMsg> {

        public PopupWindowRecycleViewAdapter(Context context, int layoutId, List<BaseSchoolMsg> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(ViewHolder holder, final BaseSchoolMsg baseSchoolMsg, int position) {
            holder.setText(R.id.schoolNameTv, baseSchoolMsg.schoolName);
            holder.setOnClickListener(R.id.schoolNameTv, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the pick, shows it on the label the popup was opened from and closes
                    // the popup; nothing is sent until the confirm button is pressed.
                    schoolId = baseSchoolMsg.schoolId;
                    selectSchoolName = baseSchoolMsg.schoolName;
                    schoolNameTv.setText(selectSchoolName);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });
        }
    }

}
