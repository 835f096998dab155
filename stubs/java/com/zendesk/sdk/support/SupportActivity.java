package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zendesk.sdk.network.impl.ZendeskConfig;

/** Stand-in for the Zendesk help centre: shows the help centre address it was configured with. */
public class SupportActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(ZendeskConfig.INSTANCE.getZendeskUrl());
		setContentView(text);
	}

	public static class Builder {
		public void show(Context context) {
			context.startActivity(new Intent(context, SupportActivity.class));
		}
	}
}
