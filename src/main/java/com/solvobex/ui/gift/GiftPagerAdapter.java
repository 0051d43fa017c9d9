/*
 * Builds a paged gift picker on a ViewPager, with one page per row of GiftPage.giftItemsArray and
 * a row of page-indicator dots drawn into a separate container. The constructor adds every page
 * layout straight into the ViewPager and hides all but the first, so instantiateItem and
 * destroyItem only fill in and show or hide pages that already exist. Each gift's view is inflated
 * the first time its page is shown, and tapping it updates the selection shared through two static
 * indices. release() detaches everything and must be called before the adapter is dropped.
 */
package com.solvobex.ui.gift;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;

import java.util.ArrayList;

public class GiftPagerAdapter extends PagerAdapter {

    /**
     * Both indices are static, so every adapter instance shares them and the last selection
     * outlives release() and a new adapter; together they address
     * GiftPage.giftItemsArray[page][pos].
     */
    private static int curSelectedGiftItemPage = 0; // 当前选中的礼物是第几页
    private static int curSelectedGiftItemPos = 0; // 当前选中的礼物页面中第几个

    /**
     * Holds one layout per page, in page order, and is indexed by pageIdx everywhere;
     * pageViewPointArray holds the matching dot at the same index.
     */
    private ArrayList<RelativeLayout> pageViewArray = new ArrayList<RelativeLayout>();
    private ArrayList<ImageView> pageViewPointArray = new ArrayList<ImageView>();
    private ViewPager viewPager = null;

    /**
     * Left margin that centres a row of five cells, each getPX(56) wide; for example, with SCEEN_W
     * 1080 and getPX(56) returning 168, (1080 - 840) >> 1 gives 120.
     */
    private final int offset = (AppGlobal.SCEEN_W - AppGlobal.getPX(56) * 5) >> 1;

