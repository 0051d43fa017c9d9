/*
 * Shows a whole number as a row of digit images after a fixed digitx image. init adds that image
 * plus ten reusable ImageView slots. setNum hides every slot, then fills slots from the left with
 * the digit drawables of num, most significant digit first, and leaves the remaining slots hidden.
 */
package com.solvobex.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvobex.R;

public class NumImageView extends LinearLayout {

	private ImageView digitXImg = null;
	/**
	 * Positional slots: imgs[k] shows the k-th visible digit, not the digit k.
	 */
	private ImageView[] imgs = new ImageView[10];
	private int[] digitImgResIds = {
			R.drawable.digit0,
			R.drawable.digit1,
			R.drawable.digit2,
			R.drawable.digit3,
			R.drawable.digit4,
			R.drawable.digit5,
			R.drawable.digit6,
			R.drawable.digit7,
			R.drawable.digit8,
			R.drawable.digit9,
	};

	public NumImageView(Context context) {
		super(context);
		init();
	}

	public NumImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NumImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}


	private void init() {
		digitXImg = new ImageView(getContext());
		digitXImg.setBackgroundResource(R.drawable.digitx);
		this.addView(digitXImg);
		for (int i=0; i<10; i++) {
			ImageView img;
			// Every slot starts hidden; setNum(0) below reveals none of them.
			imgs[i] = img = new ImageView(getContext());
			img.setVisibility(GONE);
			img.setBackgroundResource(this.digitImgResIds[i]);
			this.addView(img);
		}
		this.setNum(0);
	}

	public void setNum(int num) {
		for (int i=0; i<10; i++) {
			this.imgs[i].setVisibility(GONE);
		}

		// 从最高位开始显示，跳过前导零
		int idx = 0;
		int div;
		int digit;
		// Walks powers of ten from 10^9 down to 1. For 305: positions 9 to 3 give 0 and are
		// skipped, then 3, 0 and 5 fill slots 0, 1 and 2.
		for (int i=9; i>=0; i--) {
			if (i == 0) {
				div = num;
			}
			else {
				div = num / ((int) Math.pow(10, i));
			}

			digit = div % 10;
			// A zero is dropped only before the first shown digit. Zeros after that are kept, so
			// 305 still shows its middle 0, and 0 itself shows no digit.
			if (idx == 0  &&  digit <= 0) {
				digit = -1;
			}

			if (digit >= 0) {
				ImageView img = this.imgs[idx];
				img.setBackgroundResource(digitImgResIds[digit]);
				img.setVisibility(VISIBLE);
				idx++;
			}
		}
	}



}
