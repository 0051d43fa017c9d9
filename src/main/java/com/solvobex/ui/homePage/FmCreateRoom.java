/*
 * Lets the user create a game room by entering a title, a player count and one of three room
 * types. A tap on the OK button checks the killerRoomEntering flag and camera and microphone
 * permissions, registers for the room-token event, and asks the matching controller to create the
 * room. When the token event reports code 0, the matching room fragment opens for result
 * CREATE_ROOM, and a RESULT_OK reply switches the home bottom bar to its first tab. The
 * isCreateingRoom flag blocks repeated taps until a hide change, onStop or a socket reconnect
 * clears it. Socket open and close tips are registered while the fragment is shown.
 */
package com.solvobex.ui.homePage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.consts.GameConst;
import com.solvobex.controller.KillerRoomController;
import com.solvobex.controller.SpyRoomController;
import com.solvobex.controller.dixitController.DixitRoomController;
import com.solvobex.ui.base.baseFragment.BaseFragment;
import com.solvobex.ui.dixitRoom.DixitRoomPan;
import com.solvobex.ui.killerroom.KillerRoomPan;
import com.solvobex.ui.spyroom.SpyRoomPan;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.PermisionUtil;
import com.solvobex.utils.UIUtil;

/**
 * 创建房间
 */
public class FmCreateRoom extends BaseFragment {
    /**
     * The request code passed to every room fragment and checked in onFragmentResult.
     */
    public static final int CREATE_ROOM = 100;
    private View myView;
    private Button okBtn;
    private ImageButton closeBtn;
    private EditText titleTxt;
    private RadioGroup playerNumRadioGrp, roomTypeRadioGrp;
    private int roomTypeID;// 房间类型
    private String defaultTitleStr;
    private KillerRoomPan fmGameRoom;
    private SpyRoomPan spyRoom;
    private DixitRoomPan dixitRoomPan;
    /**
     * Set on the first OK tap and stays set even when no request is sent (flag raised or
     * permissions missing), until onHiddenChanged, onStop or onSocketConnected clears it.
     */
    private boolean isCreateingRoom = false;

    private FmCreateRoom self = this;

