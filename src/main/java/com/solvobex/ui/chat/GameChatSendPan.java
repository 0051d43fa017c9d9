/*
 * Shows a bottom-anchored, undimmed chat input dialog that forces the soft keyboard open after it
 * starts and sends typed text through MessageSend. The field holds one of two grey placeholder
 * strings, picked by the loudspeaker toggle. Clicking or typing clears the placeholder. Sending
 * real text hides the keyboard, which also dismisses the dialog. The toggle, the placeholder swap
 * and the chat type sent all share isBarraged.
 */
package com.solvobex.ui.chat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.ChatTypes;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.ui.components.ChatEditText;

public class GameChatSendPan extends Dialog{
	private View myView;
	//是否开启大喇叭
	private boolean isBarraged = false;
	private ImageButton barrageSwitchBtn;
	private ChatEditText chatTxt;
	private ImageButton sendBtn;
	
	//自身引用
	private GameChatSendPan self = this;
	
	public GameChatSendPan(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is called later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置一个透明度为0的透明蒙层
		getWindow().setDimAmount(0.0f);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		//设置整个dialog在屏幕下方
		WindowManager.LayoutParams lp = getWindow().getAttributes(); 
		lp.width = AppGlobal.SCEEN_W;
		lp.height = lp.height;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		
		myView = LayoutInflater.from(getContext()).inflate(R.layout.game_chat_layout, null);
		this.setContentView(myView);
		
		init();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Posted to the main looper 100 ms later, so the keyboard is forced open and the field
		// focused only after onStart has returned.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				showSoftKey(true);
			}
		},100);
	}
	
	/**
	 * The listeners in initEvent are attached after initUI sets the placeholder, so that first
	 * setText never reaches the text watcher.
	 */
	private void init() {
		initUI();
		initEvent();
		initData();
	}
	private void initUI() {
		barrageSwitchBtn = (ImageButton)myView.findViewById(R.id.barrageSwitchBtn);
		sendBtn = (ImageButton)myView.findViewById(R.id.sendBtn);
		chatTxt = (ChatEditText)myView.findViewById(R.id.chatTxt);
		
		// The placeholder is real text rather than a hint, so every later check compares against
		// the literal string.
		chatTxt.setText("和大家说点什么");
		chatTxt.setTextColor(0xFFC0C0C0);
		chatTxt.setSelection(0);
		chatTxt.setDialog(this);
		
		changeBarrageSwitchBtn(isBarraged);
	}
	private void initEvent() {
		chatTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking while either placeholder is shown empties the field and switches it to
				// black text.
				if(chatTxt.getText().toString().equals("和大家说点什么") || chatTxt.getText().toString().equals("开启大喇叭，1钻石/条")){
					chatTxt.setText("");
					chatTxt.setTextColor(0xFF000000);
					chatTxt.setSelection(0);
				}
				
			}
		});
		//txt监听
		chatTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Placeholder swaps made by changeBarrageSwitchTip pass through untouched.
				if(s.toString().equals("和大家说点什么") || s.toString().equals("开启大喇叭，1钻石/条")) return;
				// The watcher removes itself on the first other change, so it runs only once, and
				// it keeps just the newly inserted characters. For example, typing "a" at position
				// 0 into the 7-character default placeholder gives start 0 and count 1, so the
				// field becomes "a" with the cursor at 1.
				chatTxt.removeTextChangedListener(this);
				chatTxt.setText(s.toString().substring(start, start + count));
				chatTxt.setTextColor(0xFF000000);
				chatTxt.setSelection(count);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		barrageSwitchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeBarrageSwitchBtn(!isBarraged);
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = chatTxt.getText().toString().trim();
				// Empty, whitespace-only or placeholder input is not sent. Hiding the keyboard also
				// dismisses the dialog.
				if(msg.length() > 0 && !msg.equals("和大家说点什么") && !msg.equals("开启大喇叭，1钻石/条")){
					showSoftKey(false);
					chatTxt.setText("");
					// The chat type is ChatTypes.MSG_SPEAKER when the toggle is on and 0
					// otherwise.
					MessageSend.getInstance().s11000Chat(isBarraged ? ChatTypes.MSG_SPEAKER:0,msg);
				}
			}
		});		
		
		
	}
	private void initData() {}
	
	/**
	 * true forces the keyboard open and focuses the field. false hides it and dismisses this
	 * dialog.
	 */
	private void showSoftKey(boolean flg) {
		InputMethodManager inputManager = (InputMethodManager) chatTxt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(flg){
			inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
		}else{
			inputManager.hideSoftInputFromWindow(chatTxt.getApplicationWindowToken(),0);
		}
		//退出或进入
		if(flg){
			chatTxt.requestFocus();
	        chatTxt.findFocus();
		}else{
			this.dismiss();
		}
	}
	
	//大喇叭开关
	private void changeBarrageSwitchBtn(boolean isBarraged) {
		barrageSwitchBtn.setImageResource(isBarraged ? R.drawable.game_chat_acfun_on : R.drawable.game_chat_acfun_off);
		// This must be stored before changeBarrageSwitchTip runs, because that method reads the
		// field, not the parameter.
		this.isBarraged = isBarraged;
		//填写提示
		changeBarrageSwitchTip();
	}
	//切换大喇叭填写框显示
	private void changeBarrageSwitchTip() {
		// Only an exact placeholder is swapped for the other one. Text the user typed stays as it
		// is when the toggle changes.
		if(isBarraged && chatTxt.getText().toString().equals("和大家说点什么"))			chatTxt.setText("开启大喇叭，1钻石/条");
		else if(!isBarraged && chatTxt.getText().toString().equals("开启大喇叭，1钻石/条"))	chatTxt.setText("和大家说点什么");
	}
}
