/*
 * Shows one gift notification row. setModel fills the sender name, message and gift image from a
 * GiftAminItem. startAnimation builds one AnimatorSet that slides the row and gift in, pulses the
 * count label while raising model.itemSum toward model.itemAddNum, and fades the row out.
 * startObjectAnimation offers a second path: after the slide-ins, scaleGiftNumAnimator chains one
 * pulse at a time and calls endAnimator once the target is reached. isShowing and model.isShow are
 * set while a run is active and cleared by its end listener. setModel must run before either path,
 * because both read model fields.
 */
package com.solvobex.ui.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.ui.gift.GiftAminItem;
import com.solvobex.utils.GiftAnimationUtil;

public class GiftFrameLayout extends FrameLayout {

    private LayoutInflater mInflater;

    private RelativeLayout anim_rl;
    private ImageView anim_gift;
    private ImageView anim_light;
    private StrokeTextView anim_num;

    private ImageView anim_header;
    private TextView anim_nickname;
    private TextView anim_sign;

    /**
     * Shared with the caller: the animation listeners change itemSum and isShow on this same
     * object, so progress is visible outside the view.
     */
    private GiftAminItem model;
    /**
     * Counter shown in the label. It is pre-incremented before each display and reset to 1 when a
     * run ends.
     */
    int starNum = 1;
    int repeatCount = 0;
    private boolean isShowing = false;

    public GiftFrameLayout(Context context) {
        this(context, null);
    }

