/*
 * Steps through a connection to a Bluetooth identity-card reader, reads a card, then asks the
 * backend for order parameters and opens a web page with them. A step counter advanced by nextStep
 * moves through enabling Bluetooth, discovery, connecting, reading and finishing, and moves a
 * donut progress bar at each stage. Blocking reader calls run on a worker thread started in
 * onStart, which drains a queue of operation codes; UI changes from that thread are posted through
 * a Handler. A broadcast receiver fills a device-list dialog, and choosing a device resumes the
 * steps at the connect step. Interrupted states turn the progress bar into a restart button.
 */
package com.unicom.zing.qrgo.activities.airNetIn;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brisara.client.BtReaderClient;
import com.brisara.client.IClientCallBack;
import com.brisara.client.IdCardItem;
import com.unicom.zing.qrgo.QRGApplication;
import com.unicom.zing.qrgo.R;
import com.unicom.zing.qrgo.activities.BaseActivity;
import com.unicom.zing.qrgo.jsNative.activities.AGXBWebViewActivity;
import com.unicom.zing.qrgo.util.Config;
import com.unicom.zing.qrgo.util.LogUtil;
import com.unicom.zing.qrgo.util.MapUtils;
import com.unicom.zing.qrgo.util.WebUtil;
import com.unicom.zing.qrgo.web.BackendService;
import com.unicom.zing.qrgo.web.BackendServiceCallback;
import com.unicom.zing.qrgo.widget.progressBar.DonutProgressBar;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang3.StringUtils;

/**
 * 空中入网的蓝牙连接方式
 */

public class BtAirNetInActivity extends BaseActivity {
    /**
     * Operation codes put on mOperationQueue and dispatched by runDevice; the values only need to
     * be distinct.
     */
    private static final int OPERATION_CONNECT = 0;
    private static final int OPERATION_DISCONNECT = 1;
    private static final int OPERATION_READ = 2;

    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to the location
     * permission request.
     */
    private static final int REQUEST_COARSE_LOCATION = 12;

    /**
     * mIccid holds the display form grouped into blocks of four by formatIccid, while mIccidOrigin
     * keeps the raw intent extra that is sent to the backend.
     */
    private String mIccid;
    private String mIccidOrigin;

    /**
     * Step counter, -1 until startStep sets 0 so that the first nextStep runs step 1; values above
     * 5 reach nextStep's default branch, which only logs.
     */
    private int mCurrentStep = -1;

    /**
     * Set at construction, so it is null on hardware without Bluetooth; startStep checks for that
     * before any step uses it.
     */
    private BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter();

    /**
     * Set true by the discovery-started broadcast; until then discoverBluetooth keeps calling
     * startDiscovery every 300 ms.
     */
    private boolean mIsDiscoveringBluetoothDevice = false;
    private BtDeviceAdapter mBtDeviceAdapter = new BtDeviceAdapter();
    private Dialog mBleDeviceListDialog;
    private View mConnectionDialogView;
    private BluetoothDevice mChosenDevice;

    /**
     * Loop condition for runDevice and for the discovery retry threads; cleared in onDestroy so
     * both stop.
     */
    private boolean mIsActivityLive = false;

    private Handler mHandler = new Handler();

    /**
     * Counts timed-out reads (result code 2) within one read step; reset to 0 when a connection
     * succeeds.
     */
    private int mReadingRetryCount = -1;
    /**
     * Shared by the main thread and background threads; offer, poll and clear are each
     * thread-safe, but a check followed by a poll is not atomic.
     */
    private LinkedBlockingQueue<Integer> mOperationQueue = new LinkedBlockingQueue<>();
    /**
     * Last read result; onStart shows a successful one again instead of restarting the flow.
     */
    private IdCardItem mIdCardInfo;

    private BtReaderClient mBtReaderClient;

    private TextView mPageTitle;
    private View mBtnReturn;
    private TextView mTextIccid;
    private DonutProgressBar mProgressBar;
    private TextView mTextOperatePrompt;
    private TextView mLinkedDeviceName;
    private View mBtnChangeDevice;
    private View mLinkingStepBlockContent;
    private View mLinkingStepBlockOperator;
    private View mReadingStepBlockContent;
    private View mReadingStepBlockOperator;
    private ImageView mIdCardPhoto;
    private TextView mIdCardName;
    private TextView mIdCardNumber;
    private TextView mIdCardAddress;
    private View mBtnNextStep;