    /**
     * The arguments Bundle is empty.
     */
    public static FmCreateRoom newInstance() {
        FmCreateRoom fragment = new FmCreateRoom();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.fragment_fm_create_room, container, false);
        initUI();
        initEvent();
        initData();
        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Any show or hide allows a new create attempt; socket tips are listened to only while the
        // fragment is shown.
        isCreateingRoom = false;
        if (hidden) {
            EventMgr.del(EventMsg.SOCKET_CLOSED, this, "onSocketClosed");
            EventMgr.del(EventMsg.SOCKET_CONNECTED, this, "onSocketConnected");
        } else {
            EventMgr.reg(EventMsg.SOCKET_CLOSED, this, "onSocketClosed");
            EventMgr.reg(EventMsg.SOCKET_CONNECTED, this, "onSocketConnected");
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only a successful return from a room opened by this fragment moves the home screen to
        // its first tab.
        if (requestCode == CREATE_ROOM && resultCode == Activity.RESULT_OK) {
            ((ActivityHomePage) _mActivity).mBottomBar.setCurrentItem(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the one-shot token listener so a token that arrives after the fragment stops
        // opens no room.
        isCreateingRoom = false;
        EventMgr.del(EventMsg.GAME_GETED_ROOM_TOKEN, self, "onTokenGeted");
        hideInput();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventMgr.del(EventMsg.SOCKET_CLOSED, this, "onSocketClosed");
        EventMgr.del(EventMsg.SOCKET_CONNECTED, this, "onSocketConnected");
    }

    private void initUI() {
        defaultTitleStr = getString(R.string.abc_create_default_title);
        okBtn = (Button) myView.findViewById(R.id.createOkBtn);
        closeBtn = (ImageButton) myView.findViewById(R.id.createCloseBtn);

        playerNumRadioGrp = (RadioGroup) myView.findViewById(R.id.createRoomNumTypRGrp);
        roomTypeRadioGrp = (RadioGroup) myView.findViewById(R.id.createRoomTypRGrp);

        titleTxt = (EditText) myView.findViewById(R.id.createRoomTitleInput);
        titleTxt.setText(defaultTitleStr);
    }

    private void initEvent() {
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCreateingRoom)
                    return;
                isCreateingRoom = true;

                // No request is sent while killerRoomEntering is set, and the tap then does
                // nothing visible.
                if (!AppGlobal.killerRoomEntering) {
                    boolean camState = PermisionUtil.checkCamPermision();
                    boolean micState = PermisionUtil.checkAudioPermision();
                    if (camState && micState) {
                        createRoom();
                    } else {
                        // Builds one alert listing each missing permission on its own line after
                        // the general message.
                        String alertStr = getString(R.string.abc_tips_permision_1);
                        if (!camState) {
                            alertStr += ("\n" + getString(R.string.abc_tips_permision_cam));
                        }
                        if (!micState) {
                            alertStr += ("\n" + getString(R.string.abc_tips_permision_mic));
                        }

                        UIUtil.showAlert("提示", alertStr, AppGlobal.appCurActivity);
                    }
                }
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Socket handlers are registered here when the view is created, and again on each show;
        // onDestroy removes them.
        EventMgr.reg(EventMsg.SOCKET_CLOSED, this, "onSocketClosed");
        EventMgr.reg(EventMsg.SOCKET_CONNECTED, this, "onSocketConnected");
    }

    private void initData() {
        isCreateingRoom = false;
    }

    /**
     * 创建房间
     */
    private void createRoom() {
        String titleStr = titleTxt.getText().toString().trim();
        // A title left at the default text is sent as an empty string.
        if (titleStr.equals(defaultTitleStr))
            titleStr = "";

        GameConst.ROOM_PLAYER_NUM roomNum;
        int rdid = playerNumRadioGrp.getCheckedRadioButtonId();
        // With no button checked, getCheckedRadioButtonId returns -1, which falls to the default
        // of NUM_8.
        switch (rdid) {
            case R.id.createRoomNumType1:
                roomNum = GameConst.ROOM_PLAYER_NUM.NUM_8;
                break;
            case R.id.createRoomNumType2:
                roomNum = GameConst.ROOM_PLAYER_NUM.NUM_12;
                break;
            case R.id.createRoomNumType3:
                roomNum = GameConst.ROOM_PLAYER_NUM.NUM_16;
                break;
            default:
                roomNum = GameConst.ROOM_PLAYER_NUM.NUM_8;
                break;
        }

        // Stored in a field so onTokenGeted can pick the same room type when the token event
        // arrives later.
        roomTypeID = roomTypeRadioGrp.getCheckedRadioButtonId();

        // Registered before the controller call so the handler is already in place when the token
        // event is raised; the same name string must match the del calls in onTokenGeted and
        // onStop.
        EventMgr.reg(EventMsg.GAME_GETED_ROOM_TOKEN, self, "onTokenGeted", 1);

        switch (roomTypeID) {
            case R.id.createRoomType1:
                KillerRoomController.getInstance().createRoom(titleStr, roomNum);
                break;
            case R.id.createRoomType2:
                SpyRoomController.getInstance().createRoom(titleStr, roomNum);
                break;
            case R.id.createRoomType3:
                DixitRoomController.getInstance().createRoom(titleStr, roomNum);
                break;
            default:

                break;
        }
    }

    private void showGameRoom() {
        self.getActivity().getSupportFragmentManager();
        // The room fragment is created once and reused on later creations from this screen;
        // showSpyRoom and showDixitRoom follow the same pattern.
        if (fmGameRoom == null) {
            fmGameRoom = KillerRoomPan.newInstance(CREATE_ROOM);
        }
        startForResult(fmGameRoom, CREATE_ROOM);
    }

    private void showSpyRoom() {
        if (spyRoom == null)
            spyRoom = SpyRoomPan.newInstance(CREATE_ROOM);
        startForResult(spyRoom, CREATE_ROOM);
    }

    private void showDixitRoom() {
        if (dixitRoomPan == null)
            dixitRoomPan = DixitRoomPan.newInstance(CREATE_ROOM);
        startForResult(dixitRoomPan, CREATE_ROOM);
    }

    private void onTokenGeted(int code) {
        // Deregisters before acting so only one token event is handled per createRoom call; a
        // nonzero code opens nothing and leaves isCreateingRoom set.
        EventMgr.del(EventMsg.GAME_GETED_ROOM_TOKEN, this, "onTokenGeted");
        if (code == 0) {
            switch (roomTypeID) {
                case R.id.createRoomType1:
                    showGameRoom();
                    break;
                case R.id.createRoomType2:
                    showSpyRoom();
                    break;
                case R.id.createRoomType3:
                    showDixitRoom();
                    break;
                default:

                    break;
            }
        }
    }

    private void onSocketClosed() {
        UIUtil.showTips(UIUtil.getString(R.string.create_socket_off));
    }

    private void onSocketConnected() {
        UIUtil.showTips(UIUtil.getString(R.string.create_socket_on));
        // A reconnect clears the in-progress flag so the user can try again.
        isCreateingRoom = false;
    }

    private void hideInput() {
        // Called from onStop, so the keyboard closes whenever the fragment leaves the screen.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleTxt.getWindowToken(), 0);
    }
}
