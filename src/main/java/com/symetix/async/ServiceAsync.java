package com.symetix.async;

import android.content.Context;
import android.os.AsyncTask;

import com.symetix.R;

/**
 * Sends jsonBody to url with WebApiConnection in the background and hands the response body to
 * ServiceStatus.onSuccess, or a message to onFailed when no response came.
 */
public class ServiceAsync extends AsyncTask<String, Void, String> {

    private Context context;
    private String jsonBody;
    private String url;
    private String method;
    private ServiceStatus serviceStatus;

    public ServiceAsync(Context context, String jsonBody, String url, String method, ServiceStatus serviceStatus) {
        this.context = context;
        this.jsonBody = jsonBody;
        this.url = url;
        this.method = method;
        this.serviceStatus = serviceStatus;
    }

    @Override
    protected String doInBackground(String... params) {
        return new WebApiConnection(context).getServiceResponse(url, jsonBody, method, false, null);
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            serviceStatus.onSuccess(result);
        } else {
            serviceStatus.onFailed(context.getString(R.string.no_network_connection));
        }
    }
}
