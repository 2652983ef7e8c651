/*
 * Shows the feedback chat screen: it loads the user's single feedback conversation, turns each
 * reply into a ChatInfo row in a list, and sends typed text or picked image paths as new user
 * replies. The order of setup matters: initFeedback creates the conversation, initScreen loads the
 * face file names and wires the views, and initFacePages builds the paged face grid from those
 * names. Faces are inserted into the input as a "#[name]#" tag with an image span over it, so the
 * text that gets sent is the tag itself. chatItems is the single list shared with the adapter;
 * refreshMessages rebuilds it from the conversation, and each sync callback or pull-down refresh
 * triggers that rebuild again.
 */
package org.norveria.chat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.norveria.chat.adapter.ChatLVAdapter;
import org.norveria.chat.adapter.FaceGVAdapter;
import org.norveria.chat.adapter.FaceVPAdapter;
import org.norveria.chat.util.ChatInfo;
import org.norveria.chat.util.ScreenUtils;
import org.norveria.chat.util.Utility;
import org.norveria.database.frame.UserInfoDB;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.util.DBManager;

@SuppressLint({ "SimpleDateFormat", "InflateParams", "HandlerLeak" })
public class ChatActivity extends BaseActivity implements View.OnClickListener, DropdownListView.OnRefreshListenerHeader {
	
	// 所有通用的数据
	static boolean initialized = false;
	// Set to 1 in onStart and -1 in onStop, so code elsewhere can check whether the screen is
	// currently visible.
	public static int activityState = 0;
	public static int pendingCount = 0;

	// TYPE_TEXT (0) is used as the camera request code, and onActivityResult accepts 0 or
	// TYPE_IMAGE (1) as results to handle.
	private static final int TYPE_TEXT = 0;
	private static final int TYPE_IMAGE = 1;
	private static final int TYPE_VOICE = 2;
	private static final int TYPE_FILE = 3;
	public final String SERVICE_ACCOUNT = "kefu";
	public String chatTarget;
	private String nickname;	// 用户名字
	//--------beginning of feedback variables--------
	FeedbackAgent feedbackAgent;
	// The user's default conversation from the feedback agent; every list rebuild reads its reply
	// list, and every send appends to it.
	private Conversation conversation;
	// Created in setupViews before the first refreshMessages call, because both ChatInfo builders
	// format reply times with it.
	private SimpleDateFormat timeFormat;
	//--------end of feedback variables--------
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 刷新列表并结束下拉刷新
				chatAdapter.setList(chatItems);
				chatAdapter.notifyDataSetChanged();
				messageListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	// ButterKnife
	@Bind(value = R.id.face_viewpager) ViewPager faceViewPager;	// 表情选择
	@Bind(value = R.id.face_dots_container) LinearLayout faceDotsContainer;
	@Bind(value = R.id.chat_input_sms) EditText chatInput;
	@Bind(value = R.id.chat_send_sms) Button sendButton;	// 发送
	@Bind(value = R.id.chat_choosepicture) ImageView choosePictureView;	// 见相册
	@Bind(value = R.id.chat_message_listview) DropdownListView messageListView;	// 对话内容
	@Bind(value = R.id.chat_face_container) LinearLayout faceContainer;	// 表情控件
	@Bind(value = R.id.chat_add_container) LinearLayout addContainer;	// 附加控件
	@Bind(value = R.id.chat_image_face) ImageView faceImageView;	// 表情按钮
	@Bind(value = R.id.chat_image_face_pressed) ImageView keyboardImageView;	// 点击表情按钮后，变为键盘
	@Bind(value = R.id.chat_add) ImageView addImageView;	// 附加按钮
	@Bind(value = R.id.chat_photo) ImageView photoImageView;	// 拍摄照片

	// 所有表情的文件名
	private List<String> faceNames;
	// 表情每页显示的列数、行数
	private final int faceColumns = 6;
	// 6 columns × 4 rows gives 24 cells; the last cell on each page holds the delete icon, so each
	// page shows 23 faces.
	private final int faceRows = 4;
	// 表情页视图数组
	private List<View> facePages = new ArrayList<View>();

	// 聊天内容数组
	LinkedList<ChatInfo> chatItems = new LinkedList<ChatInfo>();
	ChatLVAdapter chatAdapter;

