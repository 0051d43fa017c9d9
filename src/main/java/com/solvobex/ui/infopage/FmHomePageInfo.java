/*
 * Shows another player's home page: header details (nick, ID, charm count, signature, sex and head
 * icon), follow, message and block buttons, a pager with following and fans child fragments, and
 * icons of the top three donating fans. The player arrives as a parcelable argument read in
 * onCreate, and onActivityCreated binds the views, builds the pager and sends the user-info and
 * donate-rank requests. Replies come back through EventMgr, which is given the fragment and a
 * handler method name; onResume registers the standing handlers and onPause removes them. Most
 * handlers remove their own registration on the first reply, so the follow, heart and refresh
 * requests register their handler just before sending.
 */
package com.solvobex.ui.infopage;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.protobuf.nano.MessageNano;
import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.consts.GameConst;
import com.solvobex.data.PlayerInfo;
import com.solvobex.data.RelationInfo;
import com.solvobex.net.ErrorCode;
import com.solvobex.net.msg.MessageSend;
import com.solvobex.net.nano.Killer;
import com.solvobex.ui.base.fragmentation.SupportFragment;
import com.solvobex.ui.components.GuiImageCircleRequest;
import com.solvobex.ui.infopage.data.FansRankInfos;
import com.solvobex.ui.msg.FmFriendMsg;
import com.solvobex.utils.EventMgr;
import com.solvobex.utils.UIUtil;
import com.solvobex.yyStorage.BS2Client;

