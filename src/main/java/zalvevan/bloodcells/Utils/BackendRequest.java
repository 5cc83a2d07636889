package zalvevan.bloodcells.Utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import es.dmoral.toasty.Toasty;

import zalvevan.bloodcells.Configs.Config;
import zalvevan.bloodcells.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a form to the backend. A reply with "error" true shows its message; any other reply is
 * handed to the caller, and one that can't be read shows a server error. Every request of the
 * app goes through one queue.
 */
public final class BackendRequest {
    public interface OnReply {
        void onReply(JSONObject reply) throws JSONException;
    }

    private static RequestQueue queue;

    private BackendRequest() {
    }

    /** The app's one request queue, so that no request starts dispatcher threads of its own. */
    public static synchronized RequestQueue queue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    public static void post(Context context, String url, Map<String, String> params, OnReply onReply) {
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject reply = new JSONObject(response);
                if (reply.getBoolean("error")) {
                    Toasty.error(context, reply.getString("message"), Toasty.LENGTH_SHORT, true).show();
                } else {
                    onReply.onReply(reply);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toasty.error(context, context.getString(R.string.server_error), Toasty.LENGTH_SHORT, true).show();
            }
        }, error -> Config.showVolleyError(context, error)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        queue(context).add(request);
    }
}
