/*
 * Shows two paged lists: announcements (category "b", page 0) and messages (category "m", page 1),
 * each held in its adapter's data. Both are downloaded when the view is created. Pull-down fetches
 * the newest items for the current page, and pull-up fetches older ones using the id of the last
 * held item. Newest results are joined with held items by id and put in front; older results go at
 * the end. Items of unsupported types are dropped first. Tapping an item marks it read, opens its
 * detail screen, and JSON returned from that screen overwrites the tapped item's map in place.
 */
package com.unicom.zing.qrgo.fragments.work_stage;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.common.FinalBmpActivity;
import com.unicom.zing.qrgo.activities.message.detail.MessageDetailBuilder;
import com.unicom.zing.qrgo.adapter.AnnouncementAdapter;
import com.unicom.zing.qrgo.adapter.MessageAdapter;
import com.unicom.zing.qrgo.adapter.SimplePageAdapter;
import com.unicom.zing.qrgo.util.LogUtil;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.SlideDeleteListView;
import com.unicom.zing.qrgo.widget.ViewPagerNoSwipe;
import com.unicom.zing.qrgo.widget.pullToRefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class FrgMessage extends BaseWorkStageFragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener, View.OnClickListener {

	private List<View> viewList;

	private SlideDeleteListView announcementList, messageList;
	private PullToRefreshView announcementPullView, messagePullView;

	private SimplePageAdapter pageAdapter;

	private TextView mSwitchAnnouncement, mSwitchNotification;

	private Drawable bulletinBg, messageBg;

	private ViewPagerNoSwipe viewPager;

	public FinalBmpActivity activity;
	/**
	 * These are only the starting lists handed to the adapters. Later reads and writes go through
	 * each adapter's getData.
	 */
	private List<Map> mMessagesData,mAnnouncementsData;
	private AnnouncementAdapter mAnnouncementAdapter;
	private MessageAdapter mMessageAdapter;
	private ImageView titleBg;
	private static final int TAG_INDEX_NOTIFICATION = 1;
	private static final int TAG_INDEX_ANNOUNCEMENT = 0;
	public static final int REQUEST_CODE_GO_DETAIL = 0;
	/**
	 * Index of the selected tab, set by onClick and read by updateMessageState. It starts on
	 * announcements.
	 */
	public Integer MESSAGE_TAG = TAG_INDEX_ANNOUNCEMENT;

	public boolean isMessageRefresh = true, isAnnounceRefresh = true;

	public FrgMessage() {
		// viewList is created once per fragment instance and refilled by findViews each time a
		// view is built.
		viewList = new ArrayList<View>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frg_messages, container, false);
		isMessageRefresh = true;
		isAnnounceRefresh = true;
		activity = (FinalBmpActivity) this.getActivity();
		// initData runs before initView. On the first creation the pull-view fields are still
		// null, so these first downloads carry no pull view and their completion step does
		// nothing.
		initData();
		initView(view); // 初始化界面
		return view;
	}

	private void initData() {
		mMessagesData = new ArrayList<>();
		mAnnouncementsData = new ArrayList<>();
		downloadMessages("b", null);
		downloadMessages("m", null);
	}

	private void findViews(View view) {

		titleBg = (ImageView) view.findViewById(R.id.bg_bulletin_message);

		mSwitchAnnouncement = (TextView) view.findViewById(R.id.txt_bulletin);
		mSwitchNotification = (TextView) view.findViewById(R.id.txt_go_message);

		viewPager = (ViewPagerNoSwipe) view
				.findViewById(R.id.pager_announcement_and_news);

		bulletinBg = getResources().getDrawable(R.drawable.bg_bulletin_on);
		messageBg = getResources().getDrawable(R.drawable.bg_message_on);
		// 公告
		View announcement = (View) View.inflate(getActivity(),
				R.layout.item_pull_refresh_list, null);
		announcementPullView = (PullToRefreshView) announcement
				.findViewById(R.id.pull_to_refresh_view);
		announcementList = (SlideDeleteListView) announcement
				.findViewById(R.id.slide_delete_listview);

		View message = (View) View.inflate(getActivity(),
				R.layout.item_pull_refresh_list, null);
		messagePullView = (PullToRefreshView) message
				.findViewById(R.id.pull_to_refresh_view);
		messageList = (SlideDeleteListView) message
				.findViewById(R.id.slide_delete_listview);

		// Order sets the pager index: announcements 0, messages 1, matching the TAG_INDEX
		// constants. The pages of an earlier view go first.
		viewList.clear();
		// The clear just before leaves exactly these two pages, even when the view is rebuilt.
		viewList.add(announcement);
		viewList.add(message);
	}

	private void initView(View view) {

		findViews(view);
		pageAdapter = new SimplePageAdapter(getActivity(), viewList, false);
		viewPager.setAdapter(pageAdapter);
		mSwitchAnnouncement.setOnClickListener(this);
		mSwitchNotification.setOnClickListener(this);
		initMessageFunction();
		initAnnounceFunction();

	}

	private void initMessageFunction() {
		messagePullView.setOnHeaderRefreshListener(this);
		messagePullView.setOnFooterLoadListener(this);
		mMessageAdapter = new MessageAdapter(getActivity(), messageList,
				mMessagesData);
		messageList.setAdapter(mMessageAdapter);
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (messageList.canClick()) // 可以点击
				{
					Map msg = mMessageAdapter.getItem(position);
					mMessageAdapter.notifyDataSetChanged();
					goToDetail(msg, "m");
				}
			}
		});
	}
	
	private void initAnnounceFunction() {
		announcementPullView.setOnHeaderRefreshListener(this);
		announcementPullView.setOnFooterLoadListener(this);
		mAnnouncementAdapter = new AnnouncementAdapter(
				getActivity(),
				announcementList,
				mAnnouncementsData);
		announcementList.setAdapter(mAnnouncementAdapter);
		announcementList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (announcementList.canClick()) //可以点击
				{
					Map msg = mAnnouncementAdapter.getItem(position);
					mAnnouncementAdapter.notifyDataSetChanged();
					goToDetail(msg, "b");
				}
			}
		});
	}

	/**
	 * The detail code joins category and item type; for example, category "m" with type "2" gives
	 * "m_2", which MessageDetailBuilder turns into an Intent. The item is kept in
	 * mMessageItemOperated so onActivityResult can rewrite it, and the read request is sent before
	 * the screen opens.
	 */
	private void goToDetail(Map msg, String msgCate) {
		if (msg != null) {
			mMessageItemOperated = msg;
			readInform(msg);
			String msgType = (String) msg.get("type");
			String code = msgCate + "_" + msgType;
			LogUtil.i(code + JSON.toJSONString(msg));
			Intent intent = MessageDetailBuilder.buildMessageDetail(
					getActivity(), code, msg);
			startActivityForResult(intent, REQUEST_CODE_GO_DETAIL);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		updateMessageState();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Notifies only the selected tab's adapter. On return from a detail screen, changes made to
	 * the item (read state, returned data) then show on screen.
	 */
	private void updateMessageState(){
		BaseAdapter adapter = null;
		switch(MESSAGE_TAG){
			case TAG_INDEX_ANNOUNCEMENT:{
				adapter = mAnnouncementAdapter;
				break;
			}
			case TAG_INDEX_NOTIFICATION:{
				adapter = mMessageAdapter;
				break;
			}
		}
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	private void downloadMessages(final String msgCate,
			final String loadOlderMsg) {
		// 下载消息/公告
		final String failTipText;
		Map configMap = new HashMap();
		// "b" pairs with the announcement pull view and tip, and "m" with the message ones. Any
		// other value leaves both null.
		switch (msgCate) {
		case "b": {
			failTipText = "获取公告失败,请稍后重试";
			configMap.put("pullView", announcementPullView);
			configMap.put("failTipText", failTipText);
			break;
		}
		case "m": {
			failTipText = "获取消息失败,请稍后重试";
			configMap.put("pullView", messagePullView);
			configMap.put("failTipText", failTipText);
			break;
		}
		default:
			break;
		}
		final PullToRefreshView pullToRefreshView2 = (PullToRefreshView) configMap
				.get("pullView");
		final String failTipText2 = (String) configMap.get("failTipText");

		// A blank loadOlderMsg asks for the newest page with an empty startMsgId. A non-blank one
		// sends the id of the last held item. If the list is empty that id is null and goes out as
		// "".
		String startMsgId = StringUtils.isBlank(loadOlderMsg) ? "" :
				getOldestMessageId(msgCate);

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("msgCate", msgCate);
		parameters.put("pageSize", "");
		parameters.put("startMsgId", StringUtils.defaultString(startMsgId));

		BackendService httpService = new BackendService(getActivity()).logTag(getClass().getSimpleName());
		httpService.parameters(parameters)
				.showProgressDialog(false)
				.callback(new BackendServiceCallback() {
			@Override
			protected void handleSuccess(Map<String, Object> data) {
				completeLoadListView(pullToRefreshView2);

				// Steps run in this order: unsupported types are removed, then on a refresh the
				// overlap with held items is removed, then the rest are added and the adapter
				// notified.
				List<Map> messages = (List<Map>) data.get("messages");
				LogUtil.i("download messages size:" + msgCate + "/"
						+ messages.size());
				validateMessages(messages, msgCate);
				if (StringUtils.isBlank(loadOlderMsg)) 
				{
					joinMessages(messages,msgCate); //消息衔接
				}
				addMessages(messages, msgCate, loadOlderMsg);
				updateDisplay(msgCate);
			}

			@Override
			protected void onCommonBizFailure(String desc) {
				completeLoadListView(pullToRefreshView2);
				showTip(failTipText2);
			}

			@Override
			protected void onNetworkFailure() {
				showTip(failTipText2);
				completeLoadListView(pullToRefreshView2);
			}

		});
		
		httpService.post("xmas-notify/message/list");
	}
	
	/**
	 * Removes, in place, each item whose "category_type" code MessageDetailBuilder will not parse.
	 * i steps back after a removal so the element that slid into slot i is checked too. Example:
	 * for [ok, bad, bad, ok], index 1 is removed, index 1 is checked again and the second bad goes
	 * as well.
	 */
	private void validateMessages(List<Map> messages,String msgCate)
	{
		for (int i =0;i<messages.size();i++) {
			Map<String, Object> map1 = messages.get(i);
			String code = msgCate + "_" + map1.get("type");
			if(!MessageDetailBuilder.shouldParse(code))
			{
				messages.remove(i);
				i--;
				continue;
			}
		}
	}

	/**
	 * Ends both the header and the footer indicator, whichever was active, and resets both lists'
	 * tags. A null pull view skips all of it.
	 */
	private void completeLoadListView(PullToRefreshView pullToRefreshView2) {
		if (pullToRefreshView2 != null) {
			pullToRefreshView2.onHeaderRefreshComplete();
			pullToRefreshView2.onFooterLoadComplete();
			messageList.initTag();
			announcementList.initTag();
		}
	}

	private void updateDisplay(String msgCate) {
		// Maps the category to its tab index so only that category's adapter is notified.
		switch ("m".equals(msgCate) ? TAG_INDEX_NOTIFICATION : TAG_INDEX_ANNOUNCEMENT) {
		case TAG_INDEX_ANNOUNCEMENT: {
			mAnnouncementAdapter.notifyDataSetChanged();
			break;
		}
		case TAG_INDEX_NOTIFICATION: {
			mMessageAdapter.notifyDataSetChanged();
			break;
		}
		}
	}

	/**
	 * For each held item, the first new item with the same id is removed, so only unseen items are
	 * added later. If no id matched, the adapter's clearMessages is called before adding. Example:
	 * held ids [5,4] and new ids [7,6,5] leave new [7,6] with no reset; new [9,8] matches nothing
	 * and triggers the reset.
	 */
	private void joinMessages(List<Map> newMessages,String msgCate)
	{
		List<Map> oldMessages = getAllMessages(msgCate);
		boolean shouldReset = true;
		for (Map<String, Object> oldMap : oldMessages) 
		{
			for (int i =0;i<newMessages.size();i++) {
				if(oldMap.get("id").equals(newMessages.get(i).get("id")))
				{
					shouldReset = false;
					newMessages.remove(i);
					break;
				}
			}
		}
		if(shouldReset)
		{
			if("m".equals(msgCate))
			{
				mMessageAdapter.clearMessages();
			}
			else
			{
				mAnnouncementAdapter.clearMessages();
			}
		}
	}

	/**
	 * Both pull gestures go through updateMessageList on a new thread: "" fetches the newest
	 * items, "loadOlder" fetches older ones.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				updateMessageList("");
			}
		}).start();
	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				updateMessageList("loadOlder");
			}
		}).start();
	}

	private void updateMessageList(String olderMessage) {
		// The pager's current page picks the category: 0 for announcements, 1 for messages. Any
		// other index downloads nothing.
		int index = viewPager.getCurrentItem();
		switch (index) {
		case 0: { // 公告

			downloadMessages("b", olderMessage);
			break;
		}
		case 1: { // 消息

			downloadMessages("m", olderMessage);
			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab label sets MESSAGE_TAG, swaps the header background, moves the pager to that
		// page and makes its own label white and the other orange.
		switch (v.getId()) {
		case R.id.txt_bulletin: { // 公告
			MESSAGE_TAG = TAG_INDEX_ANNOUNCEMENT;
			LogUtil.i("switch announcement.");
			titleBg.setImageDrawable(bulletinBg);
			viewPager.setCanScroll(true);
			viewPager.setCurrentItem(MESSAGE_TAG, true);
			mAnnouncementAdapter.notifyDataSetChanged();
			mSwitchAnnouncement.setTextColor(getResources().getColor(R.color.white));
			mSwitchNotification.setTextColor(getResources().getColor(R.color.orange_switch));
			break;
		}
		case R.id.txt_go_message: { // 消息

			LogUtil.i("switch message.");
			MESSAGE_TAG = TAG_INDEX_NOTIFICATION;
			titleBg.setImageDrawable(messageBg);
			viewPager.setCanScroll(true);
			viewPager.setCurrentItem(MESSAGE_TAG, true);
			mMessageAdapter.notifyDataSetChanged();
			mSwitchAnnouncement.setTextColor(getResources().getColor(R.color.orange_switch));
			mSwitchNotification.setTextColor(getResources().getColor(R.color.white));
			break;
		}
		default:
			LogUtil.i("clicked other,viewId:"+v.getId());
		}

	}

	/**
	 * Refresh results go before the held items and older-page results after them. The last element
	 * is what getOldestMessageId sends for the next page.
	 */
	private void addMessages(List<Map> newMessages, String msgCate,
			String loadOlder) {
		// 添加数据的信息
		List<Map> messages = getAllMessages(msgCate);
		if (StringUtils.isBlank(loadOlder)) {
			messages.addAll(0, newMessages);
		} else {
			messages.addAll(messages.size(), newMessages);
		}
	}

	private String getOldestMessageId(String msgCate) {
		// 获取消息或者公告中最老的消息/公告的id
		List<Map> messages = getAllMessages(msgCate);

		if (messages == null || messages.size() == 0) {
			return null;
		}
		// Returns null when nothing is held; downloadMessages then sends "".
		return (String) messages.get(messages.size() - 1).get("id");
	}

	private List<Map> getAllMessages(String msgCate) {
		// Any category other than "m" reads the announcement data.
		if ("m".equals(msgCate)) {
			return mMessageAdapter.getData();
		} else {
			return mAnnouncementAdapter.getData();
		}

	}

	/**
	 * An item whose state is already "1" sends nothing. Otherwise the read call runs silently, and
	 * only on success is the item's state set to "1" in the same map the list displays.
	 */
	private void readInform(final Map<String, String> message) {
		final String state = message.get("state");
		if ("1".equals(state)) // 如果已经是已读状态则直接返回
		{
			return;
		}
		final String id = message.get("id");
		HashMap<String, String> params = new HashMap<>();
		params.put("msgId", id);
		BackendService service = new BackendService(getActivity()).showProgressDialog(false)
				.silence(true).logTag(getClass().getSimpleName());
		service.parameters(params).callback(new BackendServiceCallback() {
			@Override
			protected void handleSuccess(Map<String, Object> data) {
				//设置消息为已读通知
				message.put("state", "1");
			}
		});
		service.post("xmas-notify/message/read");
	}
	/**
	 * Item opened by goToDetail. onActivityResult rewrites this same map object, so the row
	 * changes without replacing the list.
	 */
	private Map<String, Object> mMessageItemOperated;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A blank "data" extra leaves the item unchanged. Otherwise its keys are cleared and
		// replaced by the parsed JSON, and the notify in onResume redraws it.
		if (requestCode == REQUEST_CODE_GO_DETAIL
				&& mMessageItemOperated != null && data != null) { // 处理返回结果
			String msgItemChanged = data.getStringExtra("data");
			if (StringUtils.isBlank(msgItemChanged))
				return; // 不需要更新
			mMessageItemOperated.clear();
			// 处理返回之后的逻辑
			mMessageItemOperated.putAll(JSON.parseObject(msgItemChanged,
					Map.class));
		}
	}
}
