/*
 * Sends an update in the background. It wakes the device through checkConAvailable, sends each
 * list element as a byte[] block with sendUpdateBlock using a 1-based index, and stops at the
 * first failure. Progress goes to clientCallback. The final status goes to the client's
 * callbackHandler: 4099 on success, or 4100 with the code and its description.
 */
package com.cyrelio.sdk.serial;

import android.os.AsyncTask;

import com.cyrelio.sdk.utils.CardCode;

import java.util.List;

class UpdateTask extends AsyncTask<String, Object, Integer> {

    private List packets;
    final SerialReadClient client;

    public UpdateTask(SerialReadClient client1, List packets2) {
        client = client1;
        packets = packets2;
    }

    @Override
    protected Integer doInBackground(String... params) {
        Integer result = 0;

        if (packets == null) {
            // A null list ends at once with 9, as does any exception later, such as an element
            // that is not a byte[].
            result = 9;
            return result;
        }

        int count = packets.size();

        result = client.checkConAvailable(null);
        int idx = 0;
        if (result == 0) {
            while (idx < count) {
                try {
                    byte[] data = (byte[]) packets.get(idx);
                    result = client.sendUpdateBlock(count, idx + 1, data);
                    if (result != 0) {
                        break;
                    }
                    // Progress is 10 + idx*90/count after each block, truncated, so with 4 blocks
                    // it reports 10, 32, 55 and 77.
                    publishProgress((int) (10.0 + idx * 90.0 / count));

                    idx++;
                } catch (Exception e) {
                    e.printStackTrace();
                    result = 9;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        showResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The start is reported as 10 before any block is sent.
        if (client.clientCallback != null) {
            client.clientCallback.updateProgress(10);
        }
    }

    @Override
    protected void onProgressUpdate(Object... progress) {
        reportProgress((Integer) progress[0]);
    }

    protected void showResult(Integer result) {
        super.onPostExecute(result);

        if (result == 0) {
            client.callbackHandler.sendEmptyMessage(4099);
        } else {
            client.callbackHandler.obtainMessage(
                    4100, result,
                    result, CardCode.errorCodeDescription(result)).sendToTarget();
        }
    }

    protected void reportProgress(Integer progress) {
        super.onProgressUpdate(progress);
        if (client.clientCallback != null) {
            client.clientCallback.updateProgress(progress);
        }
    }
}
