package com.solrania.cuptime.sync;

import com.b.a.a.i;

import org.json.JSONObject;

class ReportResponseHandler extends i {
	final SnsApiClient apiClient;

	ReportResponseHandler(SnsApiClient apiClient) {
		this.apiClient = apiClient;
	}

	public void a() {
		super.a();
	}

	public void b() {
		super.b();
	}

	public void a(Throwable paramThrowable, String paramString) {
		super.a(paramThrowable, paramString);
	}

	public void a(JSONObject response) {
		super.a(response);
	}

}
