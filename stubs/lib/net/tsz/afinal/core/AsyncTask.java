// Stand-in for afinal's net.tsz.afinal.core.AsyncTask: hands on to the platform's AsyncTask, which
// has the same doInBackground / onPostExecute / execute contract.
package net.tsz.afinal.core;

public abstract class AsyncTask<Params, Progress, Result>
        extends android.os.AsyncTask<Params, Progress, Result> {
}