    public GiftFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        initView();
    }

    private void initView() {
        // attachToRoot is true, so v is this layout and the lookups below search the inflated
        // children.
        View v = mInflater.inflate(R.layout.animation_layout, this, true);
        anim_rl = (RelativeLayout) v.findViewById(R.id.animation_person_rl);
        anim_gift = (ImageView) v.findViewById(R.id.animation_gift);
        anim_light = (ImageView) v.findViewById(R.id.animation_light);
        anim_num = (StrokeTextView) v.findViewById(R.id.animation_num);
        anim_header = (ImageView) v.findViewById(R.id.gift_userheader_iv);
        anim_nickname = (TextView) v.findViewById(R.id.gift_usernickname_tv);
        anim_sign = (TextView) v.findViewById(R.id.gift_usersign_tv);
    }

    public void hideView() {
        anim_gift.setVisibility(INVISIBLE);
        anim_light.setVisibility(INVISIBLE);
        anim_num.setVisibility(INVISIBLE);
    }

    public void setModel(GiftAminItem model) {
        this.model = model;
        // Set here and cleared only by an end listener in startAnimation or endAnimator.
        this.model.isShow = true;
        // An itemNum of 0 leaves the previous repeatCount in place.
        if (model.itemNum != 0) repeatCount = model.itemNum;
        // An empty nick or message keeps the text from the previously set model rather than
        // clearing it.
        if (!TextUtils.isEmpty(model.nick)) anim_nickname.setText(model.nick);
        if (!TextUtils.isEmpty(model.itemInfoMsg)) anim_sign.setText(model.itemInfoMsg);

        anim_gift.setImageResource(model.itemInfo.imgResId);
    }

    //判断是否在显示
    public boolean isShowing() {
        return isShowing;
    }

    public AnimatorSet startAnimation() {
        // For example, itemNum 3 and itemSum 5 call startAnimation(2, 5).
        return startAnimation(model.itemNum - 1, model.itemSum);
    }

    //动画
    public AnimatorSet startAnimation(int repeatCount, int startNum) {
        // Hides the gift, light and number first, so each appears only when its own animator
        // starts or ends.
        hideView();
        starNum = startNum;

        final ObjectAnimator flyFromLtoR =
                GiftAnimationUtil.createFlyFromLtoR(anim_rl, -getWidth(), 0.0f, 400, new OvershootInterpolator());
        flyFromLtoR.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setVisibility(View.VISIBLE);
                setAlpha(1.0f);

                isShowing = true;

                // Pre-increment: with startNum 5 the first label is "x 6" and itemSum goes from 5
                // to 6, so the label and the model advance together.
                anim_num.setText("x " + (++starNum));
                model.itemSum = model.itemSum + 1;

                Log.i("TAG", "flyFromLtoR A start");
            }
        });

        final ObjectAnimator flyFromLtoR_gift =
                GiftAnimationUtil.createFlyFromLtoR(anim_gift, -getWidth(), 0.0f, 400, new DecelerateInterpolator());
        flyFromLtoR_gift.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                anim_gift.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The light effect and the number appear only after the gift has finished sliding
                // in.
                GiftAnimationUtil.startAnimationDrawable(anim_light);

                anim_num.setVisibility(VISIBLE);
            }
        });

        int count = 0;
        if (model.itemAddNum != 1) {
            count = model.itemAddNum - model.itemSum;
        }
        final ObjectAnimator scaleGiftNum = GiftAnimationUtil.scaleGiftNum(anim_num, model.itemAddNum - model.itemSum);
        scaleGiftNum.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The repeat count is read when this animator starts, so it includes increments
                // made before then. For example, itemAddNum 6 and itemSum 4 give 2 repeats, which
                // show "x 5" and "x 6" (from starNum 4) and bring itemSum to 6.
                scaleGiftNum.setRepeatCount(model.itemAddNum - model.itemSum);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Each repeat advances the label and itemSum by one, keeping them in step.
                anim_num.setText("x " + (++starNum));

                model.itemSum = model.itemSum + 1;

                int t = model.itemAddNum - model.itemSum;
                t = t + 1;

                int count = scaleGiftNum.getRepeatCount();

                Log.e("onAnimationRepeat", "onAnimationRepeat count: " + t + " model.itemAddNum:"
                        + model.itemAddNum + " model.itemSum: " + model.itemSum + " getRepeatCount: " + count);
            }
        });


        final ObjectAnimator alphaShow = GiftAnimationUtil.createFadeAnimator(this, 0, -100, 300, 400);
        alphaShow.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Leaves the whole layout invisible. The next run's first start listener sets
                // VISIBLE and alpha 1 again.
                setVisibility(View.INVISIBLE);
            }
        });

        final ObjectAnimator alphaHide = GiftAnimationUtil.createFadeAnimator(this, 100, 0, 20, 0);

        final AnimatorSet set = GiftAnimationUtil.startAnimation(flyFromLtoR, flyFromLtoR_gift, scaleGiftNum, alphaShow
                , alphaHide
        );

        // Clears the running state when the whole set ends, so isShowing() reports the view as
        // free for reuse.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                starNum = 1;
                isShowing = false;
                model.isShow = false;
            }
        });
        return set;
    }

    public ObjectAnimator startObjectAnimation() {
        // Second path: only the slide-ins run here, and the count pulses are chained afterwards by
        // scaleGiftNumAnimator.
        hideView();


        final ObjectAnimator flyFromLtoR =
                GiftAnimationUtil.createFlyFromLtoR(anim_rl, -getWidth(), 0.0f, 400, new OvershootInterpolator());
        flyFromLtoR.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setVisibility(View.VISIBLE);
                setAlpha(1.0f);

                isShowing = true;

                Log.i("TAG", "flyFromLtoR A start");
            }
        });

        final ObjectAnimator flyFromLtoR_gift =
                GiftAnimationUtil.createFlyFromLtoR(anim_gift, -getWidth(), 0.0f, 400, new DecelerateInterpolator());
        flyFromLtoR_gift.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                anim_gift.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                GiftAnimationUtil.startAnimationDrawable(anim_light);

                anim_num.setVisibility(VISIBLE);
            }
        });


        final AnimatorSet FinalStart = GiftAnimationUtil.startFlyFromLtoRAnimation(flyFromLtoR, flyFromLtoR_gift);
        FinalStart.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Starts the one-pulse-at-a-time chain only once both slide-ins have ended.
                scaleGiftNumAnimator(anim_num, 0);
            }
        });

        return null;
    }

    public void setAnimatorListener(Animator.AnimatorListener listener) {
        mAnimatorListener = listener;
    }

    /**
     * Only endAnimator attaches this listener; the set from startAnimation does not.
     */
    private Animator.AnimatorListener mAnimatorListener;

    public AnimatorSet endAnimator() {

        final ObjectAnimator alphaShow = GiftAnimationUtil.createFadeAnimator(this, 0, -100, 300, 400);
        alphaShow.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.INVISIBLE);
            }
        });

        final ObjectAnimator alphaHide = GiftAnimationUtil.createFadeAnimator(this, 100, 0, 20, 0);
        // Clears starNum, isShowing and model.isShow when the final fade ends.
        alphaHide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                starNum = 1;
                isShowing = false;
                model.isShow = false;
            }
        });

        // Added after the reset listener, so the external listener is notified when that state is
        // already cleared.
        if (mAnimatorListener != null) alphaHide.addListener(mAnimatorListener);

        return GiftAnimationUtil.startFlyFromLtoRAnimation(alphaShow, alphaHide);
    }

    //礼物数量缩放动画，同时数量递增
    public void scaleGiftNumAnimator(final TextView target, final int num) {
        // Each call builds a new animator, and its end listener either calls this method again or
        // calls endAnimator.
        final ObjectAnimator animator = GiftAnimationUtil.scaleGiftNum(anim_num, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Increments itemSum before showing it, so the label always equals the updated
                // model count.
                anim_num.setText("x " + (++model.itemSum));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // For example, itemSum 2 and itemAddNum 4 give pulses "x 3" and "x 4". After the
                // second pulse, 4 > 4 is false, so the fade-out begins.
                if (model.itemAddNum > model.itemSum) {
                    scaleGiftNumAnimator(target, 0);
                } else {
                    endAnimator();
                }
            }
        });
        animator.start();
    }
}
