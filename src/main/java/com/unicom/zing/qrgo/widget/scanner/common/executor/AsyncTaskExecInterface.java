package com.unicom.zing.qrgo.widget.scanner.common.executor;

import android.os.AsyncTask;

/**
 * Interface which abstracts around {@link AsyncTask#execute(Object[])}.
 */
public interface AsyncTaskExecInterface {

    <T> void execute(AsyncTask<T, ?, ?> asyncTask, T... args);

}
