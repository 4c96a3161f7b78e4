// Stand-in for the Sunrise reader SDK's com.sunrise.reader.ReaderManagerService: the worker that
// runs the asynchronous card reads of SRBluetoothCardReader and SRnfcCardReader, and the link
// to the Bluetooth reader they share. stopServer() cancels the running reads and drops the link.
package com.sunrise.reader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ReaderManagerService {
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized Future<?> submit(Runnable read) {
        return executor.submit(read);
    }

    public static synchronized void stopServer() {
        executor.shutdownNow();
        executor = Executors.newSingleThreadExecutor();
    }
}
