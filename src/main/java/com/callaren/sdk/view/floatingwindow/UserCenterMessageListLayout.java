/*
 * Shows the user's message list with a back button and a fixed footer line, and opens a message's
 * detail page on a tap. initView inflates the layout once, creates a new list and an adapter that
 * holds that same List object, and adds the footer only the first time. initPresenter attaches the
 * presenter and asks for the user's messages straight away. onPresentSuccess replaces the list's
 * contents in place and notifies the adapter, which renders each row through a ViewHolder kept on
 * the row view and styles it by read state and type.
 */
package com.callaren.sdk.view.floatingwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callaren.sdk.dialog.MrUserCenterDialog;
import com.callaren.sdk.entity.MrError;
import com.callaren.sdk.entity.MrMessageEntity;
import com.callaren.sdk.entity.response.ResponseData;
import com.callaren.sdk.entity.response.ResponseMessageListData;
import com.callaren.sdk.present.message.MrMessagePresent;
import com.callaren.sdk.utils.DensityUtil;
import com.callaren.sdk.utils.MrLogger;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.SharedPreferenceUtil;
import com.callaren.sdk.utils.ToastUtil;
import com.callaren.sdk.view.MrBaseLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用户中心 消息列表页
 */
public class UserCenterMessageListLayout extends MrBaseLayout {

    //layout
    private MrUserCenterDialog mrUserCenterDialog;
    /**
     * Identifier fields stay 0 until first resolved by name, then are reused on later visits.
     */
    private int mLayoutId;
    private View mLayoutView;
    private int mTitleBackId;
    private View mTitleBackView;
    private int mMessageListId;
    private ListView mMessageListView;
    /**
     * Kept across visits because addFooterView adds another footer on each call, and the list view
     * is reused.
     */
    private TextView mFootView;


    //presenter
    private MrMessagePresent mrMessagePresent;

    //data
    private MessageAdapter messageAdapter;
    /**
     * The same object is handed to the adapter, so filling it is what the adapter shows.
     */
    private List<MrMessageEntity> messageEntityList;


    public UserCenterMessageListLayout(MrUserCenterDialog mrUserCenterDialog, Activity act) {
        super(act);
        this.mrUserCenterDialog = mrUserCenterDialog;
    }

    @Override
    protected void saveState() {
    }

    @Override
    protected void restoreState() {
    }

