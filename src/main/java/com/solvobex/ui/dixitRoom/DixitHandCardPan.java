/*
 * Dialog fragment anchored to the bottom of the screen that shows the player's hand of cards in a
 * horizontal RecyclerView, fed from the card list in the DixitDataMgr singleton. The adapter is
 * built in the constructor, so setOnItemClickListener, getHandCardListAdapter and
 * refreshHandCardData work before any view exists. Both showing and cancelling dispatch
 * DIXIT_UI_BARBOTTOM_REFRESH through EventMgr, so listeners of that event hear about both. A
 * static helper calls a non-public Dialog method by reflection to set whether touches outside the
 * dialog are intercepted.
 */
package com.solvobex.ui.dixitRoom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.data.dixit.DixitDataMgr;
import com.solvobex.ui.base.BaseDialogFragment;
import com.solvobex.ui.components.adapter.recycleview.MultiItemTypeAdapter;
import com.solvobex.ui.dixitRoom.adapter.DixitHandCardListAdapter;
import com.solvobex.utils.EventMgr;

import java.lang.reflect.Method;

public class DixitHandCardPan extends BaseDialogFragment {

    private RecyclerView handCardList = null;
    private View myView = null;
    private DixitHandCardListAdapter handCardListAdapter;
    private DixitHandCardPan self = this;
    private TextView sendBtn;

    public DixitHandCardPan() {
        // The field has no initializer, so it is null here and the adapter is always created.
        // AppGlobal.appCurActivity serves as the context because the fragment is not yet attached
        // to an activity.
        if(handCardListAdapter == null){
            handCardListAdapter = new DixitHandCardListAdapter(AppGlobal.appCurActivity, DixitDataMgr.getInstance().dixitHandCard.cardList);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // onCancel runs when the dialog is cancelled, for example by back press or an outside
        // touch, but not on a plain dismiss call.
        EventMgr.dispatch(EventMsg.DIXIT_UI_BARBOTTOM_REFRESH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_dixit_handcard, container);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Zero dim leaves the rest of the screen untouched; the dialogBgAlphaBlack background
        // supplies the shading inside the window only.
        getDialog().getWindow().setDimAmount(0);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dialogBgAlphaBlack)));
        initUI();
        return myView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window spans the full screen width, takes its height from
        // dixit_room_handcard_pan_height, and is pinned to the bottom edge.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = AppGlobal.SCEEN_W;
        lp.height = getContext().getResources().getDimensionPixelOffset(R.dimen.dixit_room_handcard_pan_height);
        lp.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(lp);
    }

    @Override
    public void show(FragmentManager manager, String tag, Context context) {
        // The three-argument show is BaseDialogFragment's own, and the refresh event fires right
        // after it returns.
        super.show(manager, tag,context);
        EventMgr.dispatch(EventMsg.DIXIT_UI_BARBOTTOM_REFRESH);
    }

    private void initUI() {
        handCardList = (RecyclerView) myView.findViewById(R.id.dixitHandCardList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppGlobal.appCurActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        handCardList.setLayoutManager(linearLayoutManager);
        handCardList.setItemAnimator(new DefaultItemAnimator());
        // Fallback in case no adapter exists yet; this one uses getActivity() as its context.
        if(handCardListAdapter == null){
            handCardListAdapter = new DixitHandCardListAdapter(getActivity(), DixitDataMgr.getInstance().dixitHandCard.cardList);
        }
        // The same adapter instance is reused when the view is recreated, so a click listener set
        // earlier stays attached.
        handCardList.setAdapter(handCardListAdapter);
        sendBtn = (TextView) myView.findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setOnItemClickListener(MultiItemTypeAdapter.OnItemClickListener onItemClickListener) {
        // A null listener is ignored, so this method cannot clear an existing listener.
        if (onItemClickListener != null) {
            handCardListAdapter.setOnItemClickListener(onItemClickListener);
        }
    }

    public DixitHandCardListAdapter getHandCardListAdapter() {
        return handCardListAdapter;
    }

    public void refreshHandCardData() {
        // Rebinds every card; call it after the hand list in DixitDataMgr changes.
        handCardListAdapter.notifyDataSetChanged();
    }

    /**
     * 通过反射设置Dialog是否不拦截外部触摸事件或点击事件.
     * @param popupWindow  需要设置的Dialog对象.
     * @param touchModal   false则不拦截外部触摸事件或点击事件.
     */
    public static void setPopupWindowTouchModal(Dialog popupWindow, boolean touchModal){
        // A null dialog returns at once without any reflection.
        if (null == popupWindow){
            return;
        }
        Method method;
        try {
            // getDeclaredMethod finds setTouchModal only if it is declared on Dialog itself, and
            // setAccessible allows the non-public call. Any lookup or call failure is only
            // printed, and the dialog keeps its current touch behaviour.
            method = Dialog.class.getDeclaredMethod("setTouchModal", boolean.class);
            method.setAccessible(true);
            method.invoke(popupWindow, touchModal);
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
