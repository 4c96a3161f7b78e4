/*
 * Loads departments and their developers from the backend and shows them as an expandable list
 * grouped by department, so the user can pick an unbound developer and bind to it through a
 * captcha popup. onCreateView requests "user-server/dev/list". QueryDeveloperCallback builds the
 * department list and a code-to-developers map, puts bound entries first, and hands them to the
 * adapter through onDeveloperExpListChanged. That method also attaches the search header as a
 * quick-return view and installs the scroll state machine that slides it. The search runnable
 * filters a snapshot of the loaded data, and mExpandedGroups, kept current by the expand and
 * collapse listeners, lets the expansion be restored when the search is cleared. Tapping an
 * unbound developer opens the popup, where the user requests a captcha and submits it to the host
 * activity's bindDeveloper.
 */
package com.unicom.zing.qrgo.fragments.developer;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.developer.BindAnyDeveloperActivity;
import com.unicom.zing.qrgo.activities.developer.BindDeveloperActivity;
import com.unicom.zing.qrgo.adapter.developer.DeveloperExpListAdapter;
import com.unicom.zing.qrgo.entities.developer.Depart;
import com.unicom.zing.qrgo.entities.developer.Developer;
import com.unicom.zing.qrgo.util.ActivityUtil;
import com.unicom.zing.qrgo.util.UserDataReader;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.ClearEditText;
import com.unicom.zing.qrgo.widget.ClearEditText.TextChangedListener;
import com.unicom.zing.qrgo.widget.QuickReturnExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 发展人列表界面
 */
public class DeveloperExpListFragment extends Fragment {
	private static final String LOG_TAG = DeveloperExpListFragment.class.getSimpleName();
	/**
	 * States of the quick-return search header's state machine, driven only by onScroll and the
	 * animation end callbacks.
	 */
	private static final int STATE_ONSCREEN = 0;
	private static final int STATE_OFFSCREEN = 1;
	private static final int STATE_RETURNING = 2;
	private static final int STATE_EXPANDED = 3;
	private int mState = STATE_ONSCREEN;
	private TranslateAnimation mAnimation;
	/**
	 * Height of the search header, read once it has been laid out; it is the distance the header
	 * must scroll before it counts as fully hidden.
	 */
	private int mQuickReturnHeight;
	/**
	 * Lowest raw Y seen while the header is hidden; in the expanded state it is the baseline that
	 * downward scrolling is measured from.
	 */
	private int mMinRawY = 0;
	private int mScrollY;
	/**
	 * Where the header would sit if it scrolled with the list: the placeholder's top minus the
	 * clamped scroll offset.
	 */
	private int mRawY;
	/**
	 * Full list content height, cached after the first layout; onScroll uses it to cap the scroll
	 * offset at the largest scrollable distance.
	 */
	private int mCachedVerticalScrollRange;
	/**
	 * True while a slide animation runs, so no second one starts; the animation end callbacks
	 * clear it and change mState.
	 */
	private boolean mNoAnimation = false;
	/**
	 * Positions of the groups currently expanded, updated by the expand and collapse listeners.
	 */
	private Set<Integer> mExpandedGroups = new HashSet<Integer>();

	private BindDeveloperActivity mActivity;
	private QuickReturnExpandableListView mDeveloperExpList;
	private DeveloperExpListAdapter mDeveloperExpListAdapter;
	private FrameLayout mDeveloperExpListFrame;
	private View mDividerLine;
	private View mSearchDeveloper;
	private View mPlaceHolder;

	private ClearEditText mSearchInput;
	/**
	 * Filter task, posted to mSearchHandler after every text change.
	 */
	private Runnable mSeachExecutor;
	private Handler mSearchHandler = new Handler();
	/**
	 * Unfiltered data and expansion, saved on the first non-empty search; null means no search is
	 * active.
	 */
	private Set<Integer> mSourceExpandedGroups;
	private List<Depart> mSourceDepartData;
	private Map<String, List<Developer>> mSourceDepartDeveloperData;

	private PopupWindow mCaptchaPopup;
	private View mCaptchaPopupView;

	/**
	 * Developer from the last tapped row; both the captcha request and the bind submit use it.
	 */
	private Developer mDeveloperChecked;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast requires the host to be a BindDeveloperActivity, otherwise a ClassCastException
		// is thrown here.
		mActivity = (BindDeveloperActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_developer_exp_list, container, false);
		mDeveloperExpListFrame = (FrameLayout) view.findViewById(R.id.developerExpListFrame);
		mDeveloperExpList = (QuickReturnExpandableListView) mDeveloperExpListFrame.findViewById(R.id.developerExpList);
		mDeveloperExpListAdapter = new DeveloperExpListAdapter(this);
		// These views are inflated without a parent. The search header is later placed in the
		// frame over the list, not inside it, and the placeholder reserves its space at the top of
		// the list.
		mSearchDeveloper = inflater.inflate(R.layout.header_search, null);
		mPlaceHolder = inflater.inflate(R.layout.header_placeholder, null);
		mDividerLine = inflater.inflate(R.layout.line_listview_divider, null);

