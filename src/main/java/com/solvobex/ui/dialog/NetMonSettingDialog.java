/*
 * Dialog for viewing and editing five integer network-monitor settings kept as static fields in
 * AppGlobal: server ping, upload speed, upload Plr, upload Rtt and download Plr. onCreate sizes
 * the window and builds the views. Each time the dialog starts, onStart copies the current values
 * into the text fields. The OK button parses the fields back and writes them only if all five
 * parse. The values are shared global state, so any code that reads AppGlobal sees the new numbers
 * after OK.
 */
package com.solvobex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;

public class NetMonSettingDialog extends Dialog{
    private View myView;
    private EditText serverPingEtxt;
    private EditText upLoadSpeedEtxt;
    private EditText upLoadPlrEtxt;
    private EditText upLoadRttEtxt;
    private EditText downLoadPlrEtxt;
    private View okBtn;
    /**
     * Width in pixels is 300 times AppGlobal.SCREEN_SCALE, read when the dialog is constructed; a
     * scale of 2.0 gives 600, and the int cast drops any fraction.
     */
    private final int PAN_W  = (int) (300 * AppGlobal.SCREEN_SCALE);
    public NetMonSettingDialog(Context context) {
        super(context);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 0xccffffff is white with alpha 0xcc (204 of 255), so the window background is mostly
        // opaque white.
        getWindow().setBackgroundDrawable(new ColorDrawable(0xccffffff));
        // Fixed width, height wrapping the content, centered; the changed attributes are set back
        // on the window for them to take effect.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = PAN_W;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        myView = LayoutInflater.from(getContext()).inflate(R.layout.net_monitor_setting_fm, null);
        setContentView(myView);
        initUI();
        initEvent();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Because refreshing happens in onStart rather than onCreate, reshowing the dialog
        // discards unsaved edits and shows the current global values.
        refreshInfo();
    }
    private void initUI(){
        serverPingEtxt = (EditText) myView.findViewById(R.id.netMonServerPingEtxt);
        upLoadSpeedEtxt = (EditText) myView.findViewById(R.id.netMonUpSpeedEtxt);
        upLoadPlrEtxt = (EditText) myView.findViewById(R.id.netMonUpPlrEtxt);
        upLoadRttEtxt = (EditText) myView.findViewById(R.id.netMonUpPingEtxt);
        downLoadPlrEtxt = (EditText) myView.findViewById(R.id.netMonDownPlrEtxt);
        okBtn = myView.findViewById(R.id.netMonOkBtn);
    }
    private void initEvent(){
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer.parseInt throws on empty or non-numeric text. All fields are parsed
                // first, so on such text no value is written and the dialog stays open.
                int serverPing, upLoadSpeed, upLoadPlr, upLoadRtt, downLoadPlr;
                try {
                    serverPing = Integer.parseInt(serverPingEtxt.getText().toString());
                    upLoadSpeed = Integer.parseInt(upLoadSpeedEtxt.getText().toString());
                    upLoadPlr = Integer.parseInt(upLoadPlrEtxt.getText().toString());
                    upLoadRtt = Integer.parseInt(upLoadRttEtxt.getText().toString());
                    downLoadPlr = Integer.parseInt(downLoadPlrEtxt.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                AppGlobal.netServerPing = serverPing;
                AppGlobal.netUpLoadSpeed = upLoadSpeed;
                AppGlobal.netUpLoadPlr = upLoadPlr;
                AppGlobal.netUpLoadRtt = upLoadRtt;
                AppGlobal.netDownLoadPlr = downLoadPlr;
                dismiss();
            }
        });
    }
    /**
     * Numbers become text by string concatenation, for example 45 becomes "45", which the OK
     * handler parses back with Integer.parseInt.
     */
    private void refreshInfo(){
        serverPingEtxt.setText(""+AppGlobal.netServerPing);
        upLoadSpeedEtxt.setText(""+AppGlobal.netUpLoadSpeed);
        upLoadPlrEtxt.setText(""+AppGlobal.netUpLoadPlr);
        upLoadRttEtxt.setText(""+AppGlobal.netUpLoadRtt);
        downLoadPlrEtxt.setText(""+AppGlobal.netDownLoadPlr);
    }

    /**
     * Only calls the constructor; callers still have to show the dialog themselves.
     */
    public static NetMonSettingDialog newInstance(Context context) {
        return new NetMonSettingDialog(context);
    }
}
