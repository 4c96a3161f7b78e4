/*
 * Keeps the OTG link active: while the shared connection is open, it writes a 64-byte zero packet
 * to the out endpoint every 2 s when readFlag is false, and otherwise sleeps 3 s.
 */
package com.cyrelio.sdk.otg;

import com.cyrelio.sdk.utils.LogUtils;

/**
 * OTG模式保活线程，空闲时定时向输出端点写入空数据包
 */
class KeepAliveThread extends Thread {
    final OtgReadClient readClient;

    KeepAliveThread(OtgReadClient readClient1) {
        readClient = readClient1;
    }

    @Override
    public void run() {
        super.run();
        // The loop ends once closeDevice clears connection.
        while (readClient.connection != null) {
            try {
                if (!readClient.readFlag) {
                    int writeData = readClient.connection.bulkTransfer(readClient.outEndpoint, new byte[64], 64, 1000);
                    LogUtils.e("维护线程 " + writeData);
                    sleep(2000);
                } else {
                    sleep(3000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
