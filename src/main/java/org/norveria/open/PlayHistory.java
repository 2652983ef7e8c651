/*
 * Shows the locally stored play history as a list, lets the user open an entry's detail screen
 * with a tap and delete it with a long press. onCreate finds the views, gets the OpenHistory DAO
 * and creates one confirm dialog, and onResume calls loadHistory each time the screen comes back.
 * loadHistory rereads every row into the histories field and either hides the list behind the
 * empty layout or sets a new adapter on that same list. Both click handlers index into histories
 * by list position, so their positions match the adapter's rows. A confirmed delete removes the
 * row by its video URL and calls loadHistory again to redraw.
 */
package org.norveria.open;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.norveria.database.open.OpenHistory;
import org.norveria.frame.R;
import org.norveria.frame.activity.BaseActivity;
import org.norveria.frame.widget.MyAlertDialog;
import org.norveria.open.util.VideoInfo;
import org.norveria.util.DBManager;

@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class PlayHistory extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private ListView listView;
	private LinearLayout emptyLayout;
	// Keyed by String; deletes pass the row's video URL as that key.
	Dao<OpenHistory, String> historyDao;
	// Replaced by each loadHistory call and handed to the adapter as the same object, so a
	// position is valid for both.
	List<OpenHistory> histories;

	// One dialog reused for every long press; its title, message and both buttons are set again on
	// each show.
	MyAlertDialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_play_history);

		listView = (ListView) findViewById(R.id.history_list);
		emptyLayout = (LinearLayout) findViewById(R.id.empty);

		try {
			historyDao = DBManager.getInstance().getOpenHelper()
					.getDao(OpenHistory.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		confirmDialog = new MyAlertDialog(this);
	}

	// Rebuilds the whole list from the database instead of updating the old adapter, so a deleted
	// or new row shows up after any call.
	final void loadHistory() {
		histories = new ArrayList<OpenHistory>();
		for (OpenHistory history : historyDao) {
			// Inserting at index 0 reverses the DAO's iteration order, e.g. rows A, B, C become C,
			// B, A.
			histories.add(0, history);// reverse order
		}
		// Listeners are only attached when rows exist; with none, the empty layout is shown in
		// place of the list.
		if (histories.size() == 0) {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			listView.setAdapter(new HistoryAdapter(histories));
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		VideoInfo info = new VideoInfo();
		// Only the video URL and cover URL are carried over; VideoDetail fetches the rest.
		info.setUrl(histories.get(position).getVideo_url());
		info.setCoverUrl(histories.get(position).getVideo_thumb_url());

		Intent intent = new Intent();
		intent.setClass(this, VideoDetail.class);
		intent.putExtra(VideoDetail.VIDEO_INFO_KEY, info);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		confirmDialog.show();
		confirmDialog.setTitle(R.string.tips);
		confirmDialog.setMessage("确定要删除该条记录吗？");
		// The confirm button deletes the row at the captured position, then rebuilds so the list
		// and the positions match the database again.
		confirmDialog.setLeftButtonRes(R.string.sure, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					historyDao.deleteById(histories.get(position)
							.getVideo_url());
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Reloading after the delete also switches to the empty layout once the last row
				// is gone.
				loadHistory();
				confirmDialog.cancel();
			}
		});
		confirmDialog.setRightButtonRes(R.string.cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDialog.cancel();
			}
		});
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	// Turns seconds into the prefixed "mm:ss" text, e.g. 125 s becomes 125000 ms and then "02:05".
	// The UTC zone keeps the local offset out of the result, and hours are dropped, so 3725 s also
	// gives "02:05". If formatting throws, "00:00" is used.
	private String formatWatchedTime(int time) {
		time *= 1000;// s to ms
		String formatedTime = "00:00";
		try {
			SimpleDateFormat format = new SimpleDateFormat("mm:ss");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			formatedTime = format.format(new Date(time));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "观看到 " + formatedTime;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate picks up rows written while the screen was hidden.
		loadHistory();
	}

	// Caches a row's child views in the row's tag so getView skips findViewById on reused rows.
	class ViewHolder {
		SimpleDraweeView image;// video cover
		TextView title, subtitle;
	}

	class HistoryAdapter extends BaseAdapter {
		private List<OpenHistory> histories;

		public HistoryAdapter(List<OpenHistory> histories) {
			this.histories = histories;
		}

		@Override
		public int getCount() {
			return histories.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A new row is inflated only when there is no recycled view; a reused row gets its
			// holder back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(PlayHistory.this).inflate(
						R.layout.open_video_list_item, null);
				holder = new ViewHolder();
				holder.image = (SimpleDraweeView) convertView
						.findViewById(R.id.image);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.subtitle = (TextView) convertView
						.findViewById(R.id.subtitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The cover comes from the stored thumbnail URL, and the subtitle shows the stored
			// played seconds.
			Uri uri = Uri.parse(histories.get(position).getVideo_thumb_url());
			holder.image.setImageURI(uri);
			holder.title.setText((histories.get(position)
					.getVideo_title_detail()));
			String time = formatWatchedTime(histories.get(position)
					.getVideo_played_time());
			holder.subtitle.setText(time);

			return convertView;
		}
	}
}