    /**
     * Both the number of READ operations queued per read step and the number of timeouts tolerated
     * before interrupting.
     */
    private static final int MAX_READ_CARD_RETRY_COUNT = 5;

    /**
     * Above API 18 the adapter comes from the BluetoothManager system service, otherwise from the
     * static default; either way it is null when the device has no Bluetooth.
     */
    private BluetoothAdapter getBluetoothAdapter() {
        BluetoothAdapter bluetoothAdapter;
        if (Build.VERSION.SDK_INT > 18) {
            BluetoothManager bluetoothManager = (BluetoothManager) QRGApplication.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return bluetoothAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_bt_air_net_in);
        initViews();
        // register receiver
        IntentFilter mFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, mFilter);

        // Set before onStart starts any worker loop, which runs only while this is true.
        mIsActivityLive = true;
        mBtReaderClient = new BtReaderClient(QRGApplication.getContext());
        // The callback only logs the connection state; card data is taken from readIDCard's return
        // value instead.
        mBtReaderClient.setCallBack(new IClientCallBack() {
            @Override
            public void onIddataHandle(IdCardItem idCardItem) {
            }

            @Override
            public void onBtState(boolean b) {
                LogUtil.i("on bt state", "" + b);
            }
        });
    }

    /**
     * Runs on a worker thread and blocks it: while the queue is empty it sleeps a second at a
     * time, otherwise it runs each operation synchronously, so operations run one at a time in
     * queue order. It returns only once mIsActivityLive is false.
     */
    private void runDevice() {
        while (mIsActivityLive) {
            if (mOperationQueue.isEmpty()) {
                try {
                    Thread.sleep(1000);
                    continue;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    continue;
                }
            }
            // Another runDevice loop draining the same queue may empty it between isEmpty and
            // poll, so a null result is skipped rather than unboxed in the switch.
            Integer nextOperation = mOperationQueue.poll();
            if (nextOperation == null)
                continue;
            switch (nextOperation) {
                case OPERATION_CONNECT:
                    connectDevice();
                    break;
                case OPERATION_DISCONNECT:
                    disconnectDevice();
                    break;
                case OPERATION_READ:
                    readCard();
                    break;
                default:
            }
        }
    }

    /**
     * connectBt blocks on the worker thread. On success the UI update is posted to the main
     * thread, and the step is set to 3 so that nextStep runs step 4, which queues the reads. On
     * failure the chosen device is cleared, pending work is replaced by a single disconnect, and
     * runDevice is entered again on this same thread to keep draining the queue.
     */
    private void connectDevice() {
        boolean linkResultSuccess = mBtReaderClient.connectBt(mChosenDevice.getAddress());
        LogUtil.i("link device result", "" + linkResultSuccess);
        if (linkResultSuccess) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBtDeviceAdapter.link(mChosenDevice);
                    displayLinkedLine();
                }
            });
            // Gives each new connection the full number of tolerated timeouts.
            mReadingRetryCount = 0;
            mCurrentStep = 3;
            nextStep();
        } else {
            mChosenDevice = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBtDeviceAdapter.link(null);
                    setInterruptState("设备连接异常");
                    showStepPrompt("点击进度条重新开始");
                    mLinkedDeviceName.setText("");
                    setToLinkedState();
                }
            });
            mOperationQueue.clear();
            mOperationQueue.offer(OPERATION_DISCONNECT);
            runDevice();
        }
    }

    /**
     * Stops any scan, then blocks on the read; the result is kept in mIdCardInfo for
     * solveReadCardResult, onStart and openOrderPage.
     */
    private void readCard() {
        mBluetoothAdapter.cancelDiscovery();
        mIdCardInfo = mBtReaderClient.readIDCard();
        solveReadCardResult();
    }

    /**
     * Result code 0 drops the remaining queued reads and advances to step 5; codes 1 and 3
     * interrupt with a message; code 2 is a timeout that leaves the next queued read to run.
     */
    private void solveReadCardResult() {
        if (mIdCardInfo.result_code == 0) {
            mOperationQueue.clear();
            nextStep();
        } else {
            if (mIdCardInfo.result_code == 1) {
                setInterruptState("数据解析失败");
            } else if (mIdCardInfo.result_code == 2) {
                LogUtil.i("reading count", "" + mReadingRetryCount);
                // With a limit of 5 the counter goes from 0 to 1, 2, 3 and 4 on the first four
                // timeouts; on the fifth, 4 >= 4, so the flow interrupts, matching the five reads
                // that step 4 queued.
                if (mReadingRetryCount >= MAX_READ_CARD_RETRY_COUNT - 1) {
                    setInterruptState("读卡超时");
                    return;
                } else {
                    mReadingRetryCount += 1;
                    return;
                }
            } else if (mIdCardInfo.result_code == 3) {
                setInterruptState("蓝牙没有连接");
            }
            // Reached for codes 1, 3 and any other non-zero code; other codes show no progress-bar
            // message but still get the restart prompt.
            mOperationQueue.clear();
            showStepPrompt("读卡失败，点击进度条重新开始");
            LogUtil.e("read id card result", "failure:" + mIdCardInfo.result_code);
        }
    }

    /**
     * Reads the ICCID extra, formats it for display, and wires the back, change-device and
     * next-step buttons.
     */
    private void initViews() {
        findViews();
        mPageTitle.setText("实名认证");
        mBtnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mIccid = getIntent().getStringExtra("ICCID");
        mIccidOrigin = mIccid;
        formatIccid();
        mTextIccid.setText(mIccid);

        mBtnChangeDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The disconnect becomes the only pending operation. The discovering flag is
                // cleared so that discoverBluetooth retries startDiscovery until the started
                // broadcast arrives.
                mOperationQueue.clear();
                mOperationQueue.offer(OPERATION_DISCONNECT);
                showConnectingDialog();
                mIsDiscoveringBluetoothDevice = false;
                discoverBluetooth();
            }
        });

        mBtnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openOrderPage reads fields of mIdCardInfo, so it depends on a card having been
                // read.
                openOrderPage();
            }
        });
    }

    /**
     * Posts the raw ICCID, the ID number, and the trimmed, URL-encoded name and address to the
     * order-parameter endpoint. On success the response's message value is appended to the
     * configured airNetInUrl as the p query parameter; a message of "abc" gives the airNetInUrl
     * value followed by "?p=abc", loaded in the web view activity.
     */
    private void openOrderPage() {
        Map param = MapUtils.asMap(
                "iccid", mIccidOrigin,
                "id", mIdCardInfo.id_num,
                "name", WebUtil.urlEncode(StringUtils.trim(mIdCardInfo.name)),
                "addr", WebUtil.urlEncode(StringUtils.trim(mIdCardInfo.address))
        );
        BackendService service = new BackendService(this);
        service.parameters(param).callback(new BackendServiceCallback() {
            @Override
            protected void handleSuccess(Map<String, Object> response) {
                String p = MapUtils.getStr(response, "message");
                String url = Config.getStr("airNetInUrl");
                url += "?p=" + p;
                Intent intent = new Intent(BtAirNetInActivity.this, AGXBWebViewActivity.class);
                intent.putExtra("NAME", "空中入网开户");
                intent.putExtra("URL", url);
                startActivity(intent);
            }
        });
        service.post("xmas-stats/card/orderParam");
    }

    /**
     * Trims the value, removes inner spaces, and adds a space after every fourth character:
     * "1234567890" becomes "1234 5678 90", and an eight-character value such as "12345678" ends
     * with a trailing space, "1234 5678 ". A null or blank extra leaves mIccid unchanged.
     */
    private void formatIccid() {
        if (!StringUtils.isBlank(mIccid)) {
            String iccidString = StringUtils.replace(StringUtils.trim(mIccid), " ", "");
            StringBuilder iccid = new StringBuilder();
            for (int i = 0; i < iccidString.length(); i++) {
                iccid.append(iccidString.charAt(i));
                if (i % 4 == 3) {
                    iccid.append(" ");
                }
            }
            mIccid = iccid.toString();
        }
    }

    private void findViews() {
        mPageTitle = ((TextView) findViewById(R.id.txt_title));
        mBtnReturn = findViewById(R.id.btn_back);
        mTextIccid = (TextView) findViewById(R.id.text_iccid);
        mProgressBar = (DonutProgressBar) findViewById(R.id.progress_bar);
        mTextOperatePrompt = (TextView) findViewById(R.id.operate_prompt);
        mLinkedDeviceName = (TextView) findViewById(R.id.linked_device_name);
        mBtnChangeDevice = findViewById(R.id.btn_change_device);
        mLinkingStepBlockContent = findViewById(R.id.ble_linking_content);
        mLinkingStepBlockOperator = findViewById(R.id.ble_linking_operator);
        mReadingStepBlockContent = findViewById(R.id.ble_reading_content);
        mReadingStepBlockOperator = findViewById(R.id.ble_reading_operator);
        mIdCardPhoto = (ImageView) findViewById(R.id.id_card_photo);
        mIdCardName = (TextView) findViewById(R.id.id_card_name);
        mIdCardNumber = (TextView) findViewById(R.id.id_card_number);
        mIdCardAddress = (TextView) findViewById(R.id.id_card_address);
        mBtnNextStep = findViewById(R.id.btn_next_step);
    }

    @Override
    protected void onStart() {
        // After a successful read, returning to the activity only redisplays the card. Otherwise
        // the steps restart and a new worker thread starts draining the queue.
        super.onStart();
        if (mIdCardInfo != null && mIdCardInfo.result_code == 0) {
            displayIdCardContent();
        } else {
            startStep();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runDevice();
                }
            }).start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBluetoothAdapter != null)
            mBluetoothAdapter.cancelDiscovery();
        disconnectDevice();
    }

    /**
     * Resets the layout and the step to 0, then runs step 1. Without an adapter the progress bar
     * shows the unsupported state and the flow stops there. The restart click listener also calls
     * this.
     */
    private void startStep() {
        setToLinkingState();
        mCurrentStep = 0;
        showStepPrompt("");
        mProgressBar.initProgressBar("初始化");
        if (mBluetoothAdapter == null) {
            mProgressBar.exception("设备不支持");
            showStepPrompt("您的设备不支持蓝牙，请更换支持蓝牙功能的手机使用。");
        } else
            nextStep();
    }

    /**
     * Posts to the main thread because nextStep, its only caller, also runs on the worker after a
     * connect or a read.
     */
    private void gotoProgress(final float targetProgress, final String tag) {
        if (mProgressBar != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.gotoProgress(targetProgress, tag);
                }
            });
        }
    }

    /**
     * Increments the step and runs it. Steps 1 and 2 chain straight into the next call when they
     * finish synchronously, while steps 3 and 4 hand work to the worker through the queue after a
     * 500 ms delay on a short-lived thread. It is called from both the main thread and the worker,
     * so its UI changes go through the Handler.
     */
    private void nextStep() {
        mCurrentStep += 1;
        switch (mCurrentStep) {
            case 1:
                gotoProgress(0.2f, "打开蓝牙");
                // enable only asks for Bluetooth to be switched on and returns without waiting;
                // step 2 runs immediately afterwards.
                mBluetoothAdapter.enable();
                nextStep();
                break;
            case 2:
                // Coarse location is required for classic discovery to report devices. If it is
                // missing, the flow resumes from onRequestPermissionsResult, which sets the step
                // back to 1 so that nextStep runs step 2 again.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_COARSE_LOCATION);
                else {
                    gotoProgress(0.4f, "搜索附近蓝牙设备");
                    // A device kept from an earlier choice skips discovery and goes straight to
                    // step 3; otherwise the retry loop starts the scan.
                    mIsDiscoveringBluetoothDevice = false;
                    if (mChosenDevice != null) {
                        nextStep();
                    } else
                        discoverBluetooth();
                }
                break;
            case 3:
                gotoProgress(0.6f, "正在连接设备");
                // Queuing rather than connecting here keeps the blocking connect on the worker
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mOperationQueue.offer(OPERATION_CONNECT);
                    }
                }).start();
                break;
            case 4:
                showStepPrompt("请将二代身份证原件放置在阅读器上");
                gotoProgress(0.8f, "正在读卡");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // All five reads are queued at once; each timeout lets the next one run,
                        // while success or any other failure clears the rest.
                        for (int i = 0; i < MAX_READ_CARD_RETRY_COUNT; i++)
                            mOperationQueue.offer(OPERATION_READ);
                    }
                }).start();
                break;
            case 5:
                gotoProgress(1f, "读卡完成");
                // The card view appears 500 ms after the final progress update is posted, on the
                // main thread.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        displayIdCardContent();
                    }
                }, 500);
                // The reader is released once the card data is held in mIdCardInfo.
                disconnectDevice();
                break;
            default:
                LogUtil.i("step finish");
        }
    }

    /**
     * Each call starts a thread that waits 300 ms and, if the activity is alive and discovery has
     * not been reported as started, calls startDiscovery and schedules another attempt.
     * startDiscovery therefore repeats roughly every 300 ms until the started broadcast sets the
     * flag or the activity is destroyed.
     */
    private void discoverBluetooth() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtil.i("discover bluetooth state", "" + mIsDiscoveringBluetoothDevice);
                if (mIsActivityLive && !mIsDiscoveringBluetoothDevice) {
                    mBluetoothAdapter.startDiscovery();
                    discoverBluetooth();
                }
            }
        }).start();
    }

    /**
     * Drops any reader connection, then builds the dialog on first use and only re-shows it
     * afterwards. The discovery-started broadcast calls this, so each new scan brings the list up;
     * found devices stay in the adapter across scans.
     */
    private void showConnectingDialog() {
        disconnectDevice();
        if (mBleDeviceListDialog == null) {
            mBleDeviceListDialog = new Dialog(this, R.style.general_dialog);
            mConnectionDialogView = getLayoutInflater().inflate(R.layout.dialog_ble_aie_net_in_device_list, null);
            ListView bluetoothDeviceListView = (ListView) mConnectionDialogView.findViewById(R.id.device_list);
            bluetoothDeviceListView.setAdapter(mBtDeviceAdapter);
            bluetoothDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    showStepPrompt("");
                    setToLinkingState();
                    // Choosing a device sets the step to 2 so that nextStep runs step 3, the
                    // connect, which then moves on to the read.
                    mChosenDevice = mBtDeviceAdapter.getItem(position);
                    // Stopping the scan leads to the discovery-finished broadcast, which hides the
                    // list's spinner.
                    mBluetoothAdapter.cancelDiscovery();
                    mBleDeviceListDialog.dismiss();
                    mCurrentStep = 2;
                    nextStep();
                }
            });
            mBleDeviceListDialog.setCanceledOnTouchOutside(true);
            mBleDeviceListDialog.setContentView(mConnectionDialogView);
            // Dismissing by back or by touching outside leaves the flow interrupted, with the
            // restart click on the progress bar and the linked layout shown.
            mBleDeviceListDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    mBluetoothAdapter.cancelDiscovery();
                    setInterruptState("设备连接取消");
                    showStepPrompt("点击切换按钮选择要连接的设备");
                    setToLinkedState();
                }
            });
            // Only the first showing calls updateBtListState; later showings keep the state set by
            // the last device found.
            setBtListStateIsDiscovering(true);
            mBleDeviceListDialog.show();
            updateBtListState();
        } else if (!mBleDeviceListDialog.isShowing()) {
            setBtListStateIsDiscovering(true);
            mBleDeviceListDialog.show();
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.i("receive BT state", action);
            BluetoothDevice device;
            switch (action) {
                case BluetoothDevice.ACTION_FOUND:
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    mBtDeviceAdapter.add(device);
                    updateBtListState();
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    mIsDiscoveringBluetoothDevice = true;
                    showConnectingDialog();
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    setBtListStateIsDiscovering(false);
                    LogUtil.i("scan result", JSON.toJSONString(mBtDeviceAdapter.getDevices()));
                    break;
            }
        }
    };

    /**
     * Switches to the reading layout and fills in name, number, address and photo from the last
     * read; it touches views, so it must run on the main thread.
     */
    private void displayIdCardContent() {
        setToReadingState();
        mIdCardName.setText(mIdCardInfo.name);
        mIdCardNumber.setText(mIdCardInfo.id_num);
        mIdCardAddress.setText(mIdCardInfo.address);
        mIdCardPhoto.setImageBitmap(mIdCardInfo.picBitmap);
    }

    private void displayLinkedLine() {
        setToLinkedState();
        // Falls back to the device address when the device reports no name.
        mLinkedDeviceName.setText(StringUtils.defaultString(mChosenDevice.getName(), mChosenDevice.getAddress()));
    }

    /**
     * Reading layout: only the reading blocks are visible.
     */
    private void setToReadingState() {
        mLinkingStepBlockOperator.setVisibility(View.GONE);
        mLinkingStepBlockContent.setVisibility(View.GONE);
        mReadingStepBlockOperator.setVisibility(View.VISIBLE);
        mReadingStepBlockContent.setVisibility(View.VISIBLE);
    }

    /**
     * Linking layout: only the linking content is visible. It is used while a connection is being
     * set up.
     */
    private void setToLinkingState() {
        mLinkingStepBlockOperator.setVisibility(View.GONE);
        mLinkingStepBlockContent.setVisibility(View.VISIBLE);
        mReadingStepBlockOperator.setVisibility(View.GONE);
        mReadingStepBlockContent.setVisibility(View.GONE);
    }

    /**
     * Linked layout: both linking blocks are visible. It is used after a connect and after
     * failures or cancellation.
     */
    private void setToLinkedState() {
        mLinkingStepBlockOperator.setVisibility(View.VISIBLE);
        mLinkingStepBlockContent.setVisibility(View.VISIBLE);
        mReadingStepBlockOperator.setVisibility(View.GONE);
        mReadingStepBlockContent.setVisibility(View.GONE);
    }

    /**
     * Assumes showConnectingDialog has already inflated mConnectionDialogView.
     */
    private void setBtListStateIsDiscovering(boolean isDiscovering) {
        if (isDiscovering) {
            mConnectionDialogView.findViewById(R.id.discovering_device_progress_bar).setVisibility(View.VISIBLE);
        } else {
            mConnectionDialogView.findViewById(R.id.discovering_device_progress_bar).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate. Clearing mIsActivityLive ends the
        // worker loop after its current operation or sleep, and stops the discovery retries.
        super.onDestroy();
        unregisterReceiver(mReceiver);
        mIsActivityLive = false;
        disconnectDevice();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty result from a cancelled request, interrupts the flow with a
        // restart prompt.
        if (requestCode == REQUEST_COARSE_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCurrentStep = 1;
                nextStep();
            } else {
                showStepPrompt("请允许使用地点权限以便进行蓝牙设备搜索，点击进度条重新开始");
                setInterruptState("蓝牙功能未授权");
            }
        }
    }

    /**
     * Posts to the main thread so worker threads can call it.
     */
    private void showStepPrompt(final String hint) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mTextOperatePrompt.setText(hint);
            }
        });
    }

    /**
     * Posted to the main thread; the progress bar shows the message and becomes the restart
     * button.
     */
    private void setInterruptState(final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressBar.exception(message);
                mProgressBar.setOnClickListener(reStartOnClickListener);
            }
        });
    }

    /**
     * The listener removes itself before restarting, so further taps do nothing until the next
     * interruption sets it again.
     */
    private View.OnClickListener reStartOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mProgressBar.setOnClickListener(null);
            startStep();
        }
    };

    /**
     * Shows the empty-state view while no device has been found, and the list once at least one
     * has.
     */
    private void updateBtListState() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBtDeviceAdapter.getCount() < 1) {
                    mConnectionDialogView.findViewById(R.id.device_list_state).setVisibility(View.VISIBLE);
                    mConnectionDialogView.findViewById(R.id.device_list).setVisibility(View.GONE);
                } else {
                    mConnectionDialogView.findViewById(R.id.device_list_state).setVisibility(View.GONE);
                    mConnectionDialogView.findViewById(R.id.device_list).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Guarded because lifecycle callbacks and the device dialog call it, whether or not a reader
     * is connected.
     */
    private void disconnectDevice() {
        if (mBtReaderClient != null)
            mBtReaderClient.disconnectBt();
    }
}
