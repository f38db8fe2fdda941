/*
 * Runs a bm request either as a blocking call that returns a result code or on an AsyncTask that
 * reports through a listener. The task's background step calls the blocking method of the
 * enclosing instance, so both paths share the same mapping to a result code.
 */
package u.aly;

import android.os.AsyncTask;

/**
 * <p/>
 * Sends requests to the server and maps the response to a result code,
 * either synchronously or on a background task.
 */

public class bl extends bo {

    private static final String a_3 = bl.class.getName();

    /**
     * The no-argument method runs on the UI thread before the request starts, and the other runs
     * there with the outcome.
     */
    public static interface a {

        void a();
        void a(bn.a result);
    }

    private class b extends AsyncTask<Integer, Integer, bn.a> {
        private a c;
        private bm b;

        public b(bm req, a l) {
            this.b = req;
            this.c = l;
        }

        @Override
        protected void onPreExecute() {
            if (c != null) {
                c.a();
            }
        }

        @Override
        protected void onPostExecute(bn.a result) {
            a(result);
        }

        protected void a(bn.a result) {
            if (c != null) {
                c.a(result);
            }
        }

        @Override
        protected bn.a doInBackground(Integer... params) {
            return a(params);
        }

        protected bn.a a(Integer... params) {
            return bl.this.a(b);
        }
    }

    /**
     * A null response from the inherited a(req, bn.class) counts as FAIL; otherwise the status
     * that bn parsed is returned.
     */
    public bn.a a(bm req) {

        bn resp = a(req, bn.class);
        if (resp == null) {
            return bn.a.FAIL;
        }
        else {
            return resp.a_9;
        }
    }

    /**
     * If building or starting the task throws, the error is logged and a non-null listener gets
     * FAIL in place of a task result.
     */
    public void a(bm req, a l) {
        try {
            b worker = new b(req, l);
            worker.execute();
        }
        catch (Exception e) {
            bj.b(a_3, "", e);
            if (l != null) {
                l.a(bn.a.FAIL);
            }
        }
    }

}
