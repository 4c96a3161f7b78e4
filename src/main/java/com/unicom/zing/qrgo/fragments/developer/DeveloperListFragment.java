/*
 * Shows the developer list from "user-server/dev/list", lets the user check one row, and binds it
 * through the hosting BindDeveloperActivity. QueryDeveloperCallback builds Developer objects, puts
 * the currently bound one first and passes the list to notifyDeveloperListChanged. That method
 * replaces the adapter data and turns the bind button grey; tapping an unbound row turns it blue
 * again. A search header slides away as the list scrolls, with a placeholder header row underneath
 * it. The fragment stays registered on EventBus from onCreate to onDestroy, and each
 * RefreshDeveloper event reloads the list.
 */
package com.unicom.zing.qrgo.fragments.developer;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.developer.BindAnyDeveloperActivity;
import com.unicom.zing.qrgo.activities.developer.BindDeveloperActivity;
import com.unicom.zing.qrgo.adapter.developer.DeveloperListAdapter;
import com.unicom.zing.qrgo.entities.developer.Developer;
import com.unicom.zing.qrgo.eventBusMessage.RefreshDeveloper;
import com.unicom.zing.qrgo.library.quickreturn.enums.QuickReturnViewType;
import com.unicom.zing.qrgo.library.quickreturn.listeners.QuickReturnListViewOnScrollListener;
import com.unicom.zing.qrgo.util.UserDataReader;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.ClearEditText;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DeveloperListFragment extends Fragment {
    private static final String LOG_TAG = DeveloperListFragment.class.getSimpleName();
    private DeveloperListAdapter mDeveloperListViewAdapter;
    private ListView mDeveloperListView;
    private QuickReturnListViewOnScrollListener mScrollListener;
    private View mHeaderPlaceHolder;
    private View mSearchHeader;
    private ClearEditText mSearchInput;
    private Button mSubmitBindDeveloper;
    /**
     * The filter runnable is posted to this handler rather than run inside the text listener, so
     * it runs after the current text-change event returns.
     */
    private Handler mSearchHandler = new Handler();
    /**
     * Unfiltered list kept while a query is active. It is captured from the adapter on the first
     * non-empty query, so later queries always filter the whole list and not the last result. It
     * is handed back and nulled when the query becomes empty.
     */
    private List<Developer> mSourceDeveloperData;
    private Runnable mSeachExecutor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; while registered, onEventMainThread receives
        // RefreshDeveloper posts.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_developer_list, container, false);
        mDeveloperListView = (ListView) view.findViewById(R.id.developer_list);
        mDeveloperListViewAdapter = new DeveloperListAdapter(this);
        mSearchHeader = view.findViewById(R.id.search_header);
        mHeaderPlaceHolder = inflater.inflate(R.layout.header_placeholder, null);
        mSubmitBindDeveloper = (Button) view.findViewById(R.id.submitBindDeveloper);
        // The text listener set in initSearchDeveloper reads mSeachExecutor only when text
        // changes, so it gets the runnable that initSearchExecutor assigns afterwards.
        getDeveloperData();
        initDeveloperListView();
        initSubmitBindDeveloper();
        initSearchDeveloper();
        initSearchExecutor();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        mDeveloperListView.requestFocus();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Header height in pixels. As the list scrolls, the quick-return listener moves the search
        // header up by at most this amount, so it can hide completely, and snapping is enabled.
        int headerHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.developer_header);
        mScrollListener = new QuickReturnListViewOnScrollListener.Builder(QuickReturnViewType.HEADER)
                .header(mSearchHeader)
                .minHeaderTranslation(-headerHeight)
                .isSnappable(true)
                .build();
        mDeveloperListView.setOnScrollListener(mScrollListener);
    }

    private void initSearchExecutor() {
        mSeachExecutor = new Runnable() {
            public void run() {
                String inputString = DeveloperListFragment.this.mSearchInput.getText().toString();
                // The query is matched as a case-sensitive substring of name or id. For example,
                // "138" keeps every developer whose name or id contains "138". An empty query
                // restores the saved full list and drops the copy, so the next query captures the
                // adapter data again.
                if (StringUtils.isEmpty(inputString)) {
                    DeveloperListFragment.this.notifyDeveloperListChanged(mSourceDeveloperData);
                    DeveloperListFragment.this.mSourceDeveloperData = null;
                } else {
                    if (DeveloperListFragment.this.mSourceDeveloperData == null) {
                        DeveloperListFragment.this.mSourceDeveloperData = DeveloperListFragment.this.mDeveloperListViewAdapter.getData();
                    }
                    List<Developer> matchedDevelopers = new ArrayList<Developer>();
                    for (Developer developer : DeveloperListFragment.this.mSourceDeveloperData) {
                        if (developer.getName().contains(inputString) || developer.getId().contains(inputString)) {
                            matchedDevelopers.add(developer);
                        }
                    }
                    DeveloperListFragment.this.notifyDeveloperListChanged(matchedDevelopers);
                }
            }
        };
    }


    private void initSearchDeveloper() {
        mSearchInput = (ClearEditText) mSearchHeader.findViewById(R.id.searchInput);
        // Because the input cannot take focus, a tap opens BindAnyDeveloperActivity instead of
        // editing text in this screen.
        mSearchInput.setHint("可输入任何你想绑定的发展人手机号/编码");
        mSearchInput.setFocusable(false);
        mSearchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeveloperListFragment.this.getActivity(), BindAnyDeveloperActivity.class);
                DeveloperListFragment.this.getActivity().startActivity(intent);
            }
        });
        mSearchInput.setTextChangeListener(new ClearEditText.TextChangedListener() {
            @Override
            public void afterTextChanged(String editable) {
                mSearchHandler.post(mSeachExecutor);
            }
        });
    }

    private void initSubmitBindDeveloper() {
        mSubmitBindDeveloper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Developer selectedDeveloper = mDeveloperListViewAdapter.getCheckedItem();
                // Nothing happens if no row is checked or the checked developer is already bound.
                // The cast requires the host activity to be BindDeveloperActivity.
                if (selectedDeveloper != null && !selectedDeveloper.isBound()) {
                    BindDeveloperActivity bindDeveloperActivity = (BindDeveloperActivity) getActivity();
                    bindDeveloperActivity.bindDeveloper(selectedDeveloper);
                }
            }
        });
    }

    private void initDeveloperListView() {
        // The placeholder fills position 0 under the overlaid search header, so every list
        // position is one more than its adapter index.
        mDeveloperListView.addHeaderView(mHeaderPlaceHolder);
        mDeveloperListView.setAdapter(mDeveloperListViewAdapter);
        mDeveloperListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDeveloperListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting one removes the placeholder header. Tapping the first developer
                // gives position 1 and checks adapter index 0; tapping the placeholder passes -1,
                // and the return below happens only if getCheckedItem then yields null.
                mDeveloperListViewAdapter.setCheckedItemPosition(position - 1);
                Developer selectedDeveloper = mDeveloperListViewAdapter.getCheckedItem();
                if (selectedDeveloper == null) {
                    return;
                }
                // Only an unbound selection redraws the rows and turns the button blue. Choosing
                // the already bound developer leaves the button as it is.
                if (!selectedDeveloper.isBound()) {
                    mDeveloperListViewAdapter.notifyDataSetChanged();
                    mSubmitBindDeveloper.setBackgroundResource(R.drawable.shape_btn_blue_retangle);
                }
            }
        });
    }

    private void getDeveloperData() {
        BackendService backendService = new BackendService(getActivity()).logTag(LOG_TAG);
        // No query parameters; the response is handled by QueryDeveloperCallback.
        backendService.callback(new QueryDeveloperCallback()).parameters(new HashMap<String, String>());
        backendService.get("user-server/dev/list");
    }

    private void notifyDeveloperListChanged(List<Developer> developers) {
        // Every list replacement, whether from loading or filtering, resets the bind button to
        // grey until an unbound row is tapped again.
        mSubmitBindDeveloper.setBackgroundResource(R.drawable.bg_light_gray_rounded_corners);
        mDeveloperListViewAdapter.notifyDeveloperListChanged(developers);
    }

    /**
     * Called on the main thread for each RefreshDeveloper post, and starts a fresh backend load.
     */
    public void onEventMainThread(RefreshDeveloper msg) {
        getDeveloperData();
    }

    private class QueryDeveloperCallback extends BackendServiceCallback {

        @Override
        protected void handleSuccess(Map<String, Object> data) {
            List<Map<String, String>> devList = (List<Map<String, String>>) data.get("devList");
            // A response without "devList" is handled as an empty list, which still replaces the
            // adapter contents.
            if (devList == null) devList = new ArrayList<Map<String, String>>();
            String currentBoundDeveloperId = UserDataReader.developerId();
            List<Developer> developers = new ArrayList<Developer>();
            for (Map<String, String> devMap : devList) {
                Developer developer = new Developer(devMap.get("id"), devMap.get("name"), devMap.get("tel"), devMap.get("departName"));
                // Example: rows A, B, C where B's id equals UserDataReader.developerId() give [B,
                // A, C], with B flagged as bound. If no id matches, server order is kept.
                if (devMap.get("id").equals(currentBoundDeveloperId)) {
                    developer.setBound(true);
                    developers.add(0, developer);
                } else {
                    developers.add(developer);
                }
            }
            notifyDeveloperListChanged(developers);
        }

        @Override
        protected void onCommonBizFailure(String errorMessage) {
            // The failure can arrive after the fragment is detached; getActivity() is then null,
            // and no toast is shown.
            if (getActivity() == null) {
                return;
            }
            Toast.makeText(getActivity(), "获取发展人列表失败", Toast.LENGTH_SHORT).show();
        }
    }
}
