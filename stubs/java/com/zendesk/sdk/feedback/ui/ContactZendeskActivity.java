package com.zendesk.sdk.feedback.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zendesk.sdk.feedback.impl.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.network.impl.ZendeskConfig;

/** Stand-in for the Zendesk contact form: shows the subject, identity and custom fields it was given. */
public class ContactZendeskActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZendeskConfig config = ZendeskConfig.INSTANCE;
		BaseZendeskFeedbackConfiguration contact = config.getContactConfiguration();
		TextView text = new TextView(this);
		text.setText((contact != null ? contact.getRequestSubject() : "") + "\n" + config.getIdentity() + "\n"
				+ config.getCustomFields());
		setContentView(text);
	}
}
