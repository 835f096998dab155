package com.zendesk.sdk.requests;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zendesk.sdk.model.CreateRequest;
import com.zendesk.sdk.network.impl.ZendeskRequestProvider;

/** Stand-in for the Zendesk list of the user's requests: lists the requests created in this run. */
public class RequestActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StringBuilder list = new StringBuilder();
		for (CreateRequest request : ZendeskRequestProvider.getCreatedRequests()) {
			list.append(request.getSubject()).append(": ").append(request.getDescription()).append('\n');
		}
		TextView text = new TextView(this);
		text.setText(list);
		setContentView(text);
	}
}