		// The request is asynchronous; the list is filled later in QueryDeveloperCallback.
		getDeveloperData();
		initSearchDeveloper();
		initDeveloperExpList();
		initSearchExecutor();
		return view;
	}

	/**
	 * 初始化搜索逻辑：按姓名或手机号过滤发展人，清空搜索时恢复原列表和展开状态.
	 */
	private void initSearchExecutor() {
		mSeachExecutor = new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				String text = mSearchInput.getText().toString();
				if (StringUtils.isEmpty(text)) {
					// Clearing the search reinstates the snapshot data and expansion, then drops
					// the snapshot so the next search takes a fresh one.
					notifyDeveloperListChanged(mSourceDepartData, mSourceDepartDeveloperData);
					mExpandedGroups = new HashSet<Integer>();
					mExpandedGroups.addAll(mSourceExpandedGroups);

					mSourceExpandedGroups = null;
					mSourceDepartData = null;
					mSourceDepartDeveloperData = null;

					// Each group is expanded or collapsed to match the restored set, because the
					// adapter was just given different groups at the same positions.
					for (int g = 0; g < mDeveloperExpListAdapter.getGroupCount(); g++) {
						if (mExpandedGroups.contains(g)) {
							mDeveloperExpList.expandGroup(g);
						} else {
							mDeveloperExpList.collapseGroup(g);
						}
					}
				} else {
					// The snapshot is taken only on the first keystroke, so every later keystroke
					// filters the full data rather than the previous result.
					if (mSourceDepartData == null || mSourceDepartDeveloperData == null) {
						mSourceDepartData = mDeveloperExpListAdapter.getDepartData();
						mSourceDepartDeveloperData = mDeveloperExpListAdapter.getDepartDeveloperData();
						mSourceExpandedGroups = new HashSet<Integer>();
						mSourceExpandedGroups.addAll(mExpandedGroups);
					}

					List<Depart> matchedDepartData = new ArrayList<Depart>();
					Map<String, List<Developer>> matchedDeveloperData = new HashMap<String, List<Developer>>();
					for (Depart depart : mSourceDepartData) {
						List<Developer> matched = new ArrayList<Developer>();
						for (Developer developer : mSourceDepartDeveloperData.get(depart.getCode())) {
							// Case-sensitive substring match on name or phone. For example, "138"
							// keeps only developers whose name or phone contains "138".
							if (developer.getName().contains(text) || developer.getTel().contains(text)) {
								matched.add(developer);
							}
						}

						// Departments with no matching developers are left out of the filtered
						// list.
						if (matched.size() > 0) {
							matchedDepartData.add(depart);
							matchedDeveloperData.put(depart.getCode(), matched);
						}
					}
					notifyDeveloperListChanged(matchedDepartData, matchedDeveloperData);
					// Every matched department is shown expanded. These expansions also enter
					// mExpandedGroups, which is replaced from the snapshot when the search is
					// cleared.
					for (int i = 0; i < matchedDepartData.size(); i++) {
						mDeveloperExpList.expandGroup(i);
					}
				}
			}
		};
	}

	/**
	 * 初始化发展人列表，添加Header，设置Listener.
	 */
	private void initDeveloperExpList() {
		// The placeholder keeps the overlaid search header from covering the first row; onScroll
		// reads its top to track the scroll.
		mDeveloperExpList.addHeaderView(mPlaceHolder);
		mDeveloperExpList.setAdapter(mDeveloperExpListAdapter);
		mDeveloperExpList.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				mDeveloperChecked = (Developer) mDeveloperExpListAdapter.getChild(groupPosition, childPosition);
				// Taps on bound developers do nothing further, and returning true consumes the
				// click in both cases.
				if (!mDeveloperChecked.isBound()) {
					popupCaptchaWindow(v);
				}
				return true;
			}
		});

		mDeveloperExpList.setOnGroupExpandListener(new OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				mExpandedGroups.add(groupPosition);
			}
		});
		mDeveloperExpList.setOnGroupCollapseListener(new OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				mExpandedGroups.remove(groupPosition);
			}
		});
	}

	private void initSearchDeveloper() {
		mSearchInput = (ClearEditText) mSearchDeveloper.findViewById(R.id.searchInput);
		mSearchInput.setHint("可输入任何你想绑定的发展人手机号/编码");
		mSearchInput.setTextChangeListener(new TextChangedListener() {
			@Override
			public void afterTextChanged(String text) {
				// Filtering is posted to the main thread's queue rather than run inside the text
				// callback.
				mSearchHandler.post(mSeachExecutor);
			}
		});
		// The input cannot take focus, so a tap opens BindAnyDeveloperActivity instead of letting
		// the user type here.
		mSearchInput.setFocusable(false);
		mSearchInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BindAnyDeveloperActivity.class);
				getActivity().startActivity(intent);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		//将焦点移到列表上
		mDeveloperExpList.requestFocus();
	}

	private void popupCaptchaWindow(View v) {
		// The tick on the tapped row stays visible while the popup is open; the dismiss listener
		// hides it again.
		final ImageView checkedTips = (ImageView) v.findViewById(R.id.checked_tips);
		checkedTips.setVisibility(View.VISIBLE);

		// A new popup view is inflated for each tap and replaces mCaptchaPopupView, so
		// setCaptchaTips always writes to the latest popup.
		mCaptchaPopupView = LayoutInflater.from(getActivity()).inflate(R.layout.developer_captcha_popup, null);
		final Button getCaptchaBtn = (Button) mCaptchaPopupView.findViewById(R.id.btn_get_captcha);
		getCaptchaBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleGetCaptcha(getCaptchaBtn);
			}
		});
		final EditText captchaInput = (EditText) mCaptchaPopupView.findViewById(R.id.captcha_input);
		Button submitBtn = (Button) mCaptchaPopupView.findViewById(R.id.btn_submit);
		submitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBindSubmit(mCaptchaPopupView, captchaInput);
			}
		});

		// The popup is focusable, so the captcha field can receive the soft keyboard.
		mCaptchaPopup = new PopupWindow(mCaptchaPopupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mCaptchaPopup.setAnimationStyle(R.style.anim_menu_bottombar);
		mCaptchaPopup.setOutsideTouchable(true);
		mCaptchaPopup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		mCaptchaPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
		mCaptchaPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mCaptchaPopup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点击弹窗主体上方的区域时关闭弹窗
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The top of the popup's main body, in popup coordinates; a release above it,
					// on the translucent backdrop, closes the popup.
					final int height = mCaptchaPopupView.findViewById(R.id.developer_captcha_main).getTop();
					if (event.getY() < height) {
						mCaptchaPopup.dismiss();
					}
				}
				// Returning false lets the popup go on handling the touch normally.
				return false;
			}
		});
		mCaptchaPopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				checkedTips.setVisibility(View.GONE);
			}
		});
		// The popup is pinned to the bottom of the window; v only supplies the window to attach
		// to.
		mCaptchaPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	private void setCaptchaTips(String tips) {
		TextView captchaTips = (TextView) mCaptchaPopupView.findViewById(R.id.captcha_tips);
		captchaTips.setText(tips);
		captchaTips.setTextColor(this.getResources().getColor(R.color.red_ff0000));
	}

	/**
	 * Only a six-character entry is sent on. For example, "12345" shows the length message and ""
	 * shows the empty message; the characters themselves are not checked.
	 */
	private void handleBindSubmit(View popupView, EditText captchaInput) {
		String captcha = captchaInput.getText().toString();
		if (!StringUtils.isEmpty(captcha) && captcha.length() == 6) {
			TextView captchaTips = (TextView) popupView.findViewById(R.id.captcha_tips);
			// The tips view is passed along so the activity can report the bind result inside the
			// popup.
			mActivity.bindDeveloper(mDeveloperChecked, captcha, captchaTips);
		} else {
			setCaptchaTips(StringUtils.isEmpty(captcha) ? "请输入验证码" : "验证码必须为6位");
		}
	}

	private void handleGetCaptcha(final Button getCaptchaBtn) {
		// Countdown for the resend button: msg.what holds the seconds left. Each message shows the
		// count, disables the button and sends itself again one second later with the value minus
		// one; at 0 the button is re-enabled with resend text. Starting at 60, this takes about a
		// minute.
		final Handler resendCaptchaTimer = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what <= 0) {
					getCaptchaBtn.setClickable(true);
					getCaptchaBtn.setText("重获验证码");
				} else {
					getCaptchaBtn.setText(msg.what + "秒");
					getCaptchaBtn.setClickable(false);
					// The pre-decrement lowers msg.what before the next message is scheduled.
					sendEmptyMessageDelayed(--msg.what, 1000);
				}
			}
		};

		final BackendService service = new BackendService(getActivity()).logTag(LOG_TAG);

		HashMap<String, String> parameters = new HashMap<String, String>();
		// The captcha is requested for the developer whose row was tapped.
		parameters.put("developerId", mDeveloperChecked.getId());
		service.parameters(parameters).callback(new BackendServiceCallback() {
			@Override
			protected void handleSuccess(Map<String, Object> response) {
				setCaptchaTips("验证码已发送，请注意查收");
				// The countdown starts only after the server confirms the captcha was sent.
				resendCaptchaTimer.sendEmptyMessage(60);
			}

			@Override
			protected void onCommonBizFailure(String desc) {
				setCaptchaTips("发送验证码失败");
			}
		});
		// The request is sent only after the callback has been attached.
		service.get("user-server/dev/bindApply");
	}

	private class QueryDeveloperCallback extends BackendServiceCallback {
		@SuppressWarnings("unchecked")
		@Override
		protected void handleSuccess(Map<String, Object> response) {
			// A response without "depList" is treated as an empty list, so the adapter still gets
			// data and the footer is still added.
			List<Map<String, Object>> rspDepList = (List<Map<String, Object>>) response.get("depList");
			if (rspDepList == null) {
				rspDepList = new ArrayList<Map<String, Object>>();
			}
			List<Depart> departList = new ArrayList<Depart>();
			Map<String, List<Developer>> departDeveloperList = new HashMap<String, List<Developer>>();

			// A developer counts as bound if its id matches either the stored developer id or the
			// "devId" in the application's user info.
			String currentBoundDeveloperId = UserDataReader.developerId();
			boolean expandFirst = false;
			for (Map<String, Object> depMap : rspDepList) {
				boolean currentBound = false;
				Depart depart = new Depart((String) depMap.get("departCode"), (String) depMap.get("departName"));
				List<Developer> developers = new ArrayList<Developer>();
				List<Map<String, String>> rspDevList = (List<Map<String, String>>) depMap.get("devList");
				if (rspDevList == null) {
					rspDevList = new ArrayList<Map<String, String>>();
				}
				for (Map<String, String> devMap : rspDevList) {
					Developer developer = new Developer(devMap.get("id"), devMap.get("name"), devMap.get("tel"), devMap.get("departName"));

					if (devMap.get("id").equals(currentBoundDeveloperId) || devMap.get("id").equals(QRGApplication.getSelf().getUserInfo().get("devId"))) {
						developer.setBound(true);
						currentBound = true;
						// Bound developers go to the head of their department's list.
						developers.add(0, developer);
					} else {
						developers.add(developer);
					}
				}
				departDeveloperList.put(depart.getCode(), developers);

				// A department holding a bound developer moves to the front. If several do, the
				// last one processed ends up first.
				if (currentBound) {
					expandFirst = true;
					departList.add(0, depart);
				} else {
					departList.add(depart);
				}
			}

			onDeveloperExpListChanged(departList, departDeveloperList);
			// Group 0 is opened when there is only one department or a bound one sits first. It is
			// also added to mExpandedGroups directly.
			if (departList.size() == 1 || expandFirst) {
				mDeveloperExpList.expandGroup(0);
				mExpandedGroups.add(0);	
			}

			mDeveloperExpList.addFooterView(mDividerLine);
		}

		@Override
		protected void onCommonBizFailure(String desc) {
			ActivityUtil.showTip("获取发展人列表失败");
		}
	}

	private void getDeveloperData() {
		BackendService service = new BackendService(getActivity()).logTag(LOG_TAG);
		// The list request sends an empty parameter map.
		service.callback(new QueryDeveloperCallback()).parameters(new HashMap<String, String>());
		service.get("user-server/dev/list");
	}

	private void notifyDeveloperListChanged(List<Depart> departList, Map<String, List<Developer>> departDeveloperList) {
		mDeveloperExpListAdapter.notifyDeveloperListChanged(departList, departDeveloperList);
	}

	private void onDeveloperExpListChanged(List<Depart> departList, Map<String, List<Developer>> departDeveloperList) {
		notifyDeveloperListChanged(departList, departDeveloperList);

		// The listener is never removed. The scrollYIsComputed guard limits the header setup to
		// layouts that happen before computeScrollY has run.
		mDeveloperExpList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!mDeveloperExpList.scrollYIsComputed()) {
					// The height is read inside the layout callback because the header has only
					// been measured by then.
					mQuickReturnHeight = mSearchDeveloper.getHeight();
					// The search header goes into the frame above the list, and the list is told
					// to treat it as its quick-return view.
					mDeveloperExpListFrame.addView(mSearchDeveloper);
					mDeveloperExpList.setQuickReturnView(mSearchDeveloper);
					mDeveloperExpList.computeScrollY();
					mCachedVerticalScrollRange = mDeveloperExpList.getListHeight();
				}
			}
		});

		mDeveloperExpList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mScrollY = 0;
				int translationY = 0;
				if (mDeveloperExpList.scrollYIsComputed()) {
					mScrollY = mDeveloperExpList.getComputedScrollY();
				}
				// Example: placeholder top 0, scroll 300, content 2000, list height 800 gives
				// min(1200, 300) = 300, so raw Y is -300. The clamp keeps overscroll past the end
				// from pushing the header further.
				mRawY = mPlaceHolder.getTop() - Math.min(mCachedVerticalScrollRange - mDeveloperExpList.getHeight(), mScrollY);
				switch (mState) {
					case STATE_ONSCREEN:
						// Once the header has scrolled past its own height, it counts as off
						// screen and the current point becomes the lowest so far.
						if (mRawY < -mQuickReturnHeight) {
							mState = STATE_OFFSCREEN;
							mMinRawY = mRawY;
						}
						translationY = mRawY;
						break;

					case STATE_OFFSCREEN:
						// While the list keeps scrolling down, the minimum follows it. Any move
						// back up starts the return.
						if (mRawY <= mMinRawY) {
							mMinRawY = mRawY;
						} else {
							mState = STATE_RETURNING;
						}
						translationY = mRawY;
						break;

					case STATE_RETURNING:
						if (translationY > 0) {
							translationY = 0;
							mMinRawY = mRawY - mQuickReturnHeight;
						} else if (mRawY > 0) {
							mState = STATE_ONSCREEN;
							translationY = mRawY;
						} else if (translationY < -mQuickReturnHeight) {
							mState = STATE_OFFSCREEN;
							mMinRawY = mRawY;
						} else {
							// If the header is not already at rest, it slides in over 250 ms; the
							// end callback sets the baseline and moves to EXPANDED. In this branch
							// translationY stays 0, so the header is shown in place.
							if (!(mSearchDeveloper.getTranslationY() == 0) && !mNoAnimation) {
								mNoAnimation = true;
								mAnimation = new TranslateAnimation(0, 0, -mQuickReturnHeight, 0);
								mAnimation.setFillAfter(true);
								mAnimation.setDuration(250);
								mSearchDeveloper.startAnimation(mAnimation);
								mAnimation.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										mNoAnimation = false;
										mMinRawY = mRawY;
										mState = STATE_EXPANDED;
									}
								});
							}
						}
						break;

					case STATE_EXPANDED:
						// In the expanded state, scrolling down more than 2 px past the baseline
						// hides the header. It snaps back to scroll tracking when raw Y is
						// negative; otherwise it slides out, and the state becomes OFFSCREEN when
						// the animation ends.
						if (mRawY < mMinRawY - 2 && !mNoAnimation) {
							if (mRawY < 0) {
								translationY = mRawY;
								mState = STATE_ONSCREEN;

							} else {
								mNoAnimation = true;
								mAnimation = new TranslateAnimation(0, 0, 0, -mQuickReturnHeight);
								mAnimation.setFillAfter(true);
								mAnimation.setDuration(250);
								mAnimation.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										mNoAnimation = false;
										mState = STATE_OFFSCREEN;
									}
								});
								mSearchDeveloper.startAnimation(mAnimation);
							}
						} else if (translationY > 0) {
							translationY = 0;
							mMinRawY = mRawY - mQuickReturnHeight;
						} else if (mRawY > 0) {
							mState = STATE_ONSCREEN;
							translationY = mRawY;
						} else if (translationY < -mQuickReturnHeight) {
							mState = STATE_OFFSCREEN;
							mMinRawY = mRawY;
						} else {
							// Otherwise the baseline follows raw Y, so the 2 px threshold is
							// always measured from the latest position.
							mMinRawY = mRawY;
						}
						break;
				}
				// On API 11 and below, a zero-length fill-after animation moves the header; newer
				// versions set the translation directly.
				if (Build.VERSION.SDK_INT <= 11) {
					mAnimation = new TranslateAnimation(0, 0, translationY, translationY);
					mAnimation.setFillAfter(true);
					mAnimation.setDuration(0);
					mSearchDeveloper.startAnimation(mAnimation);
				} else {
					mSearchDeveloper.setTranslationY(translationY);
				}
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		// A popup exists only after a row has been tapped. Dismissing it here also runs its
		// dismiss listener, which hides the row's tick.
		if (mCaptchaPopup != null) {
			mCaptchaPopup.dismiss();
		}
	}
}
