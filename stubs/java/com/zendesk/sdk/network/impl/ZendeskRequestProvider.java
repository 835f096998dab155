package com.zendesk.sdk.network.impl;

import android.util.Log;

import com.zendesk.sdk.model.CreateRequest;
import com.zendesk.service.ErrorResponseAdapter;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Zendesk SDK's request provider: a created request is kept in memory (listed by the
 * stand-in {@code RequestActivity}) and written to the Android log, with the identity and custom fields set.
 */
public class ZendeskRequestProvider {
	private static final String TAG = "Zendesk";
	private static final List<CreateRequest> CREATED = new ArrayList<>();

	public void createRequest(CreateRequest request, ZendeskCallback<CreateRequest> callback) {
		ZendeskConfig config = ZendeskConfig.INSTANCE;
		if (config.getZendeskUrl() == null || config.getIdentity() == null) {
			callback.onError(new ErrorResponseAdapter("Zendesk is not initialised with an identity"));
			return;
		}
		synchronized (CREATED) {
			CREATED.add(request);
		}
		Log.i(TAG, "Request from " + config.getIdentity() + " " + config.getCustomFields() + ": "
				+ request.getSubject() + " - " + request.getDescription());
		callback.onSuccess(request);
	}

	public static List<CreateRequest> getCreatedRequests() {
		synchronized (CREATED) {
			return new ArrayList<>(CREATED);
		}
	}
}