	// initFeedback must run first because setupViews syncs the conversation. initScreen must run
	// before initFacePages because it fills faceNames, and facePageCount and createFacePage read
	// that list.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main);

		// 显示返回
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// 标题
		setTitle("意见反馈");

		initFeedback();
		initScreen();
		initFacePages();
	}

	private void initFeedback() {
		feedbackAgent = new FeedbackAgent(this);
		feedbackAgent.openFeedbackPush();
		// 获取用户自己的会话（默认情况下，一个用户就一个会话）
		conversation = feedbackAgent.getDefaultConversation();

		// 同步用户的资料
		UserInfoDB user = null;
		// The first stored UserInfoDB row is taken as the current user; its nickname labels the
		// user's own messages.
		try {
			user = DBManager.getInstance().getFrameHelper().getDao(UserInfoDB.class).queryForAll().get(0);
			nickname = user.user_nickname;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		UserInfo info = new UserInfo();
		Map<String, String> contact = new HashMap<String, String>();
		contact.put("qq", user.user_qqnumber);
		contact.put("phone", user.user_tel);
		info.setContact(contact);
		feedbackAgent.setUserInfo(info);
		// The profile upload runs on a separate thread, and its true/false result is only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = feedbackAgent.updateUserInfo();
				System.out.println(result);
			}
		}).start();
	}

	private void initScreen() {
		ScreenUtils.initScreenMetrics(this);

		// 载入表情
		this.loadFaceNames();

		// 装载控件
		this.setupViews();
	}

	// 装载控件
	private void setupViews() {

		timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss");

		// The list is cleared here because initScreen runs again from onNewIntent, and the adapter
		// created below shares this same list object.
		this.chatItems.clear();

		// 创建信息条目适配器
		chatAdapter = new ChatLVAdapter(ChatActivity.this, chatItems);
		messageListView.setAdapter(chatAdapter);
		this.refreshMessages();

		// 同步会话
		this.syncConversation();

		// 监听表情页变化
		faceViewPager.setOnPageChangeListener(new PageChange());

		// 监听控件点击事件
		chatInput.setOnClickListener(this);
		choosePictureView.setOnClickListener(this);
		faceImageView.setOnClickListener(this);
		addImageView.setOnClickListener(this);
		photoImageView.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		
		// 下拉刷新
		messageListView.setOnRefreshListenerHead(this);

		// 收起表情、附加控件
		messageListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					// 表情控件可见
					if (faceContainer.getVisibility() == LinearLayout.VISIBLE) {
						faceContainer.setVisibility(LinearLayout.GONE);
					}

					// 附加控件可见
					if (addContainer.getVisibility() == LinearLayout.VISIBLE) {
						addContainer.setVisibility(LinearLayout.GONE);
					}
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {

    	switch (v.getId()) {
    	//发送
		case R.id.chat_send_sms:
		
			String msg = chatInput.getText().toString();
			
			if (!TextUtils.isEmpty(msg)) {
				this.sendMessage(msg);
				chatInput.setText("");
			}
			
			break;

		case R.id.chat_input_sms:
			
			// 表情控件可见
			if (faceContainer.getVisibility() == LinearLayout.VISIBLE) {
				faceContainer.setVisibility(LinearLayout.GONE);
			}

			// 附加控件可见
			if (addContainer.getVisibility() == LinearLayout.VISIBLE) {
				addContainer.setVisibility(LinearLayout.GONE);
			}
			// Scrolls to the last message; with an empty list the position passed is -1.
			messageListView.setSelection(chatItems.size() - 1);

			break;
			
		// Tapping the face button toggles the face panel and always closes the attachment panel,
		// so at most one of the two panels is open.
		case R.id.chat_image_face:
			
			// 隐藏键盘
			hideKeyboard();
			
			// 显示表情
			if (faceContainer.getVisibility() == LinearLayout.GONE) {

				faceContainer.setVisibility(LinearLayout.VISIBLE);
			
			} else {
				faceContainer.setVisibility(LinearLayout.GONE);
			}

			// 隐藏附加控件
			if (this.addContainer.getVisibility() == LinearLayout.VISIBLE) {
				addContainer.setVisibility(LinearLayout.GONE);
			}

			break;
			
		case R.id.chat_image_face_pressed:
			
			keyboardImageView.setVisibility(View.INVISIBLE);
			faceImageView.setVisibility(View.VISIBLE);
			
			if (faceContainer.getVisibility() == LinearLayout.VISIBLE) {
				faceContainer.setVisibility(LinearLayout.GONE);
			}
			break;
		
		//附带图片
		case R.id.chat_add:
			
			hideKeyboard();

			if (addContainer.getVisibility() == LinearLayout.GONE) {

				addContainer.setVisibility(LinearLayout.VISIBLE);
				
			} else {
				addContainer.setVisibility(LinearLayout.GONE);
			}
			// 隐藏表情控件
			if (faceContainer.getVisibility() == LinearLayout.VISIBLE) {
				faceContainer.setVisibility(LinearLayout.GONE);
			}
			break;
			
			//相片墙
		case R.id.chat_choosepicture:
			
			openPhotoWall();
			
			break;
		
		case R.id.chat_photo:
			
			capturePhoto();
			
			break;
		}
	}

	private void handleImagePath(String imagePath) {
		// 图片作为一条回复发出, 列表中显示该图片
		this.sendMessage("#[" + imagePath + "]#");
	}

	// The reply is added to the local conversation first, so the list rebuild shows it right away
	// with its current status. The sync then sends it, and its callbacks rebuild the list again.
	private void sendMessage(String text) {
		conversation.addUserReply(text);
		this.onMessageSent(text);
		this.syncConversation();
	}

	private void syncConversation() {
		// Both callbacks simply rebuild the whole list, whether the user's replies were sent or
		// new support replies arrived.
		conversation.sync(new SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replyList) {
				refreshMessages();
			}
			
			@Override
			public void onReceiveDevReply(List<Reply> replyList) {
				refreshMessages();
			}
		});
	}
	
	// Rebuilds chatItems from scratch in conversation order rather than appending, so repeated
	// calls do not create duplicate rows. A reply of type "dev_reply" becomes a support row; any
	// other type becomes a user row.
	final void refreshMessages() {
		chatItems.clear();
		for (Reply reply : conversation.getReplyList()) {
			ChatInfo info;
			if (reply.type.equals("dev_reply")) {
				info = buildDevChatInfo(reply);
			} else {
				info = buildUserChatInfo(reply);
			}
			chatItems.add(info);
		}
		chatAdapter.notifyDataSetChanged();
		messageListView.setSelection(chatItems.size() - 1);
	}
	
	// Type 1 marks the user's own row. Status maps as not_sent → -1, sending → 0, sent → 1; any
	// other status leaves sendState at its default value.
	private ChatInfo buildUserChatInfo(Reply reply) {
		ChatInfo info = new ChatInfo();
		info.type = 1;
		info.content = reply.content;
		info.time = timeFormat.format(reply.created_at);
		info.name = nickname;
		if (reply.status.equals("not_sent")) {
			info.sendState = -1;
		} else if (reply.status.equals("sending")) {
			info.sendState = 0;
		} else if (reply.status.equals("sent")) {
			info.sendState = 1;
		}
		return info;
	}
	
	private ChatInfo buildDevChatInfo(Reply reply) {
		ChatInfo info = new ChatInfo();
		// Type 0 marks a support row, which always gets the fixed support name instead of a
		// nickname.
		info.type = 0;
		info.content = reply.content;
		info.time = timeFormat.format(reply.created_at);
		info.name = "客服";
		return info;
	}

	private void onMessageSent(String message) {
		this.refreshMessages();
	}
	
	// 图片
	private void openPhotoWall() {
		// 打开相片墙
		Intent intent = new Intent(this, PhotoWallActivity.class);
		this.startActivity(intent);
	}
	
	//打开相机拍照功能
	private void capturePhoto() {
		
		Intent getImageBycamera = new Intent("android.media.action.IMAGE_CAPTURE");
		startActivityForResult(getImageBycamera, TYPE_TEXT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// For a photo-wall result with code 100, paths are de-duplicated and capped at nine. For
		// example, with 11 distinct paths the first 9 are kept, and the 10th shows the more_pic
		// toast and stops the loop. When this branch runs, data must not be null.
		if ((resultCode == RESULT_OK) && (requestCode == TYPE_TEXT || requestCode == TYPE_IMAGE)) {
			// 照片墙返回

			if (requestCode == TYPE_IMAGE && data.getIntExtra("code", -1) == 100) {
				// 试着添加图片，非重复添加
				ArrayList<String> lNewImages = new ArrayList<String>();
				for (final String imagePath : data.getStringArrayListExtra("paths")) {
					if (lNewImages.contains(imagePath)) {
						continue;
					}
					if (lNewImages.size() == 9) {
						Utility.showToast(ChatActivity.this, this.getResources().getString(R.string.more_pic));
						break;
					}
					lNewImages.add(imagePath);
				}

			}

		}
	}

	// Each page gets one 16×16 pixel dot, with the dot's index equal to the page index; PageChange
	// relies on this match. Selecting child 0 assumes there is at least one face page.
	private void initFacePages() {
		for (int i = 0; i < facePageCount(); i++) {

			facePages.add(createFacePage(i));

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(16, 16);
			faceDotsContainer.addView(createDotImage(i), params);
		}

		faceViewPager.setAdapter(new FaceVPAdapter(facePages));

		faceDotsContainer.getChildAt(0).setSelected(true);
	}

	/**
	 * 创建一页表情视图
	 * 
	 * @param page
	 *            当前表情页序号
	 * @return
	 */
	private View createFacePage(int page) {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View contentView = inflater.inflate(R.layout.chat_face_gridview, null);
		GridView facesGrid = (GridView) contentView.findViewById(R.id.chart_face_gv);

		List<String> faces = new ArrayList<String>();

		// 取出本页的表情
		faces.addAll(faceNames.subList(page * (faceColumns * faceRows - 1),
				(page + 1) * (faceColumns * faceRows - 1) > faceNames.size() ? faceNames.size() : (page + 1)
						* (faceColumns * faceRows - 1)));
		faces.add("emotion_del_normal.png"); // 添加删除图标

		facesGrid.setAdapter(new FaceGVAdapter(faces, this));
		facesGrid.setNumColumns(faceColumns);

		facesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Reads the file name from the item's second child TextView, so the grid item
					// layout must be a LinearLayout with that child. Any exception is caught and
					// printed, so a bad item does nothing.
					String filename = ((TextView) ((LinearLayout) view).getChildAt(1)).getText().toString();

					if (!filename.contains("emotion_del_normal")) {	// 如果不是删除图标

						insertAtCursor(buildFaceSpan(filename));

					} else {	//删除一个表情
						deleteBeforeCursor();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return facesGrid;
	}
	
	// Adds the tag text and covers it with an ImageSpan of the decoded asset. The input therefore
	// shows a picture, but its text still holds the tag. If the asset cannot be opened, the
	// builder is returned holding only the plain tag.
	final SpannableStringBuilder buildFaceSpan(String filename) {
		
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		
		try {
			String tag = "#[" + filename + "]#";
			// 1.插入代表位置的tag字符串
			ssb.append(tag);
			// 2.插入图文混合的具体drawable
			InputStream in = this.getAssets().open(filename);
			try {
				ssb.setSpan(new ImageSpan(this, BitmapFactory.decodeStream(in)),
						ssb.length() - tag.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} finally {
				in.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ssb;
	}

	/**
	 * 插入表情
	 * 
	 * @param text
	 */
	private void insertAtCursor(CharSequence text) {

		// 表情字符串开始位置
		int selectionStart = Selection.getSelectionStart(chatInput.getText());
		int selectionEnd = Selection.getSelectionEnd(chatInput.getText());

		// 选中一段文字时
		if (selectionStart != selectionEnd) {
			chatInput.getText().replace(selectionStart, selectionEnd, "");
		}

		// 获取光标所在位置
		int cursor = Selection.getSelectionEnd(chatInput.getText());

		chatInput.getText().insert(cursor, text);
	}

	// With no selection, either a whole face tag or one character before the cursor is removed;
	// with a selection, the selection is removed. The tag sample is 29 characters long, so a face
	// tag ending at the cursor is deleted as one 29-character unit.
	final void deleteBeforeCursor() {
		if (chatInput.getText().length() != 0) {

			int end = Selection.getSelectionEnd(chatInput.getText());
			int start = Selection.getSelectionStart(chatInput.getText());

			// 光标前有文字时
			if (end > 0) {
				// 未选中文字时
				if (end == start) {
					// 如果是表情符则删除表情标识
					if (isFaceTagBefore(end)) {
						chatInput.getText().delete(end - "#[face/png/f_static_000.png]#".length(), end);
						// 否则删除一个字符
					} else {
						chatInput.getText().delete(end - 1, end);
					}
					// 选中一段文字直接删除
				} else {
					chatInput.getText().delete(start, end);
				}
			}
		}
	}

	/**
	 * 匹配光标当前位置前面的字符是否是表情
	 * 
	 * @param end
	 * @return
	 */
	private boolean isFaceTagBefore(int end) {
		boolean ret = false;

		String text = chatInput.getText().toString().substring(0, end);

		// Only the last 29 characters before the cursor are tested, so a shorter prefix can never
		// count as a face tag.
		if (text.length() >= "#[face/png/f_static_000.png]#".length()) {	// 是否含有表情
			
			text = text.substring(text.length() - "#[face/png/f_static_000.png]#".length(), text.length());

			// Matches tags built from face/png/f_static_ followed by exactly three digits and then
			// .png]#.
			Pattern pattern = Pattern.compile("(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)");
			Matcher matcher = pattern.matcher(text);
			ret = matcher.matches();

		}
		return ret;
	}

	private ImageView createDotImage(int i) {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.chat_dot_image, null);
		ImageView dotImage = (ImageView) view.findViewById(R.id.face_dot);
		dotImage.setId(i);
		return dotImage;
	}

	// Ceiling division by 23 faces per page: 46 names give 2 pages, 47 give 3, and 0 give 0.
	private int facePageCount() {
		int count = faceNames.size();
		return count % (faceColumns * faceRows - 1) == 0 ? count / (faceColumns * faceRows - 1) : count
				/ (faceColumns * faceRows - 1) + 1;
	}

	/**
	 * 载入表情名称
	 */
	private void loadFaceNames() {
		try {
			faceNames = new ArrayList<String>();

			// Lists the face/png asset folder, then removes the delete icon so it is not shown as
			// a face; createFacePage adds it back at the end of each page.
			String[] names = this.getAssets().list("face/png");
			for (int i = 0; i < names.length; i++) {
				faceNames.add(names[i]);
			}

			faceNames.remove("emotion_del_normal.png");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 表情页改变时，dots背景图也要改变
	class PageChange implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Clears every dot first, then selects the dot whose index equals the new page.
			for (int i = 0; i < faceDotsContainer.getChildCount(); i++) {
				faceDotsContainer.getChildAt(i).setSelected(false);
			}
			faceDotsContainer.getChildAt(position).setSelected(true);
		}

	}

	@Override
	protected void onNewIntent(Intent in) {

		setIntent(in);
		// Runs initScreen again, which reloads the face names, creates a new adapter and syncs.
		// For code 100, up to nine distinct paths are kept (the same rule as onActivityResult) and
		// each one is sent as its own image reply.
		initScreen();

		int code = in.getIntExtra("code", -1);
		if (code != -1 && code == 100) {
			// "返回图片地址列表
			ArrayList<String> tmpImages = in.getStringArrayListExtra("paths");
			ArrayList<String> lNewImages = new ArrayList<String>();

			for (final String imagePath : tmpImages) {
				if (lNewImages.contains(imagePath)) {
					continue;
				}
				if (lNewImages.size() == 9) {
					Utility.showToast(ChatActivity.this, this.getResources().getString(R.string.more_pic));
					break;
				}
				lNewImages.add(imagePath);
			}

			for (int i = 0; i < lNewImages.size(); i++) {
				handleImagePath(lNewImages.get(i));
			}

			super.onNewIntent(in);
		}

	}
	

	@Override
	public void onRefresh() {
		// The sync runs in the background; message 0 is posted at once to redraw the list and
		// close the pull-down header, while the sync callbacks rebuild the list once replies
		// arrive.
		syncConversation();
		handler.sendMessage(handler.obtainMessage(0));
	}
	
	// 隐藏软键盘
	public void hideKeyboard() {
		
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		
		// Skips hiding when the window's soft input mode is the hidden state, and needs a focused
		// view to get the window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	protected void onStop() {
		ChatActivity.activityState = -1;
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		ChatActivity.activityState = 1;
		super.onStart();
	}
	
	// Gives outside callers access to the pull-down message list.
	public ListView getMessageList() {
		return messageListView;
	}

}
