/*
 * Shows the account's gold and coin balances above a list of exchange options taken from AppInfo's
 * exchange configuration. The adapter is built once, fed AppInfo.getInstance().exchangeConfList,
 * and refilled whenever EXCHANGE_CONF_CHANGE fires. Balances are re-read from
 * AppGlobal.account.detailInfo on each resume. Both the on-screen back button and the KEYCODE_BACK
 * event pop the fragment back stack, and the event handlers are registered in onResume and removed
 * in onStop.
 */
package com.solvobex.ui.mypage;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvobex.R;
import com.solvobex.consts.AppGlobal;
import com.solvobex.consts.EventMsg;
import com.solvobex.data.AppInfo;
import com.solvobex.net.nano.Killer;
import com.solvobex.utils.EventMgr;

public class MyInfoExchangeFm extends Fragment {
    private TextView goldTxt = null,coinTxt = null;
    private ListView listView = null;

    /**
     * The null check in initUI keeps one adapter across view recreation, and each new ListView is
     * attached to that same adapter.
     */
    private ExchangeListAdapter listViewAdapter =null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.myinfo_my_exchange_fm,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        regEvent();
        updateData();
    }

    @Override
    public void onStop() {
        super.onStop();
        delEvens();
    }

    private void init(){
        initUI();
        initEvent();
    }

    private void initUI(){
        goldTxt = (TextView)getView().findViewById(R.id.exchageGoldTxt);
        coinTxt = (TextView)getView().findViewById(R.id.exchageTickNumTxt);
        listView =(ListView)getView().findViewById(R.id.exchangeListV);
        if(listViewAdapter ==null) {
            listViewAdapter = new ExchangeListAdapter(getView().getContext());
            listViewAdapter.setData(AppInfo.getInstance().exchangeConfList);
        }
        listView.setAdapter(listViewAdapter);
    }

    private void initEvent(){
        getView().findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    private void regEvent(){
        // EventMgr resolves handlers by the method-name strings given here, so these must match
        // onExchangeConfChg and back below.
        EventMgr.reg(EventMsg.EXCHANGE_CONF_CHANGE,this,"onExchangeConfChg");
        EventMgr.reg(EventMsg.KEYCODE_BACK,this,"back",1);
    }

    private void delEvens(){
        EventMgr.del(EventMsg.EXCHANGE_CONF_CHANGE,this,"onExchangeConfChg");
        EventMgr.del(EventMsg.KEYCODE_BACK,this,"back");
    }

    /**
     * Pops the top entry of the manager's back stack rather than removing this fragment by
     * reference.
     */
    private void back(){
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }

    private void onExchangeConfChg(){
        listViewAdapter.setData(AppInfo.getInstance().exchangeConfList);
    }

    private void updateData() {
        Killer.msg_user detailInfo = AppGlobal.account.detailInfo;
        // Appending "" turns the numbers into strings; passing an int to setText would make
        // Android treat it as a string resource id.
        goldTxt.setText(detailInfo.gold + "");
        coinTxt.setText(detailInfo.coin + "");
    }

    /**
     * Holds the two label views of one row, so a recycled convertView skips findViewById; these
     * are separate from the outer fragment's fields of the same names.
     */
    private final class ViewHolder {
        TextView goldTxt;
        TextView coinTxt;
    }

    class ExchangeListAdapter extends BaseAdapter {

        /**
         * Starts as an empty array so getCount returns 0 before setData runs; setData stores the
         * caller's array reference as it is.
         */
        private Killer.msg_base_exchange[] list = new Killer.msg_base_exchange[0];
        private LayoutInflater mInflater;
        private Context context = null;
        public ExchangeListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            this.context = context;
        }

        public void setData(Killer.msg_base_exchange[] data) {
            list = data;
            notifyDataSetChanged();
        }

        public View getView(final int position, View convertView, ViewGroup parent){
            ViewHolder viewHolder;
            // ListView only asks for positions in the range 0 to getCount() - 1, so this index
            // stays within the array.
            Killer.msg_base_exchange listInfo = list[position];

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.myinfo_exchange_list_item, null);
                viewHolder.goldTxt = (TextView) convertView
                        .findViewById(R.id.myInfoExchangeGoldTxt);
                viewHolder.coinTxt = (TextView) convertView
                        .findViewById(R.id.myInfoExchangeCoinTxt);
                convertView.setTag(viewHolder);
                // Only newly inflated rows get 2 pixels of bottom padding; recycled rows keep what
                // they already have.
                convertView.setPadding(0,0,0,2);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A null entry shows gold "0" and an empty price; otherwise, for example, gold 100 and
            // coin 5 show "100" and "5杀票".
            if(listInfo==null){
                viewHolder.goldTxt.setText("0");
                viewHolder.coinTxt.setText("");
            }else{
                viewHolder.goldTxt.setText(listInfo.gold+"");
                viewHolder.coinTxt.setText(listInfo.coin + "杀票");
            }

            return convertView;
        }

        @Override
        public int getCount() {
            return list.length;
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            return position >= 0 && position < list.length ? list[position] : null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not stay stable across setData calls.
            return position;
        }
    }
}
