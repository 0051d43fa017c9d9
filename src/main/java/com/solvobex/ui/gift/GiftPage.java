/*
 * Builds and controls the gift selection panel. It is shown either inline in a host layout through
 * setVisibility or inside GiftPageDialog through showDialog. Both paths go through init: initData
 * pages the items into giftItemsArray, initPageUI finds the views and attaches the pager adapter,
 * and initEvent wires the buttons plus a one-shot layout listener that places the panel. release
 * reverses this by detaching the inline view, dropping the button listeners, releasing the adapter
 * and clearing the array.
 */
package com.solvobex.ui.gift;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.KillerGameRoomConst;
import com.solvobex.data.ItemInfo;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.utils.UIHandler;
import com.solvobex.utils.UIUtil;

/**
 * 礼物UI类
 * */
public class GiftPage {
    private ViewGroup layout;
    private ViewGroup giftLayout;
    private GiftPagerAdapter giftPagerAdapter = null;
    private ViewPager viewPager;
    private ViewGroup pointView;
    private ImageButton giftSendBtn;
    private TextView payForTxt;
    private ImageView imageBG;
    /**
     * Static, so it is shared by every GiftPage. init rebuilds it and release sets it to null.
     */
    public static GiftItem[][] giftItemsArray = null;
    private GiftPageDialog giftPageDialog;

    public GiftPage(ViewGroup l) {
        this.layout = l;
    }

    /**
     * With isDialog true, giftLayout must already be set, because initPageUI inflates the panel
     * only in the inline case.
     */
    private void init(boolean isDialog) {
        initData();
        initPageUI(isDialog);
        initEvent(isDialog);
    }

    private void initPageUI(boolean isDialog) {
        if (!isDialog) {
            // Inflated without a parent, hidden, and then added to the host layout; setVisibility
            // makes it visible afterwards.
            giftLayout = (ViewGroup) LayoutInflater.from(layout.getContext()).inflate(R.layout.gift_page, null);
            giftLayout.setVisibility(View.GONE);
            layout.addView(giftLayout);
        }
        viewPager = (ViewPager) giftLayout.findViewById(R.id.viewPager);
        pointView = (ViewGroup) giftLayout.findViewById(R.id.pointView);
        giftSendBtn = (ImageButton) giftLayout.findViewById(R.id.giftSendBtn);
        imageBG = (ImageView) giftLayout.findViewById(R.id.imageBG);
        payForTxt = (TextView) giftLayout.findViewById(R.id.payForTxt);
        giftPagerAdapter = new GiftPagerAdapter(viewPager, pointView);
        viewPager.setAdapter(giftPagerAdapter);
    }

    private void initData() {
        int length = ItemInfo.itemsArr.size();
        // Rounds up to whole pages of 10. For 23 items, 23 / 10 is 2 and the remainder bumps it to
        // 3 pages, and the last page holds 3 gifts and 7 null slots. With no items there are no
        // pages.
        int pageSize = length / 10;
        if (length % 10 > 0)
            pageSize++;
        giftItemsArray = new GiftItem[pageSize][10];
        int idx = 0;
        for (int page = 0; page < giftItemsArray.length; page++) {
            for (int i = 0; i < giftItemsArray[page].length; i++) {
                if (idx < length) {
                    giftItemsArray[page][i] = new GiftItem(ItemInfo.itemsArr.get(idx));
                } else {
                    giftItemsArray[page][i] = null;
                }
                idx++;
            }
        }
    }