    public GiftPagerAdapter(ViewPager layout, ViewGroup pointView) {
        viewPager = layout;

        for (int i = 0; i < GiftPage.giftItemsArray.length; i++) {
            RelativeLayout pageLayout = new RelativeLayout(layout.getContext());
            pageViewArray.add(pageLayout);
            layout.addView(pageLayout);
            // Only page 0 starts visible; instantiateItem makes the others visible when the pager
            // asks for them.
            pageLayout.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
        }

        /*
         * 计算分页点的位置
         */
        int w = 11;
        // Centres the dots, each getPX(11) apart; for example, 3 pages with getPX(11) = 33 on a
        // 1080-wide screen give centerX = (1080 - 99) >> 1 = 490, so the dots sit at x 490, 523
        // and 556.
        int centerX = (AppGlobal.SCEEN_W - pageViewArray.size() * AppGlobal.getPX(w)) >> 1;

        for (int i = 0; i < pageViewArray.size(); i++) {
            ImageView imageView = new ImageView(layout.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(AppGlobal.getPX(6), AppGlobal.getPX(6)));
            imageView.setX(AppGlobal.getPX(w) * i + centerX);
            imageView.setY(imageView.getY() + AppGlobal.getPX(5));

            pageViewPointArray.add(imageView);
            // Dot 0 starts with the selected drawable to match the visible first page; selectPage
            // repaints all of them later.
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.common_split);
            } else {
                imageView.setBackgroundResource(R.drawable.common_split2);
            }
            pointView.addView(imageView);
        }
        layout.setOnPageChangeListener(new GiftPageChangeListener());
    }

    @Override
    public int getCount() {
        return this.pageViewArray.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page layout itself as the key object, so the key and the
        // view are the same reference.
        return arg0 == arg1;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Repaints the dots on every primary-item call as well as from the page-change listener,
        // so the dots follow the page even when no scroll event fires.
        selectPage(position);
    }

    @Override
    public void destroyItem(View arg0, int pageIdx, Object arg2) {
        // The page is only hidden, never removed, so its inflated gift views and their state are
        // kept for the next instantiateItem.
        if (pageIdx >= 0 && pageIdx < pageViewArray.size()) {
            ViewGroup pageLayout = this.pageViewArray.get(pageIdx);
            pageLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public Object instantiateItem(View arg0, int pageIdx) {

        RelativeLayout pageLayer = null;
        // An out-of-range index skips all work and returns null.
        if (pageIdx >= 0 && pageIdx < pageViewArray.size()) {
            pageLayer = this.pageViewArray.get(pageIdx);
            GiftItem[] giftItems = GiftPage.giftItemsArray[pageIdx];

            for (int i = 0; i < giftItems.length; i++) {
                GiftItem giftItem = giftItems[i];
                if (giftItem != null) {
                    // Inflation, click wiring and placement happen once per GiftItem; later visits
                    // only refresh the texts and image below.
                    if (giftItem.view == null) {
                        ViewGroup giftItemLayout = (ViewGroup) LayoutInflater.from(viewPager.getContext())
                                .inflate(R.layout.gift_item, null);
                        giftItem.view = giftItemLayout;
                        giftItem.view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectGiftView(v);
                            }
                        });

                        pageLayer.addView(giftItem.view);

                        // 设置位置
                        if (i < 5) {
                            giftItem.view.setX(offset + AppGlobal.getPX(56) * i);
                            giftItem.view.setY(AppGlobal.getPX(10));
                        } else {
                            giftItem.view.setX(offset + (i - 5) * AppGlobal.getPX(56));
                            giftItem.view.setY(AppGlobal.getPX(100));
                        }

                        // Restores the shared selection on a freshly inflated view, because
                        // selectGiftView only reaches items whose views already exist.
                        if (pageIdx == curSelectedGiftItemPage && i == curSelectedGiftItemPos) {
                            selectGiftItem(giftItem, true);
                        } else {
                            selectGiftItem(giftItem, false);
                        }
                    }

                    TextView needPayForMoneyTxt = (TextView) giftItem.view.findViewById(R.id.needPayForMoneyTxt);
                    TextView addPopularityTxt = (TextView) giftItem.view.findViewById(R.id.addPopularityTxt);
                    ImageButton giftItemBtn = (ImageButton) giftItem.view.findViewById(R.id.giftItemBtn);

                    // The shown price is the gift's own cost.
                    needPayForMoneyTxt.setText("" + giftItem.getNeedMoney());
                    addPopularityTxt.setText("+" + giftItem.getPopularity() + "人气");
                    giftItemBtn.setBackgroundResource(giftItem.getImgResId());
                }
            }
            pageLayer.setVisibility(View.VISIBLE);
        }

        return pageLayer;
    }

    public GiftItem getCurSelectedGiftItem() {
        // Reads the static selection; it returns whatever the slot holds, which may be null, since
        // other code here treats null slots as possible.
        GiftItem giftItems[] = GiftPage.giftItemsArray[curSelectedGiftItemPage];
        return giftItems[curSelectedGiftItemPos];
    }

    private void selectGiftView(View v) {
        // Scans every page rather than only the current one, so exactly one created view across
        // all pages shows the selected marker.
        for (int pageIndex = 0; pageIndex < GiftPage.giftItemsArray.length; pageIndex++) {
            GiftItem giftItems[] = GiftPage.giftItemsArray[pageIndex];

            for (int itemIndex = 0; itemIndex < giftItems.length; itemIndex++) {
                GiftItem giftItem = giftItems[itemIndex];
                if (giftItem != null && giftItem.view != null) {
                    // The match is by view reference, since each GiftItem owns the one view it was
                    // given at inflation.
                    if (giftItem.view.equals(v)) {
                        curSelectedGiftItemPage = pageIndex;
                        curSelectedGiftItemPos = itemIndex;

                        selectGiftItem(giftItem, true);
                    } else {
                        selectGiftItem(giftItem, false);
                    }
                }
            }
        }
    }

    private void selectGiftItem(GiftItem giftItem, boolean flg) {
        if (giftItem.view != null) {
            ImageView selectedImg = (ImageView) giftItem.view.findViewById(R.id.selectedImg);
            selectedImg.setVisibility(flg ? View.VISIBLE : View.GONE);
        }
    }

    private void selectPage(int position) {
        for (int i = 0; i < pageViewPointArray.size(); i++) {
            ImageView imageView = pageViewPointArray.get(i);
            imageView.setBackgroundResource(position == i ? R.drawable.common_split : R.drawable.common_split2);
        }
    }

    /**
     * Detaches each page from its parent and empties it, then clears both lists, so getCount()
     * returns 0 afterwards; the static selection is left as it was.
     */
    public void release() {
        for (int i = 0; i < pageViewArray.size(); i++) {
            ViewGroup page = pageViewArray.get(i);
            ViewGroup layout = (ViewGroup) page.getParent();
            if (layout != null) {
                layout.removeView(page);
            }
            page.removeAllViews();
        }
        pageViewArray.clear();
        pageViewPointArray.clear();
        viewPager.setOnPageChangeListener(null);
    }

    class GiftPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            selectPage(position);
        }
    }

}
