/*
 * Stretches a LinearLayout used as a ListView row so it fills the list height left below the rows
 * before it. Each earlier row is re-measured at this width with unspecified height, and the
 * heights are summed.
 */
package com.solvobex.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListView;

public class EmbededLoadingContainer extends LinearLayout{
	public EmbededLoadingContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ViewParent parentview=getParent(); 
		if(parentview instanceof ListView)
		{
		 int widthSize=0,heightSize=0,parentheight=0,childheight=0;
		 ListView listview=(ListView)parentview;
		 widthSize=MeasureSpec.getSize(widthMeasureSpec);
		 heightSize=this.getMeasuredHeight();
		 parentheight=listview.getMeasuredHeight();
		 Log.v("view params:",(listview.getHeight()+","+listview.getMeasuredHeight()+","+listview.getTop()+","+listview.getBottom()));
		 // If this view is not a current child, indexOfChild returns -1, the loop is skipped and
		 // the remainder is the full list height.
		 int indexthis=listview.indexOfChild(this);
		 // 累加本项之前各子项的高度，用于将本项撑满列表剩余空间
		 for(int index=0;index<indexthis;index++)
		 { 
		   View childview=listview.getChildAt(index);
		   int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
           int childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
		   childview.measure(childWidthSpec, childHeightSpec);
		   childheight+=childview.getMeasuredHeight();
		 }
		 // For example, a list of 800 with earlier rows of 300 leaves 500, which is more than an
		 // own height of 200, so the height becomes 500. A smaller remainder keeps the normal
		 // measurement.
		 if((parentheight-childheight)>heightSize)
		 setMeasuredDimension(widthSize,(parentheight-childheight));
		}
	}
}
