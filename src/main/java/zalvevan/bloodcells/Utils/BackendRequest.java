package zalvevan.bloodcells.Utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import es.dmoral.toasty.Toasty;

import zalvevan.bloodcells.Configs.Config;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a form to the backend. A reply with "error" true shows its message; any other reply is
 * handed to the caller.
 */
public final class BackendRequest {
    public interface OnReply {
        void onReply(JSONObject reply) throws JSONException;
    }

    private BackendRequest() {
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
            }
        }, error -> Config.showVolleyError(context, error)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        Volley.newRequestQueue(context).add(request);
    }
}