    @Override
    protected void initView() {

        MrLogger.d("message list Layout begin");

        if (mLayoutId == 0) {
            MrLogger.d("message list called");
            mLayoutId = ResourceUtil.getLayoutIdentifier(mCtx, "mr_user_center_message_list_layout");
        }

        if (mLayoutView == null) {
            // Inflated once; later visits put the same tree back in the dialog.
            mLayoutView = LayoutInflater.from(mCtx).inflate(mLayoutId, null);
        }

        mrUserCenterDialog.setViewContainerContent(mLayoutView);


        if (mTitleBackId == 0) {
            mTitleBackId = ResourceUtil.getIdIdentifier(mCtx, "user_center_news_list_back");
        }
        mTitleBackView = mrUserCenterDialog.findViewById(mTitleBackId);
        mTitleBackView.setOnClickListener(this);

        if (mMessageListId == 0) {
            mMessageListId = ResourceUtil.getIdIdentifier(mCtx, "user_center_news_list_view");
        }
        // A new list and adapter on each visit, so rows from an earlier visit are gone until the
        // new answer arrives.
        messageEntityList = new ArrayList<MrMessageEntity>();

        mMessageListView = (ListView) mrUserCenterDialog.findViewById(mMessageListId);
        messageAdapter = new MessageAdapter(mCtx, messageEntityList);
        mMessageListView.setAdapter(messageAdapter);


        if (mFootView == null) {
            mFootView = new TextView(mCtx);
            mFootView.setText("-没有更多内容-");
            mFootView.setTextColor(Color.GRAY);
            //layout params
            mFootView.setGravity(Gravity.CENTER);
            mFootView.setHeight(DensityUtil.dip2px(mCtx, 38));

            // Passing false for isSelectable keeps the footer from being clicked, so the item
            // listener sees only message rows.
            mMessageListView.addFooterView(mFootView, null, false);
        }

        mMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a footer added, ListView wraps the adapter and parent.getAdapter() returns
                // the wrapper; with no header its positions match the message list.
                MrMessageEntity cur_msg = (MrMessageEntity) (parent.getAdapter()).getItem(position);
                mrUserCenterDialog.showMessageDetail(cur_msg.getType(), cur_msg.getId());
            }
        });

    }

    @Override
    protected void initPresenter() {
        if (mrMessagePresent == null) {
            mrMessagePresent = new MrMessagePresent(mCtx);
        }
        // Attached on every visit so answers reach this instance.
        mrMessagePresent.attachView(this);


        String user_id = SharedPreferenceUtil.getUserId(mCtx);
        // The request is sent on every visit, so the list is refreshed each time the page opens.
        mrMessagePresent.getMessageList(user_id);

    }

    @Override
    protected void onLoadingDialogCancel() {

    }


    @Override
    public void onPresentError(int requestCode, MrError error) {
        switch (requestCode) {
            case MrMessagePresent.GET_MESSAGE_LIST:
                ToastUtil.showRawMsg(mCtx, error.getCode() + " : " + error.getMsg());
                break;
            default:
        }
    }

    @Override
    public void onPresentSuccess(int requestCode, ResponseData data) {
        // Needs initView to have created the list and adapter before the answer arrives.
        ResponseMessageListData responseMessageListData = (ResponseMessageListData) data;

        // Clearing and refilling keeps the List object the adapter holds; assigning a new list
        // would leave the adapter showing the old one.
        messageEntityList.clear();

        messageEntityList.addAll(responseMessageListData.getMessageEntityList());
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view == mTitleBackView) {
            mrUserCenterDialog.showMine();
        }
    }

    static class MessageAdapter extends BaseAdapter {

        private Context mCtx;
        private List<MrMessageEntity> messageEntityList;

        public MessageAdapter(Context context, List<MrMessageEntity> messageEntityList) {
            this.mCtx = context;
            this.messageEntityList = messageEntityList;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return messageEntityList == null ? 0 : messageEntityList.size();
        }

        @Override
        public Object getItem(int position) {
            return messageEntityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Only a new row view is inflated and given a ViewHolder; a recycled view brings its
            // holder back through its tag.
            if (view == null) {

                int layoutId = ResourceUtil.getLayoutIdentifier(mCtx, "mr_user_center_message_list_item");
                view = LayoutInflater.from(mCtx).inflate(layoutId, null);
                viewHolder = new ViewHolder(mCtx, view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)view.getTag();
            }

            MrMessageEntity messageEntity = messageEntityList.get(i);
            viewHolder.title.setText(messageEntity.getTitle());

            long time_int = messageEntity.getCreateTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Create time is in seconds and Date takes milliseconds; time_int is a long, so the
            // product does not overflow int. For example 60 becomes 60000 ms, one minute after the
            // epoch, formatted in the device's default time zone.
            Date data= new Date(time_int*1000);
            String time_str = sdf.format(data);
            viewHolder.date.setText(time_str);

            viewHolder.digest.setText(messageEntity.getDigest());

            // Colors and icon visibility are set on every call, since a recycled row may still
            // carry the styling of another message.
            if (messageEntity.getIsRead() == 1) {
                viewHolder.title.setTextColor(Color.GRAY);
                viewHolder.date.setTextColor(Color.GRAY);
                viewHolder.digest.setTextColor(Color.GRAY);

                // Only type 1 rows show the gift icon, using the off image for read rows; other
                // types hide it.
                if (messageEntity.getType() == 1) {
                    viewHolder.giftIv.setVisibility(View.VISIBLE);
                    viewHolder.giftIv.setImageResource(ResourceUtil.getDrawableIdentifer(mCtx, "mr_user_center_gift_off"));
                }else  {
                    viewHolder.giftIv.setVisibility(View.GONE);
                }
            } else {
                viewHolder.title.setTextColor(Color.BLACK);

                // Unread rows use a black title and a dark grey for date and digest.
                int unread_color = Color.parseColor("#545454");
                viewHolder.date.setTextColor(unread_color);
                viewHolder.digest.setTextColor(unread_color);

                // Unread gift rows get the on image instead of the off image used for read ones.
                if (messageEntity.getType() == 1) {
                    viewHolder.giftIv.setVisibility(View.VISIBLE);
                    viewHolder.giftIv.setImageResource(ResourceUtil.getDrawableIdentifer(mCtx, "mr_user_center_gift_on"));
                }else  {
                    viewHolder.giftIv.setVisibility(View.GONE);
                }
            }


            return view;
        }
    }

    static class ViewHolder {
        public View layoutView;
        public TextView title;
        public TextView date;
        public TextView digest;
        public ImageView giftIv;

        /**
         * Looks up the four child identifiers by name and finds them inside the row view; runs
         * once per inflated row, not per bind.
         */
        public ViewHolder( Context context, View mLayoutView) {
            layoutView = mLayoutView;
            int titleId = ResourceUtil.getIdIdentifier(context, "message_list_item_title");
            int dateId = ResourceUtil.getIdIdentifier(context, "message_list_item_title_time");
            int digestId =ResourceUtil.getIdIdentifier(context, "message_list_item_content");
            int giftIvId = ResourceUtil.getIdIdentifier(context, "message_item_gift_icon");

            title = (TextView) mLayoutView.findViewById(titleId);
            date = (TextView) mLayoutView.findViewById(dateId);
            digest = (TextView) mLayoutView.findViewById(digestId);
            giftIv = (ImageView) mLayoutView.findViewById(giftIvId);
        }
    }




}
