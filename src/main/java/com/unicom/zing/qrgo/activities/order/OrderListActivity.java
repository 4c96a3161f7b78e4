/*
 * Shows the signed-in user's orders in a list. Orders are fetched from the backend in pages of up
 * to 50, or parsed from a JSON array passed in the intent. Three groups of filter checkboxes (tag,
 * delivery, status) act as single-choice groups, and their selections plus the search text become
 * request parameters in getOrderWithSelection, which hands them to GetDatas. The success callback
 * of GetDatas either appends a page or replaces the list and its adapter. A footer row marks the
 * end of the data and turns pull-up loading off. Scrolling up slides the search bar away and
 * scrolling down brings it back, with isInVisibilty tracking which state is current.
 */
package com.unicom.zing.qrgo.activities.order;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.unicom.zing.qrgo.LayoutViews.commonViews.HeadTitleView;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.adapter.OrdersAdapter;
import com.unicom.zing.qrgo.entities.order.OrderItemData;
import com.unicom.zing.qrgo.eventBusMessage.RefreshOrderMessage;
import com.unicom.zing.qrgo.util.Util;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.ClearEditText;
import com.unicom.zing.qrgo.widget.pullToRefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrderListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, ClearEditText.TextChangedListener {

	/**
	 * Intent extra holding a JSON array of orders; it is read only when HIDE_SEARCH_AND_SELECTION
	 * is also true, and in that case no request is made.
	 */
	public static final String INTENT_ORDER_LIST_STRING_KEY = "com.unicom.zing.qrgo.activities.order.intent_order_list_String_Key";
	/**
	 * Intent extra holding a status checkbox label; when it is a key of mSelectionValues, the
	 * first load is filtered by that status.
	 */
	public static final String QUERY_ORDER_STATUS_KEY = "com.unicom.zing.qrgo.activities.order.query_order_status_key";
	/**
	 * Boolean extra; when true the search bar is hidden, the header's right text is cleared, the
	 * scroll animation is skipped and pull-up paging stays off.
	 */
	public static final String HIDE_SEARCH_AND_SELECTION = "com.unicom.zing.qrgo.activities.order.hide_search_and_selection";
	/**
	 * 每次加载订单数
	 */
	private static final int PER_LOAD_ORDER_COUNT = 50;

	/**
	 * 请求订单详情的编码
	 */
	private static final int REQUEST_ORDER_DETAIL_CODE = 100;

	/**
	 * 是否隐藏搜索与筛选功能
	 */
	private boolean isHideSearchAndSelection;

	/**
	 * Wanted visibility of the filter panel; onClick and onBackPressed change it and
	 * showOrHideSelectionLayout applies it.
	 */
	private int mSelectionVisibility = View.GONE;
	/**
	 * True while the search bar is slid out of view; it is checked before each hide so that one
	 * scroll gesture does not start a second animation.
	 */
	private boolean isInVisibilty;

	/**
	 * Receives every touch on the list, and its onScroll decides when to hide or show the search
	 * bar.
	 */
	private GestureDetector mGestureDetector;
	/**
	 * Maps checkbox label text to the code sent to the backend. All three groups share this one
	 * map, so labels must be unique across groups, and a label that is not a key yields a null
	 * value.
	 */
	private Map<String, String> mSelectionValues;

	// views
	private HeadTitleView mHeadTitleView;
	/**
	 * Filter panel, toggled by the header's right button.
	 */
	private ViewGroup mSelectionLayout;
	private ListView mOrderListView;
	/**
	 * Inflated once and added or removed as needed; while it is attached, no further pages are
	 * requested.
	 */
	private View mOrderListViewFooterView;

	private View mPlaceHolderView;
	private Button mResetButton;
	private Button mConfirmButton;
	private View mContentView;
	private ClearEditText mSearchClearEditText;

	/**
	 * Each map goes from view id to CheckBox for one filter group, filled by getCheckBoxFromArray;
	 * the map a box sits in decides which request parameter its label feeds.
	 */
	private Map<Integer, CheckBox> mTagSelectionCheckboxes;
	private Map<Integer, CheckBox> mExpressSelectionCheckboxes;
	private Map<Integer, CheckBox> mStatusSelectionCheckBoxes;
	/**
	 * Wraps the list; only its footer (pull-up) load is used here, switched on and off through
	 * setCanPullUp.
	 */
	private PullToRefreshView mOrderListContaier;

	// List View Adaption
	private List<OrderItemData> mDatas;
	/**
	 * Replaced on every fresh query, because GetDatas also replaces the mDatas list object.
	 */
	private OrdersAdapter mAdapter;
	/**
	 * Source list that afterTextChanged filters into mDatas without making a request.
	 */
	private List<OrderItemData> mDatasBackup;
	private View mSearchInputLinearLayout;

	// end views

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of these calls matters: the hide flag is read before the views use it, init
		// creates the checkbox maps that findViews fills, and HandleIntentData runs last because
		// it checks status boxes and uses the adapter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);

		isHideSearchAndSelection = getIntent().getBooleanExtra(HIDE_SEARCH_AND_SELECTION, false);
		initSelectionValues(); 
		init();
		findViews();
		bindEvent();
		initViewsContent();
		setListViewAdaption();
		HandleIntentData();
	}

	/**
	 * Delivery, status and tag labels map to the codes the backend expects; getOrderWithSelection
	 * looks them up by each checked box's text.
	 */
	private void initSelectionValues() {
		mSelectionValues = new HashMap<String, String>();
		mSelectionValues.put("门店自提", "04");
		mSelectionValues.put("联通快递", "01");
		mSelectionValues.put("未发货", "inStore");
		mSelectionValues.put("物流在途", "onDelivery");
		mSelectionValues.put("其他", "other");
		mSelectionValues.put("空中入网", "02");
	}

	private void initViewsContent() {
		mSearchClearEditText.setHint("搜索全部订单");
		if (isHideSearchAndSelection) {
			mSearchInputLinearLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Search and Enter run a fresh query with the current filters and search text and consume the
	 * key; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_SEARCH:
		case KeyEvent.KEYCODE_ENTER:
			getOrderWithSelection(false);
			flag = true;
			break;
		default:
			flag = super.onKeyUp(keyCode, event);
			break;
		}

		return flag;
	}

	/**
	 * Must run before findViews, which puts checkboxes into these maps. The first adapter is bound
	 * to the initial, empty mDatas.
	 */
	private void init() {
		mTagSelectionCheckboxes = new HashMap<Integer, CheckBox>();
		mExpressSelectionCheckboxes = new HashMap<Integer, CheckBox>();
		mStatusSelectionCheckBoxes = new HashMap<Integer, CheckBox>();

		mDatas = new ArrayList<OrderItemData>();
		mDatasBackup = new ArrayList<OrderItemData>();
		mAdapter = new OrdersAdapter(this, mDatas, R.layout.order_listview_item);

		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			private float mHeight;

			// True when fewer rows are on screen than there are orders, for example 8 visible
			// children against 50 orders, so a list that fits the screen never hides the bar.
			private boolean isListFull() {
				return mOrderListView.getChildCount() < mDatas.size();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!isHideSearchAndSelection) {

					// Read on each scroll so the margin set in the update listener matches the
					// bar's current height.
					mHeight = mSearchInputLinearLayout.getHeight();
					// Hides only when this scroll step moved more than 10 px, the list overflows,
					// the finger went up (e.g. e1 at y 800 and e2 at y 600) and the bar is
					// currently shown.
					if (Math.abs(distanceY) > 10 && isListFull() && e1.getY() > e2.getY() && !isInVisibilty) {
						// Set before the animation starts so the following scroll events of the
						// same gesture skip this branch.
						isInVisibilty = true;
						ObjectAnimator animator = ObjectAnimator.ofFloat(mContentView, "translationY", 0, -mSearchInputLinearLayout.getHeight());
						animator.setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator());

						animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

							@Override
							public void onAnimationUpdate(ValueAnimator animation) {

								// A negative bottom margin equal to the bar's height lets the
								// content grow into the space freed at the bottom; the cast
								// requires the content's parent to be a FrameLayout.
								FrameLayout.LayoutParams viewGroupparams = (FrameLayout.LayoutParams) mContentView.getLayoutParams();
								viewGroupparams.setMargins(0, 0, 0, ((int) mHeight * -1));
								mContentView.setLayoutParams(viewGroupparams);
								mContentView.invalidate();

								// The same LinearLayout params object, set to fill its parent, is
								// given to both the container and the list.
								android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) mOrderListView.getLayoutParams();
								params.width = LinearLayout.LayoutParams.MATCH_PARENT;
								params.height = LinearLayout.LayoutParams.MATCH_PARENT;

								mOrderListContaier.setLayoutParams(params);
								mOrderListContaier.invalidate();
								mOrderListView.setLayoutParams(params);
								mOrderListView.invalidate();

							}
						});
						animator.start();
					}
					// The finger moved down since the gesture began while the bar was hidden, so
					// the bar slides back.
					if (e2.getY() > e1.getY() && isInVisibilty) {
						appearSearchView();
					}
				}

				// Returning false leaves the event unclaimed, so the list still scrolls normally.
				return false;
			}

		});
	}

	private void findViews() {
		mHeadTitleView = (HeadTitleView) findViewById(R.id.order_list_headtitleview_toptitle);
		if (isHideSearchAndSelection) {
			// In hidden mode the right-side text is cleared, so the filter toggle shows no label.
			mHeadTitleView.setRightText("");
		}
		mContentView = findViewById(R.id.order_linearlayout_content);
		mSearchClearEditText = (ClearEditText) findViewById(R.id.searchInput);
		mSearchInputLinearLayout = findViewById(R.id.order_linearlayout_searchinput_container);

		mSelectionLayout = (ViewGroup) findViewById(R.id.activity_order_list_relativelayout_selectionlayout);

		// The tag group has a single box, so its only choices are that tag or no tag.
		getCheckBoxFromArray(R.id.order_selection_checkbox_ordertag, mTagSelectionCheckboxes);

		getCheckBoxFromArray(R.id.order_selection_get_by_self, mExpressSelectionCheckboxes);
		getCheckBoxFromArray(R.id.order_selection_get_by_express, mExpressSelectionCheckboxes);

		getCheckBoxFromArray(R.id.order_selection_unsend, mStatusSelectionCheckBoxes);
		getCheckBoxFromArray(R.id.order_selection_inway, mStatusSelectionCheckBoxes);
		getCheckBoxFromArray(R.id.order_selection_other, mStatusSelectionCheckBoxes);

		mResetButton = (Button) findViewById(R.id.activity_order_list_button_reset);
		mConfirmButton = (Button) findViewById(R.id.activity_order_list_button_confirm);
		mPlaceHolderView = findViewById(R.id.order_selection_view_placeholder);

		mOrderListView = (ListView) findViewById(R.id.activit_order_listview_orderlist);
		// Pull-up starts disabled; GetDatas enables it only after a full first page.
		mOrderListContaier = (PullToRefreshView) getView(R.id.activit_order_DefaultPullToRefreshView_orderlistContainer);
		mOrderListContaier.setCanPullUp(false);

		// Inflated without a parent, so the list can attach and detach it freely.
		mOrderListViewFooterView = LayoutInflater.from(this).inflate(R.layout.aty_order_listview_footer, null);
	}

	private void bindEvent() {
		mSelectionLayout.setOnClickListener(this);
		mPlaceHolderView.setOnClickListener(this);
		mConfirmButton.setOnClickListener(this);
		mResetButton.setOnClickListener(this);

		mHeadTitleView.setLeftOnClickListener(this);
		mHeadTitleView.setRightOnClickListener(this);

		mOrderListView.setOnItemClickListener(this);

		// The touch listener feeds the detector but returns false, so the ListView still handles
		// its own scrolling and item clicks.
		mOrderListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});

		// A pull-up load asks for the next page with the current filters; onFinish in GetDatas
		// ends the loading state.
		mOrderListContaier.setOnFooterLoadListener(new PullToRefreshView.OnFooterLoadListener() {

			@Override
			public void onFooterLoad(PullToRefreshView view) {
				getOrderWithSelection(true);
			}
		});

	}

	/**
	 * Clears the hidden flag at once, then animates the content from minus the bar's height back
	 * to 0 over 200 ms.
	 */
	private void appearSearchView() {
		isInVisibilty = false;

		final int[] location = new int[2];
		// The container's screen top is recorded before the animation moves anything.
		mOrderListContaier.getLocationOnScreen(location);
		final int listViewTop = location[1];

		ObjectAnimator animator = ObjectAnimator.ofFloat(mContentView, "translationY", -mSearchInputLinearLayout.getHeight(), 0);
		animator.setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator());

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) mOrderListContaier.getLayoutParams();
				params.width = LinearLayout.LayoutParams.MATCH_PARENT;
				params.height = LinearLayout.LayoutParams.MATCH_PARENT;
				mOrderListContaier.setLayoutParams(params);
				mOrderListContaier.invalidate();

				android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) mOrderListView.getLayoutParams();

				// The target height is the screen height minus that recorded top minus the bar
				// height, for example 1920 − 300 − 120 = 1500, and it is written into the
				// container's params object.
				int height = Util.getScreenDispaly(OrderListActivity.this)[1];
				params.width = LinearLayout.LayoutParams.MATCH_PARENT;
				params.height = height - listViewTop - mSearchInputLinearLayout.getHeight();
				mOrderListView.setLayoutParams(lp);
				mOrderListView.invalidate();
			}
		});
		animator.start();
	}

	/**
	 * Caches boxes by id. The first lookup finds the view, stores it and registers this activity
	 * as its change listener; later calls return the cached box without registering it again.
	 */
	private CheckBox getCheckBoxFromArray(int id, Map<Integer, CheckBox> checkBoxes) {
		CheckBox checkBox = checkBoxes.get(id);
		if (checkBox == null) {
			checkBox = (CheckBox) findViewById(id);
			checkBoxes.put(id, checkBox);

			checkBox.setOnCheckedChangeListener(this);
		}
		return checkBox;
	}

	/**
	 * Unchecks every box in the group whose id differs from id. selectionReset passes 0, which
	 * matches none of the layout ids, so the whole group clears.
	 */
	private void setOtherCheckBoxToUnSelected(int id, Map<Integer, CheckBox> checkBoxes) {
		Iterator<CheckBox> iterator = checkBoxes.values().iterator();
		while (iterator.hasNext()) {
			CheckBox checkBox = iterator.next();
			if (checkBox.getId() != id) {
				checkBox.setChecked(false);
			}
		}
	}

	/**
	 * Returns the first checked box in the map's iteration order, or null when none is checked;
	 * onCheckedChanged keeps at most one box per group checked, so the order does not change the
	 * result.
	 */
	private CheckBox getSelectedCheckBox(Map<Integer, CheckBox> checkBoxes) {
		Iterator<CheckBox> iterator = checkBoxes.values().iterator();
		while (iterator.hasNext()) {
			CheckBox checkBox = iterator.next();
			Log.i("Chekbox", checkBox.isChecked() + "");
			if (checkBox.isChecked()) {
				return checkBox;
			}
		}
		return null;
	}

	/**
	 * On older Android versions a ListView only accepts footers later if one was present when
	 * setAdapter wrapped the adapter. The footer is therefore added and removed around setAdapter,
	 * leaving the list without a footer but able to take one later.
	 */
	private void setListViewAdaption() {
		mOrderListView.addFooterView(mOrderListViewFooterView);
		mOrderListView.setAdapter(mAdapter);
		mOrderListView.removeFooterView(mOrderListViewFooterView);
	}

	private void HandleIntentData() {

		String dataStr = getIntent().getStringExtra(INTENT_ORDER_LIST_STRING_KEY);
		if (!TextUtils.isEmpty(dataStr) && isHideSearchAndSelection) {
			// Orders given in the intent are shown as they are, and nothing is fetched.
			List<OrderItemData> intentDatas = JSON.parseArray(dataStr, OrderItemData.class);
			mDatas.addAll(intentDatas);
			mAdapter.notifyDataSetChanged();
		} else {
			Map<String, String> params = null;
			String key = getIntent().getStringExtra(QUERY_ORDER_STATUS_KEY);
			// A known status label from the intent preselects the status box with the same label as
			// the status filter.
			if (!TextUtils.isEmpty(key) && mSelectionValues.containsKey(key)) {
				params = new HashMap<String, String>();
				params.put("orderState", mSelectionValues.get(key));
				for (CheckBox checkBox : mStatusSelectionCheckBoxes.values()) {
					if (key.equals(checkBox.getText().toString())) {
						checkBox.setChecked(true);
					}
				}
			}
			// params stays null when no known label was passed; GetDatas then creates an empty
			// map.
			GetDatas(params);
		}
	}

	/**
	 * Fresh, first-page load.
	 */
	private void GetDatas(Map<String, String> params) {
		GetDatas(params, false);
	}

	/**
	 * A fresh load first removes the footer and disables pull-up. A load-more keeps both as they
	 * are and shows no progress dialog.
	 */
	private void GetDatas(Map<String, String> params, final boolean isLoadMoreDataState) {

		if (!isLoadMoreDataState) {
			removeOrderListViewFootView(false);
		}

		if (params == null)
			params = new HashMap<String, String>();

		// The user id from the application's shared user info is added to every request, including
		// to the caller's own map.
		params.put("uid", QRGApplication.getSelf().getSharedInfo("userInfo").get("uid"));

		BackendService service = new BackendService(this).logTag(getClass().getSimpleName());

		service.parameters(params).showProgressDialog(!isLoadMoreDataState ? true : false).callback(new BackendServiceCallback() {

			@Override
			protected void handleSuccess(Map<String, Object> response) {
				// The "orders" value of the response is turned back into text and parsed into
				// OrderItemData objects.
				List<OrderItemData> datas = JSON.parseArray(response.get("orders").toString(), OrderItemData.class);

				// A load-more page is appended. A page shorter than 50 is taken as the last one,
				// so 50 orders keep paging open while 23 attach the footer and stop pull-up.
				if (isLoadMoreDataState && datas != null) {
					for (OrderItemData data : datas) {
						mDatas.add(data);
					}

					if (datas.size() < PER_LOAD_ORDER_COUNT) {
						addOrderListViewFooterView();
					}
				} else {
					// A new adapter is needed because mDatas now refers to a different list.
					// Traced outcomes: 0 orders leave no footer and pull-up off; 1 to 49 orders
					// attach the footer with pull-up off; 50 orders enable pull-up with no footer.
					mDatas = datas;
					mAdapter = new OrdersAdapter(OrderListActivity.this, mDatas, R.layout.order_listview_item);
					setListViewAdaption();
					setOrderListPullUpEnable();

					if (mDatas.size() > 0) {
						if (mDatas.size() < PER_LOAD_ORDER_COUNT) {
							addOrderListViewFooterView();
						}
					} else {
						removeOrderListViewFootView(false);
					}
				}

				// 重新显示搜索栏
				if (isInVisibilty) {
					appearSearchView();
				}

				mAdapter.notifyDataSetChanged();
			}

			@Override
			protected void onFinish() {
				super.onFinish();
				if (isLoadMoreDataState) {
					mOrderListContaier.onFooterLoadComplete();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showTip("请求数据时出现错误，请重试!");

				if (!isLoadMoreDataState) {
					mDatas.clear();
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		// Sends the request to the order query endpoint; the callbacks above handle the result.
		service.post("xmas-stats/order/query");

	}

	/**
	 * Attaches the footer, which also turns pull-up off, when the list is null or empty or the
	 * screen is in hidden mode; otherwise pull-up paging is enabled.
	 */
	private void setOrderListPullUpEnable() {
		if (mDatas == null || mDatas.size() < 1 || isHideSearchAndSelection) {
			addOrderListViewFooterView();
		} else {
			mOrderListContaier.setCanPullUp(true);
		}
	}

	private void showOrHideSelectionLayout() {
		mSelectionLayout.setVisibility(mSelectionVisibility);
	}

	/**
	 * Clears every box in all three groups without fetching; a new query happens only on Confirm,
	 * Search or Enter.
	 */
	private void selectionReset() {
		Map<Integer, CheckBox>[] maps = new Map[] { mTagSelectionCheckboxes, mExpressSelectionCheckboxes, mStatusSelectionCheckBoxes };
		for (Map<Integer, CheckBox> map : maps) {
			setOtherCheckBoxToUnSelected(0, map);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_selection_view_placeholder:
			mSelectionVisibility = View.GONE;
			showOrHideSelectionLayout();
			break;
		case R.id.activity_order_list_button_confirm:
			mSelectionVisibility = View.GONE;
			getOrderWithSelection();
			showOrHideSelectionLayout();
			break;
		case R.id.head_title_imagebutton_leftside:
			finish();
			break;
		case R.id.head_title_button_rightside:
			if (mSelectionVisibility == View.GONE)
				mSelectionVisibility = View.VISIBLE;
			else
				mSelectionVisibility = View.GONE;
			showOrHideSelectionLayout();
			break;
		case R.id.activity_order_list_button_reset:
			selectionReset();
			break;
		}
	}

	/**
	 * Builds one parameter from each group's checked box, through the label table, and always
	 * sends keyword, even when it is empty.
	 */
	private void getOrderWithSelection(boolean isLoadMoreDataState) {
		CheckBox checkBox = null;

		Map<String, String> params = new HashMap<String, String>();
		checkBox = getSelectedCheckBox(mExpressSelectionCheckboxes);
		if (checkBox != null) {
			params.put("deliveryType", mSelectionValues.get(checkBox.getText().toString()));
		}
		checkBox = getSelectedCheckBox(mStatusSelectionCheckBoxes);
		if (checkBox != null) {
			params.put("orderState", mSelectionValues.get(checkBox.getText().toString()));
		}
		checkBox = getSelectedCheckBox(mTagSelectionCheckboxes);
		if (checkBox != null) {
			params.put("businessType", mSelectionValues.get(checkBox.getText().toString()));
		}

		String searchText = mSearchClearEditText.getText().toString();
		params.put("keyword", searchText);

		// For the next page the last loaded order's id is sent as referenceId; this is skipped in
		// hidden mode or when nothing is loaded yet.
		if (isLoadMoreDataState && mDatas != null && mDatas.size() > 0 && !isHideSearchAndSelection) {
			params.put("referenceId", mDatas.get(mDatas.size() - 1).getOrderId());
		}

		GetDatas(params, isLoadMoreDataState);
	}

	private void getOrderWithSelection() {
		getOrderWithSelection(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position >= mDatas.size()) {
			return;
		}
		OrderItemData item = mDatas.get(position);

		Intent intent = new Intent(this, OrderDetailActivity.class);
		// The detail screen gets this class's name and the order id; its result returns under
		// REQUEST_ORDER_DETAIL_CODE.
		intent.putExtra("com.unicom.zing.qrgo.activities.order.OrderDetailActivity.fromActivity", OrderListActivity.class.getName());
		intent.putExtra("com.unicom.zing.qrgo.activities.order.OrderDetailActivity.orderId", item.getOrderId());

		startActivityForResult(intent, REQUEST_ORDER_DETAIL_CODE);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			Map<Integer, CheckBox> targCheckBoxMap = null;
			if (mExpressSelectionCheckboxes.containsKey(buttonView.getId())) {
				targCheckBoxMap = mExpressSelectionCheckboxes;
			} else if (mStatusSelectionCheckBoxes.containsKey(buttonView.getId())) {
				targCheckBoxMap = mStatusSelectionCheckBoxes;
			} else if (mTagSelectionCheckboxes.containsKey(buttonView.getId())) {
				targCheckBoxMap = mTagSelectionCheckboxes;
			}

			if (targCheckBoxMap != null) {
				setOtherCheckBoxToUnSelected(buttonView.getId(), targCheckBoxMap);
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (mSelectionVisibility == View.VISIBLE) {
			mSelectionVisibility = View.GONE;
			showOrHideSelectionLayout();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void afterTextChanged(String text) {
		mDatas.clear();
		if (mDatasBackup != null && mDatasBackup.size() > 0) {
			for (OrderItemData data : mDatasBackup) {
				if (data.compare(text)) {
					mDatas.add(data);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_ORDER_DETAIL_CODE:
			if (resultCode == 1) {
				getOrderWithSelection(false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Updates the status text of the first order whose id matches the message's detail, in place
	 * and without a request.
	 */
	public void onEventMainThread(final RefreshOrderMessage msg) {
		if (mDatas != null && (msg.detail != null && mDatas.size() > 0)) {
			Iterator<OrderItemData> iterator = mDatas.iterator();
			while (iterator.hasNext()) {
				OrderItemData next = iterator.next();
				if (next.getOrderId().equals(msg.detail.getOrderId())) {
					next.setOrderStateDesc(msg.detail.getOrderStateDesc());
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * 将orderlistview的footer加入到底部
	 */
	private void addOrderListViewFooterView() {
		// Removing the footer first keeps it from being attached twice; attaching it also disables
		// pull-up.
		if (mOrderListView.getFooterViewsCount() > 0)
			mOrderListView.removeFooterView(mOrderListViewFooterView);
		mOrderListView.addFooterView(mOrderListViewFooterView);
		mOrderListContaier.setCanPullUp(false);
	}

	/**
	 * 移除footView
	 * 
	 * @return void
	 * @param canPullUp
	 */
	private void removeOrderListViewFootView(boolean canPullUp) {
		// Removes the footer if one is attached and sets pull-up to canPullUp; every caller here
		// passes false.
		if (mOrderListView.getFooterViewsCount() > 0)
			mOrderListView.removeFooterView(mOrderListViewFooterView);
		mOrderListContaier.setCanPullUp(canPullUp);
	}
}
