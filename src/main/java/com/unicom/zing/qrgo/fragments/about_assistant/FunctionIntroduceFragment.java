/*
 * Loads the function-introduction content for the about-assistant screen and shows it in a list.
 * It first fills the list from a copy cached in a private app file. At the same time it fetches
 * fresh content over HTTP in an AsyncTask. A successful response is written back to the cache and
 * replaces the list adapter; a failed one re-reads the cache. The fragment also shows the host
 * activity's btn_right button while it is visible and hides it when it is hidden or its view is
 * destroyed.
 */
package com.unicom.zing.qrgo.fragments.about_assistant;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.setting.AboutAssistantActivity;
import com.unicom.zing.qrgo.adapter.FunctionIntroduceAdapter;
import com.unicom.zing.qrgo.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FunctionIntroduceFragment extends Fragment{

    public static final String TAG="FunctionIntroduceFragment";
    public static final String HTML_FILE_NAME="FunctionIntroduce.html";
    private static final String FUNCTION_INTRODUCE_URL_PREFIX =
            QRGApplication.ADDRESS_PREFIX+"query-server/user/funcintroducelist?suitType=a";
    private AboutAssistantActivity activity;
    private QRGApplication application;
    private String appVersion;
    private WebView browser;
    private ProgressDialog progressDialog;
    private TextView homeButton;
    private ListView mListView ;

    public FunctionIntroduceFragment() {
    }

    public static FunctionIntroduceFragment newInstance(){
        return new FunctionIntroduceFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be an AboutAssistantActivity, otherwise this cast throws
        // ClassCastException; activity is used later for the progress dialog and for file access.
        activity=(AboutAssistantActivity)getActivity();
        application = (QRGApplication)activity.getApplication();
        View view=inflater.inflate(R.layout.fragment_function_introduce,container,false);
        init(view);
        return view;
    }

    private void init(View v){
        // The list has to be bound before UrlCombinationAndLoad runs, because showLocalPage sets
        // its adapter synchronously during that call.
        mListView = (ListView) v.findViewById(R.id.list);
        getAppVersion();
        UrlCombinationAndLoad();
        showHomeButton(true);
    }

    /**
     * The dialog is created once on first use and reused on later calls.
     */
    public void ShowProcess() {
        if(progressDialog==null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("数据加载中，请稍等");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    /**
     * Does nothing if the dialog was never created.
     */
    public void ProcessDismiss() {
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    /**
     * 通过网络获取html数据
     */
    private void UrlCombinationAndLoad(){
        application.getSharedInfo("userInfo");
        // The URL is the fixed prefix including the suitType=a query; nothing is appended to the
        // builder.
        StringBuilder urlBuilder=new StringBuilder(FUNCTION_INTRODUCE_URL_PREFIX);
        // The request runs off the main thread; its result arrives later in onPostExecute on the
        // main thread.
        new LoadHtmlToLocal().execute(urlBuilder.toString());
        // The cached page is shown right away, so the list has content while the network request
        // is still running. On the very first run no file exists, openFileInput throws
        // FileNotFoundException (an IOException), and the list is left without an adapter.
        showLocalPage();
        ProcessDismiss();
    }

    /**
     * 读取本地数据
     */
    private void showLocalPage() {

        // readLine strips line terminators, so the cached text is joined back without any
        // separators between lines.
        StringBuilder content = new StringBuilder();
        BufferedReader input = null;
        try {
            FileInputStream in = activity.openFileInput(HTML_FILE_NAME);
            input = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = input.readLine()) != null) {
                Util.i(line);
                content.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String data = content.toString();
        // An empty or missing cache leaves whatever adapter the list already has.
        if(!TextUtils.isEmpty(data)){
            FunctionIntroduceAdapter adapter = new FunctionIntroduceAdapter(getActivity(),data);
            mListView.setAdapter(adapter);
        }
    }

    /**
     * 重置WebView
     */
    private void resetBrowser() {
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setDomStorageEnabled(true);
        browser.getSettings().setDatabasePath("/data/data/" + browser.getContext().getPackageName() + "/databases/");
        // Returning true after loading the URL keeps every link navigation inside this WebView.
        browser.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // setMixedContentMode exists only from API level 21, so the call is guarded.
        if (Build.VERSION.SDK_INT >= 21) {
            // In compatibility mode an HTTPS page loads no HTTP scripts.
            browser.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * 获取appVersion
     */
    public void getAppVersion(){
        // Any exception from getVersionName is swallowed, and the null check below then leaves
        // appVersion as an empty string, so it is never null after this method.
        try {
            appVersion=application.getVersionName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(appVersion==null){
            appVersion="";
        }
    }

    /**
     * 将HTML页面数据存入本地
     * @param data
     */
    private void saveHtml(String data) {
        Util.i(data);
        BufferedWriter writer = null;
        try {
            // MODE_PRIVATE truncates the file, so the cache only ever holds the latest successful
            // response.
            FileOutputStream fos=activity.openFileOutput(HTML_FILE_NAME,Context.MODE_PRIVATE);
            // Closing the writer in finally flushes its buffer; without that close, the data could
            // stay unwritten.
            writer=new BufferedWriter(new OutputStreamWriter(fos));
            writer.write(data);
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            if(writer!=null){
                try {
                    writer.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The button belongs to the host activity's layout, so it is looked up once and cached. If the
     * activity has no btn_right view, the lookup returns null and nothing happens. INVISIBLE keeps
     * the button's layout space.
     */
    private void showHomeButton(boolean show) {
        if (homeButton == null)
            homeButton = (TextView) getActivity().findViewById(R.id.btn_right);
        if (homeButton != null)
            homeButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Keeps the button in step with hide/show transactions on this fragment.
        showHomeButton(!hidden);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        showHomeButton(false);
        // The reference is cleared so that a recreated view looks the button up again.
        homeButton = null;
    }

    /**
     *将预览转换为本地
     */
    class LoadHtmlToLocal extends AsyncTask<String, Void, String> {

        /**
         * <p/>
         * 这里的String参数对应AsyncTask中的第一个参数
         * 这里的String返回值对应AsyncTask的第三个参数
         * 该方法并不运行在UI线程当中，主要用于异步操作，所有在该方法中不能对UI当中的空间进行设置和修改
         * 但是可以调用publishProgress()方法触发onProgressUpdate对UI进行操作
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                HttpClient httpClient=new DefaultHttpClient();
                HttpGet httpGet=new HttpGet(params[0]);
                HttpResponse httpResponse=httpClient.execute(httpGet);
                // Any status other than 200 falls through to return null, which onPostExecute
                // treats like a network failure.
                if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                    // The response body is decoded as UTF-8 whatever charset the server declares.
                    return EntityUtils.toString(httpResponse.getEntity(),"utf-8");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 相当于Handler处理UI的方式，在这里面可以使用在doInBackground得到的结果处理操作UI
         * 此方法在主线程执行，任务执行的结果作为此方法的参数返回
         */
        @Override
        protected void onPostExecute(String result) {
            // When the fragment is no longer attached, no views are touched.
            if (getActivity() == null) {
                return;
            }
            if (!TextUtils.isEmpty(result)) {
                Util.i(result);
                // The response is saved before it is displayed, so the next opening of the screen
                // starts from this copy.
                saveHtml(result);
                FunctionIntroduceAdapter adapter = new FunctionIntroduceAdapter(getActivity(),result);
                mListView.setAdapter(adapter);
            } else {
                // On failure the list falls back to the cached copy, which may already be showing
                // from the synchronous call.
                showLocalPage();
            }
            ProcessDismiss();
        }
    }
}