public class FmHomePageInfo extends SupportFragment
        implements FmHPInfoFans.FmHpFansCountListener, FmHPInfoFollow.FmHpFollowCountListener,
        FmHPInfoFriend.FmHpFriendCountListener {
  public static final String UID = "uid";
  /**
   * Refers to the fragment itself, so the anonymous click listeners can pass the fragment, not the
   * listener, as the EventMgr target.
   */
  private FmHomePageInfo self = null;
  public static final String INFO_TAG = "playerInfo";
  /**
   * Created lazily by setImageView on first use and shared by every icon the fragment loads.
   */
  private GuiImageCircleRequest headImageRequest;
  private View mView = null;
  private Fragment[] mFragments = null;
  private Button addFriendBtn = null;
  private Button followBtn = null;
  private Button msgBtn = null;
  private Button defriendBtn = null;
  private PlayerInfo playerInfo;
  private TextView playerNickTxt = null;
  private TextView playerUidTxt = null;
  private TextView signTxt = null;
  private ImageButton sendRedHeartBtn = null;
  private ImageView sexImg = null;
  private ImageView myIcon = null;
  private ImageView playerIconView1 = null;
  private ImageView playerIconView2 = null;
  private ImageView playerIconView3 = null;
  private TextView fansListBtn = null;
  /**
   * Slots for the top three donating fans, filled in index order by updateList; its length caps
   * how many rank entries are shown.
   */
  public ImageView[] imgViews = new ImageView[3];
  private TextView heartCountTv;
  private FmFriendMsg fmFriendMsg;
  private int state = 0;
  private TabLayout mIndicator;
  private ViewPager mViewPager;
  private PagerAdapter mAdapter;

  public FmHomePageInfo() {
    self = this;
  }

  public static FmHomePageInfo newInstance(PlayerInfo playerInfo) {
    FmHomePageInfo dialogFragment = new FmHomePageInfo();
    Bundle bundle = new Bundle();
    // The key equals INFO_TAG, which onCreate reads back.
    bundle.putParcelable("playerInfo", playerInfo);
    dialogFragment.setArguments(bundle);
    return dialogFragment;
  }

  /**
   * initUI must find the views before initData hands the pager its adapter, and both requests go
   * out after initData so playerInfo is non-null even when no argument was given.
   */
  private void init() {
    initUI();
    initData();

    // The reply goes to smsg_user_info, registered in onResume, which refreshes follow state, tab
    // counts and header fields.
    MessageSend.getInstance().s13000GetUserInfo(playerInfo.id);
    // The top-three fan icons: updateList, which onResume registers, takes the reply.
    MessageSend.getInstance().s17000UserDonateRank(playerInfo.id, 1);
  }

  private void initData() {
    // Index 0 is the following list and index 1 the fans list; the tab titles, and the tab indices
    // that smsg_user_info updates, follow this order.
    mFragments = new Fragment[2];

    // Without an argument the page falls back to a player with ID 0, so later playerInfo.id reads
    // don't fail.
    if (playerInfo == null) {
      playerInfo = new PlayerInfo();
      playerInfo.id = 0;
    }

    mFragments[0] = FmHPInfoFollow.newInstance(playerInfo.id, this);
    mFragments[1] = FmHPInfoFans.newInstance(playerInfo.id, this);

    mAdapter =
        new FragmentPagerAdapter(getChildFragmentManager()) {
          // Placeholder counts; smsg_user_info later writes the real counts straight onto the
          // tabs, not into this array.
          String[] titles = {"关注 0", "粉丝 0"};

          @Override
          public int getCount() {
            return mFragments.length;
          }

          @Override
          public Fragment getItem(int position) {
            return mFragments[position];
          }

          @Override
          public CharSequence getPageTitle(int position) {
            return titles[position];
          }
        };

    mViewPager.setAdapter(mAdapter);
    // Creates one tab per page, titled by getPageTitle.
    mIndicator.setupWithViewPager(mViewPager);

    mViewPager.setCurrentItem(0);

    if (playerInfo != null) {
      setImageView(myIcon, playerInfo.headUrl);
    }
  }

  private void initUI() {
    int themeColor = getResources().getColor(R.color.colorTipsPanTipGreen);

    heartCountTv = (TextView) mView.findViewById(R.id.heartCountTv);

    mIndicator = (TabLayout) mView.findViewById(R.id.id_stickynavlayout_indicator);
    mViewPager = (ViewPager) mView.findViewById(R.id.id_stickynavlayout_viewpager);

    sendRedHeartBtn = (ImageButton) mView.findViewById(R.id.sendRedHeartBtn);

    playerIconView1 = (ImageView) mView.findViewById(R.id.playerIconView1);
    playerIconView2 = (ImageView) mView.findViewById(R.id.playerIconView2);
    playerIconView3 = (ImageView) mView.findViewById(R.id.playerIconView3);
    imgViews[0] = playerIconView1;
    imgViews[1] = playerIconView2;
    imgViews[2] = playerIconView3;
    fansListBtn = (TextView) mView.findViewById(R.id.fansListBtn);

    addFriendBtn = (Button) mView.findViewById(R.id.addFriendBtn);

    followBtn = (Button) mView.findViewById(R.id.followBtn);

    msgBtn = (Button) mView.findViewById(R.id.msgBtn);

    defriendBtn = (Button) mView.findViewById(R.id.defriendBtn);

    playerNickTxt = (TextView) mView.findViewById(R.id.playerNickTxt);
    playerUidTxt = (TextView) mView.findViewById(R.id.playerUidTxt);
    signTxt = (TextView) mView.findViewById(R.id.playerSignTxt);

    myIcon = (ImageView) mView.findViewById(R.id.myIcon);
    sexImg = (ImageView) mView.findViewById(R.id.sexImg);

    // initUI runs before initData's fallback, so playerInfo may still be null here; the header
    // then keeps the layout defaults until the user-info reply.
    if (playerInfo != null) {
      playerUidTxt.setText("ID " + playerInfo.id);
      playerNickTxt.setText(playerInfo.nick);

      heartCountTv.setText("" + playerInfo.charm);

      // This default stays until smsg_user_info supplies a non-empty signature.
      signTxt.setText("这家伙很懒什么都没留下");

      // Here the girl icon is chosen by GameConst.Sex.girl, as in smsg_user_info.
      if (playerInfo.sex == GameConst.Sex.girl.getSex()) {
        sexImg.setImageDrawable(
            AppGlobal.appCurActivity.getResources().getDrawable(R.drawable.common_girl));
      } else {
        sexImg.setImageDrawable(
            AppGlobal.appCurActivity.getResources().getDrawable(R.drawable.common_boy));
      }
    }

    backBtn = (ImageView) mView.findViewById(R.id.backBtn);
    backBtn.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            _mActivity.onBackPressed();
          }
        });

    // hasFollowed values 1 and 2 both show as followed; any other value, or a missing player,
    // shows as not followed.
    if (playerInfo != null && (playerInfo.hasFollowed == 2 || playerInfo.hasFollowed == 1)) {
      followBtn.setText("已关注");
    } else {
      followBtn.setText("未关注");
    }
  }

  private void initEvent() {
    // Every registration made here is removed in onPause, so these handlers are active only while
    // the page is resumed.
    EventMgr.reg(EventMsg.FRIEND_GET_PLAYER_LIST, self, "smsg_friends");

    EventMgr.reg(EventMsg.FRIEND_PLAYER_CHANG, self, "smsg_friend_change_notice");

    EventMgr.reg(13000, self, "smsg_user_info");

    EventMgr.reg(EventMsg.MSG_FANS_DONATE_RANK, self, "updateList");

    sendRedHeartBtn.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Registered on each click and removed by charmHeartUpdate on its first reply.
            EventMgr.reg(EventMsg.MSG_CHARM_HEART_UPDATE, self, "charmHeartUpdate");
            MessageSend.getInstance().s13003sendCharmHeart(playerInfo.id);
          }
        });

    mViewPager.setOnPageChangeListener(
        new ViewPager.OnPageChangeListener() {
          @Override
          public void onPageScrolled(
              int position, float positionOffset, int positionOffsetPixels) {}

          @Override
          public void onPageSelected(int position) {}

          @Override
          public void onPageScrollStateChanged(int state) {}
        });

    followBtn.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            // Following yourself is refused before any request is sent.
            if (AppGlobal.account.uid == playerInfo.id) {
              UIUtil.showTips("不能关注自已！");
              return;
            }

            // Values 0 and 3 send an add-follow request and values 1 and 2 a delete-follow
            // request; any other value does nothing. Each branch registers its reply handler
            // before sending.
            if (playerInfo.hasFollowed == 3 || playerInfo.hasFollowed == 0) {
              EventMgr.reg(15004, self, "smsg_add_follow");
              MessageSend.getInstance().s15004cmsg_add_follow(playerInfo.id);
            } else if (playerInfo.hasFollowed == 1 || playerInfo.hasFollowed == 2) {
              EventMgr.reg(15005, self, "smsg_del_follow");
              MessageSend.getInstance().s15005cmsg_del_follow(playerInfo.id);
            }
          }
        });
    msgBtn.setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            showFriendMsgPan();
          }
        });
    defriendBtn.setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // Blocking only shows an alert; no request is sent.
            UIUtil.showAlert("", "功能未开放", AppGlobal.appCurActivity);
          }
        });

    fansListBtn.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showFmHomePagePan();
          }
        });
  }

  public void showFriendMsgPan() {
    if (AppGlobal.account.uid == playerInfo.id) {
      followBtn.setText("未关注");
      UIUtil.showTips("不能私信自已！");
      return;
    }

    // Only value 1 allows messaging, so a player in state 2, who still shows as followed, gets the
    // tip instead.
    if (playerInfo.hasFollowed != 1) {
      UIUtil.showTips("此人不是你的不是好友，无法私信，请加好友。");
      return;
    }

    // One FmFriendMsg instance is reused across opens; its relation info is replaced each time
    // before it is started.
    if (fmFriendMsg == null) {
      fmFriendMsg = new FmFriendMsg();
    }

    RelationInfo relationInfo = new RelationInfo();
    relationInfo.uid = playerInfo.id;
    relationInfo.icon = playerInfo.headUrl;
    relationInfo.nick = playerInfo.nick;

    fmFriendMsg.setRelationInfo(relationInfo);

    fmFriendMsg.setIsDialog(false);

    start(fmFriendMsg);
  }

  private void showFmHomePagePan() {
    FmFansDonateRank fmFansDonate = FmFansDonateRank.newInstance(playerInfo);
    start(fmFansDonate);
  }

  private void updateList(FansRankInfos infos) {
    // Removed on the first call, so only one rank reply fills the icons until the page is resumed
    // again.
    EventMgr.del(EventMsg.MSG_FANS_DONATE_RANK, self, "updateList");

    // With no entries the icons keep their layout defaults.
    if (infos == null || infos.fansRankListItem.isEmpty()) {
      return;
    }

    // With five entries, i runs 0, 1 and 2, and the loop returns after filling the third icon;
    // with two entries it ends after i = 1 and leaves the third icon unchanged.
    for (int i = 0; i < infos.fansRankListItem.size(); i++) {

      // A fresh local PlayerInfo is made for each entry, so each click listener captures its own
      // fan, not the page's player.
      final PlayerInfo playerInfo = new PlayerInfo();
      playerInfo.id = infos.fansRankListItem.get(i).uid;
      playerInfo.headUrl = infos.fansRankListItem.get(i).headUrl;
      playerInfo.sex = infos.fansRankListItem.get(i).sex;
      playerInfo.nick = infos.fansRankListItem.get(i).nick;

      setImageView(imgViews[i], playerInfo.headUrl);

      // The fan's page is built in advance, and a click only starts it; clicking the current
      // account's own icon does nothing.
      final FmHomePageInfo fmInfo = newInstance(playerInfo);

      imgViews[i].setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (playerInfo.id != AppGlobal.account.uid) {
                start(fmInfo);
              }
            }
          });

      // only as many entries as there are icon views
      if (i >= imgViews.length - 1) {
        return;
      }
    }
  }

  private void smsg_add_follow(Killer.smsg_add_follow msg) {
    // Removed first so the handler runs once per request. On success it refreshes the stored
    // follow relations and re-registers smsg_user_info, which removed itself after its last reply,
    // to fetch the new follow state and counts.
    EventMgr.del(15004, self, "smsg_add_follow");

    if (msg.code == 0) {

      followBtn.setText("已关注");

      RelationInfo.queryFollow();
      EventMgr.reg(13000, self, "smsg_user_info");
      MessageSend.getInstance().s13000GetUserInfo(playerInfo.id);
    } else {
      // On failure the label returns to its state before the click.
      followBtn.setText("未关注");
    }
  }

  private void smsg_del_follow(Killer.smsg_del_follow msg) {
    EventMgr.del(15005, self, "smsg_del_follow");

    // Same flow as smsg_add_follow with the labels swapped.
    if (msg.code == 0) {
      followBtn.setText("未关注");

      RelationInfo.queryFollow();
      EventMgr.reg(13000, self, "smsg_user_info");
      MessageSend.getInstance().s13000GetUserInfo(playerInfo.id);
    } else {
      followBtn.setText("已关注");
    }
  }

  /**
   * Registered in onResume but takes no action on the reply.
   */
  private void smsg_friends(Killer.smsg_friends msg) {}

  private void smsg_user_info(MessageNano msg) {
    // The registration is removed at once, so any caller that wants another reply must register
    // again first, as the follow handlers do.
    Killer.smsg_user_info m = (Killer.smsg_user_info) msg;
    EventMgr.del(13000, self, "smsg_user_info");

    if (m.code == 0) {
      if (m.userInfo == null) {
        return;
      }

      // Follow state is taken only when the reply is for this page's player; the counts and header
      // fields below apply to any successful reply.
      if (playerInfo.id == m.userInfo.uid) {
        playerInfo.hasFollowed = m.userInfo.hasFollowed;
        if (playerInfo.hasFollowed == 2 || playerInfo.hasFollowed == 1) {
          followBtn.setText("已关注");
        } else {
          followBtn.setText("未关注");
        }
      }

      // Titles are written straight onto tabs 0 and 1, in the order set up in initData.
      mIndicator.getTabAt(0).setText("关注 " + m.userInfo.followingCount);
      mIndicator.getTabAt(1).setText("粉丝 " + m.userInfo.fansCount);

      // Each successful info reply triggers a fans request for this player, passing 1 as the
      // second argument.
      MessageSend.getInstance().s15002cmsg_fans(playerInfo.id, 1);

      playerUidTxt.setText("ID " + m.userInfo.uid);
      playerNickTxt.setText(m.userInfo.nick);

      // Stored so that charmHeartUpdate increments from the server's value.
      playerInfo.charm = m.userInfo.charm;
      heartCountTv.setText("" + playerInfo.charm);

      String tempStr = "这家伙很懒什么都没留下";
      if (!TextUtils.isEmpty(m.userInfo.sign)) {
        tempStr = m.userInfo.sign;
      }
      signTxt.setText(tempStr);

      // The comparison is against the head URL from the argument, which is never updated here, so
      // every reply whose URL differs from that one reloads the icon.
      if (!m.userInfo.headUrl.equals(playerInfo.headUrl)) {
        setImageView(myIcon, m.userInfo.headUrl);
      }

      if (m.userInfo.sex == GameConst.Sex.girl.getSex()) {
        sexImg.setImageDrawable(
            AppGlobal.appCurActivity.getResources().getDrawable(R.drawable.common_girl));
      } else {
        sexImg.setImageDrawable(
            AppGlobal.appCurActivity.getResources().getDrawable(R.drawable.common_boy));
      }
    } else {
      // Failures only print the code; the page keeps its current values.
      ErrorCode.printError(m.code);
    }
  }

  private void smsg_friend_change_notice(Killer.smsg_friend_change_notice msg) {
    // Copies the changed user into a RelationInfo and stores it through RelationInfo.addFriend
    // under its uid; the page's own display is not touched.
    Killer.msg_user user = msg.user;

    RelationInfo userInfo = new RelationInfo();
    userInfo.uid = user.uid;
    userInfo.lvl = user.lv;
    userInfo.nick = user.nick;
    userInfo.sign = user.sign;

    RelationInfo.addFriend(userInfo.uid, userInfo);
  }

  private void charmHeartUpdate() {
    EventMgr.del(EventMsg.MSG_CHARM_HEART_UPDATE, self, "charmHeartUpdate");

    // Adds one locally instead of fetching the count again; for example, 41 becomes 42 after one
    // successful send.
    playerInfo.charm++;
    heartCountTv.setText("" + playerInfo.charm);
  }

  public void setPlayerInfo(PlayerInfo v) {
    // onCreate overwrites this value with the argument whenever arguments are set.
    playerInfo = v;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
    // Kept in mView because initUI looks up every view from it during onActivityCreated, which
    // runs after this.
    mView = inflater.inflate(R.layout.fragment_player_homepage_info, container, false);
    return mView;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle bundle = getArguments();
    if (bundle != null) {
      playerInfo = bundle.getParcelable(INFO_TAG);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    init();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs after init has sent its requests, and pairs with the removals in onPause.
    initEvent();
  }

  @Override
  public void onPause() {
    super.onPause();

    // Removes the four registrations made in initEvent; handlers registered by the follow and
    // heart clicks are not removed here.
    EventMgr.del(EventMsg.FRIEND_GET_PLAYER_LIST, self, "smsg_friends");

    EventMgr.del(EventMsg.FRIEND_PLAYER_CHANG, self, "smsg_friend_change_notice");

    EventMgr.del(13000, self, "smsg_user_info");

    EventMgr.del(EventMsg.MSG_FANS_DONATE_RANK, self, "updateList");
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  private ImageView backBtn;

  private void onKeyCodeBack() {
    // Pops the back stack of the manager that holds this fragment; the back button uses the
    // activity's onBackPressed instead.
    final FragmentManager fm = this.getFragmentManager();
    fm.popBackStack();
  }

  private void setImageView(ImageView imageView, String imageViewUrl) {
    if (headImageRequest == null) {
      headImageRequest = new GuiImageCircleRequest(AppGlobal.appCurActivity);
    }

    // A null or empty name clears the icon; otherwise BS2Client turns the name into a full URL,
    // which is loaded without the cache.
    if (!TextUtils.isEmpty(imageViewUrl)) {
      headImageRequest.loadUrlWithoutCache(
          imageView, BS2Client.getInstance().getHeadFileUrlByFileName(imageViewUrl));
    } else {
      imageView.setImageDrawable(null);
    }
  }

  /**
   * Counts reported by the child lists are ignored; the tab titles come from smsg_user_info
   * instead.
   */
  @Override
  public void getFansCount(int fansCount) {}

  @Override
  public void getFolloCount(int folloCount) {}

  @Override
  public void getFriendCount(int friendCount) {}
}
