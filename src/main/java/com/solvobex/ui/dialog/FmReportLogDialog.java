/*
 * Dialog that lets the user report a problem by ticking any of five preset reasons and typing a
 * free-text one. It then logs and saves the combined report and uploads the latest log file.
 * onCreate inflates the layout, looks up the views, wires the buttons and clears the inputs in
 * that order, because initEvent and resetState use the fields that initUI fills. Submitting with
 * nothing ticked and nothing typed only shows a tip; otherwise the dialog closes after the upload
 * call.
 */
package com.solvobex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.solvobex.CrashHandler;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.utils.LogFile;
import com.solvobex.utils.UIUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FmReportLogDialog extends Dialog {

    private Context context;
    private View myView;
    private CheckBox cb1;
    private CheckBox cb2;
    private CheckBox cb3;
    private CheckBox cb4;
    private CheckBox cb5;
    private CheckBox[] cbList;
    private EditText reasonEtxt;
    private Button submitBtn;
    private Button cancelBtn;
    /**
     * Reference to this dialog for use inside the anonymous click listeners, where this would mean
     * the listener object.
     */
    private FmReportLogDialog self;
    /**
     * Formats the current date as year-month-day for the log file name cited in the report text.
     */
    private SimpleDateFormat logDayFormat = new SimpleDateFormat("yyyy-MM-dd");

    public FmReportLogDialog(Context context) {
        super(context);
        this.context = context;
        self = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        myView = LayoutInflater.from(context).inflate(R.layout.fm_report_log_dialog, null);
        setContentView(myView);
        initUI();
        initEvent();
        // Clears every tick and the text so the dialog opens with no reason chosen.
        resetState();
    }

    private void resetState(){
        int len = cbList.length;
        for(int i=0;i<len;i++){
            CheckBox cb = cbList[i];
            cb.setChecked(false);
        }
        reasonEtxt.setText("");
    }

    private void initUI() {
        cb1 = (CheckBox) myView.findViewById(R.id.checkBox2);
        cb2 = (CheckBox) myView.findViewById(R.id.checkBox3);
        cb3 = (CheckBox) myView.findViewById(R.id.checkBox4);
        cb4 = (CheckBox) myView.findViewById(R.id.checkBox5);
        cb5 = (CheckBox) myView.findViewById(R.id.checkBox6);
        // The array order sets the order in which reasons appear in the report; resetState and
        // submitReport loop over this array, not the single fields.
        cbList = new CheckBox[]{
                cb1,cb2,cb3,cb4,cb5
        };
        reasonEtxt = (EditText) myView.findViewById(R.id.editText);
        submitBtn = (Button) myView.findViewById(R.id.reportSubmitBtn);
        cancelBtn = (Button) myView.findViewById(R.id.reportCancelBtn);
    }

    private void initEvent() {
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.dismiss();
            }
        });
    }

    private void submitReport() {
        // Each ticked box adds one line of the form "  - label", so two ticked boxes give two
        // lines; typed text adds one more line at the end.
        String rptStr = "";
        int len = cbList.length;
        for(int i=0;i<len;i++){
            CheckBox cb = cbList[i];
            if(cb.isChecked()){
                rptStr += "  - "+cb.getText()+"\n";
            }
        }
        String personReasonStr = reasonEtxt.getText().toString();
        // Text made only of spaces is not equal to "" and still counts as a reason.
        if(!personReasonStr.equals("")) rptStr += "  - "+personReasonStr+"\n";
        // The report is empty only when no box is ticked and no text is typed; the tip is shown
        // and the dialog stays open.
        if(rptStr.equals("")){
            UIUtil.showTips(UIUtil.getString(R.string.abc_submit_al1), Gravity.CENTER | Gravity.CENTER_HORIZONTAL,0,0);
        }else {
            // Wraps the reason lines between a fixed header and a note naming the uploaded file,
            // built from the account uid, an underscore, today's date and _log.txt.
            rptStr = "用户手动提交日志,如下原因：\n"+rptStr+"日志已上传至服务器:";
            rptStr += "http://logs.example/";
            rptStr += AppGlobal.account.uid+"_"+logDayFormat.format(new Date())+"_log.txt";
            rptStr += "\n";
            Log.e("solvobex",rptStr);
            // The report goes to logcat and is stored through CrashHandler before
            // upLoadLastLogFile runs, and only then is the dialog dismissed.
            CrashHandler.getInstance().saveInfo2File(rptStr,false);
            LogFile.upLoadLastLogFile();
            dismiss();
        }
    }
}