    private void initEvent(boolean isDialog) {
        giftSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftItem giftItem = giftPagerAdapter.getCurSelectedGiftItem();
                if (giftItem != null) {
                    // Sends one unit of the selected gift with the local account uid. Nothing is
                    // sent when no gift is selected.
                    MessageSend.getInstance().s14001SendGift(AppGlobal.account.uid, giftItem.getId(), 1);
                }
            }
        });
        payForTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recharge only shows an alert.
                UIUtil.showAlert("","充值暂未开放", AppGlobal.appCurActivity);
            }
        });
        if (!isDialog) {
            giftLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The listener removes itself, so the panel is placed only once, after its
                    // first layout. The y value is the screen height minus the background image
                    // height: with a screen height of 1920 and an image 600 high, y is 1320.
                    giftLayout.removeOnLayoutChangeListener(this);
                    setPos(0, AppGlobal.SCEEN_H - imageBG.getHeight());
                }
            });
        } else {
            giftLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    giftLayout.removeOnLayoutChangeListener(this);
                    // Pins the dialog window to the bottom at full screen width with the panel's
                    // laid-out bottom as its height. The color 0xffffff has a zero alpha byte, so
                    // the window background is fully transparent.
                    WindowManager.LayoutParams lp = giftPageDialog.getDialog().getWindow().getAttributes();
                    lp.gravity = Gravity.BOTTOM;
                    giftPageDialog.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0xffffff));
                    giftPageDialog.getDialog().getWindow().setAttributes(lp);
                    giftPageDialog.getDialog().getWindow().setLayout(AppGlobal.SCEEN_W, bottom);
                }
            });
        }

    }

    public void setPos(int x, int y) {
        giftLayout.setX(x);
        giftLayout.setY(y);
    }

    /**
     * Acts only when the request changes the state: GONE releases a panel that is shown, another
     * value builds and adds a panel that is not.
     */
    public void setVisibility(int show) {
        // The panel counts as shown while it is attached. It is rebuilt only when hidden and a
        // non-GONE value is asked for, and released only when shown and GONE is asked for; a
        // repeat request does nothing.
        boolean shown = giftLayout != null && giftLayout.getParent() != null;
        if (shown == (show == View.GONE)) {
            if (show == View.GONE) {
                release();
            } else {
                init(false);
            }
            // After release the detached view is still referenced, so this still applies GONE to
            // it; the next show inflates a new one.
            giftLayout.setVisibility(show);
        }

    }

    /**
     * Only one dialog is kept per page, and the isAdded check stops a second show while it is
     * already added.
     */
    public DialogFragment showDialog(FragmentManager fragmentManager, String notation) {
        if (giftPageDialog == null)
            giftPageDialog = new GiftPageDialog(this);
        if (!giftPageDialog.isAdded()) {
            giftPageDialog.show(fragmentManager, notation);
        }
        return giftPageDialog;
    }

    public boolean isShowed() {
        // Reports the dialog path only; the inline panel does not count.
        return (giftPageDialog != null) && giftPageDialog.isAdded();
    }


    /**
     * giftLayout stays null until an init or the dialog's view sets it, so calling this earlier
     * throws.
     */
    public int getVisibility() {
        return giftLayout.getVisibility();
    }

    private void release() {
        // Only an attached inline panel is removed and loses its button listeners. The adapter and
        // the array are released in both modes.
        if (giftLayout.getParent() != null) {
            layout.removeView(giftLayout);
            giftSendBtn.setOnClickListener(null);
            payForTxt.setOnClickListener(null);
        }
        giftPagerAdapter.release();
        giftItemsArray = null;
    }

    /**
     * Public and static, as the fragment manager requires of any fragment it adds. The framework
     * recreates it (after a rotation or a process restore) through the no-argument constructor,
     * with no GiftPage to show, so such a copy closes itself.
     */
    @SuppressLint("ValidFragment")
    public static class GiftPageDialog extends DialogFragment {
        private GiftPage giftPage;
        private ViewGroup myView;
        private GiftPageDialog self = this;

        public GiftPageDialog() {
        }

        public GiftPageDialog(GiftPage giftPage) {
            this.giftPage = giftPage;
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The title bar is removed and the dim is set to zero before the content view is
            // created.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setDimAmount(0);
            if (giftPage == null) {
                dismiss();
                return null;
            }
            // Sets the page's giftLayout before init(true), which then finds its views in this
            // fragment's layout instead of inflating its own.
            giftPage.giftLayout = myView = (ViewGroup) inflater.inflate(R.layout.gift_page, container, false);
            giftPage.init(true);
            return myView;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Asks the game room handler to refresh its bottom bar on resume and again on detach,
            // so the bar follows the dialog's state.
            UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_BARBOTTOM_REFRESH);

        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            if (giftPage != null) {
                // Releases the page when the fragment detaches. A copy recreated without a page
                // skips this.
                giftPage.release();
            }
            UIHandler.disPatchMsg(UIHandler.gameRoomHandler, KillerGameRoomConst.UI_EVENT_BARBOTTOM_REFRESH);

        }
    }
}
