// Working replacement for the Umeng feedback SDK's own feedback screen: lists the conversation and
// sends what the user types.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

public class ConversationActivity extends Activity implements SyncListener {
	private Conversation conversation;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		conversation = new FeedbackAgent(this).getDefaultConversation();
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = new ListView(this);
		list.setAdapter(adapter);
		final EditText input = new EditText(this);
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (text.length() > 0) {
					conversation.addUserReply(text);
					input.setText("");
					conversation.sync(ConversationActivity.this);
				}
			}
		});
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(input);
		root.addView(send);
		setContentView(root);
		onSendUserReply(null);
	}

	@Override
	public void onSendUserReply(List<Reply> replies) {
		adapter.clear();
		for (Reply reply : conversation.getReplyList()) {
			adapter.add(reply.content);
		}
	}

	@Override
	public void onReceiveDevReply(List<Reply> replies) {
		onSendUserReply(replies);
	}
}
