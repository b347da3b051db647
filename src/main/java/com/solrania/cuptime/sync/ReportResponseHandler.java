/*
 * Handler for the drinking-report post; each callback only calls the JsonHttpResponseHandler base,
 * so the reply has no effect here.
 */
package com.solrania.cuptime.sync;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

class ReportResponseHandler extends JsonHttpResponseHandler {
	final SnsApiClient apiClient;

	ReportResponseHandler(SnsApiClient apiClient) {
		this.apiClient = apiClient;
	}

	public void onStart() {
		super.onStart();
	}

	public void onFinish() {
		super.onFinish();
	}

	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);
	}

	public void onSuccess(JSONObject response) {
		super.onSuccess(response);
	}

}
