/*
 * A chat-line text view preset to 14sp green text with a black shadow, with helpers that append a
 * coloured run of text to a given TextView. Each helper appends after the existing text, so
 * successive calls build one line, such as a coloured nick followed by a message in another
 * colour.
 */
package com.solvobex.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Desc：聊天列表中的一条消息
 */
public class ChatItem extends TextView {

    public ChatItem(Context context) {
        super(context);
        setTextSize(14);
        setTextColor(Color.GREEN);
        setShadowLayer(2, 1, 2, Color.BLACK);
    }

    /**
     * Colours the whole body. txt need not be this item, though ChatPage passes the item itself. A
     * null body throws NullPointerException.
     */
    public void addForeColorSpan(TextView txt, String body, int color) {
        SpannableString spanString = new SpannableString(body);
        ForegroundColorSpan span = new ForegroundColorSpan(color);

        //Spannable的flag标识前后输入的字符是否在本区域有效：
        //Spanned.SPAN_EXCLUSIVE_EXCLUSIVE： 前后都不包括，即在指定范围的前面和后面插入新字符都不会应用新样式；
        //Spannable.SPAN_EXCLUSIVE_INCLUSIVE 前面不包括后面包括；
        //Spanned.SPAN_INCLUSIVE_EXCLUSIVE： 前面包括后面不包括；
        //Spannable.SPAN_INCLUSIVE_INCLUSIVE： 前后都包括；

        spanString.setSpan(span, 0, body.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt.append(spanString);
    }

    public void addForeAndBgColorSpan(TextView txt, String body, int fColor, int bColor) {
        SpannableString spanString = new SpannableString(body);
        ForegroundColorSpan fSpan = new ForegroundColorSpan(fColor);
        BackgroundColorSpan gSpan = new BackgroundColorSpan(bColor);
        // Both spans cover the full body, so the text colour and the highlight colour match
        // exactly the run being appended.
        spanString.setSpan(fSpan, 0, body.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(gSpan, 0, body.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txt.append(spanString);
    }

    public void addUrlSpan(TextView txt, String body, int color) {

    }

    public void addImageSpan(TextView txt, int imgId) {
        //只追加一个空白占位，图片本身不绘制
        SpannableString spanString = new SpannableString(" ");

        txt.append(spanString);
	}

}
