package com.zendesk.sdk.feedback.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendesk.sdk.feedback.impl.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.model.CreateRequest;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.network.impl.ZendeskRequestProvider;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

/**
 * Stand-in for the Zendesk contact form: shows the subject, identity and custom fields it was given; the message
 * typed ({@code android.R.id.edit}) is sent ({@code android.R.id.button1}) as a request with that subject.
 */
public class ContactZendeskActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZendeskConfig config = ZendeskConfig.INSTANCE;
		BaseZendeskFeedbackConfiguration contact = config.getContactConfiguration();
		String subject = contact != null ? contact.getRequestSubject() : "";
		TextView text = new TextView(this);
		// The SDK's contact form does not show this text; this stub puts the subject, the identity
		// and the custom fields on the screen above the message field.
		text.setText(subject + "\n" + config.getIdentity() + "\n" + config.getCustomFields());
		EditText message = new EditText(this);
		message.setId(android.R.id.edit);
		Button send = new Button(this);
		send.setId(android.R.id.button1);
		send.setText("Send");
		send.setOnClickListener(view -> {
			CreateRequest request = new CreateRequest();
			request.setSubject(subject);
			request.setDescription(message.getText().toString());
			new ZendeskRequestProvider().createRequest(request, new ZendeskCallback<CreateRequest>() {
				@Override
				public void onSuccess(CreateRequest result) {
					finish();
				}

				@Override
				public void onError(ErrorResponse error) {
					message.setError(error.getReason());
				}
			});
		});
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		form.addView(text);
		form.addView(message);
		form.addView(send);
		setContentView(form);
	}
}
