package co.alrorex.comm.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.alrorex.comm.reconstruction.api.AlrorexApi;
import co.alrorex.comm.reconstruction.api.processor.JSONArrayProcessor;
import co.alrorex.comm.reconstruction.api.processor.JSONObjectProcessor;
import co.alrorex.comm.util.AlrorexUtil;
import co.alrorex.uledai.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心：用户的系统消息，最新的在前。右上角刷新取比第一条更新的消息，列表底部加载更早的一页；
 * 点开一条消息标为已读，带链接的消息在网页中打开，否则显示消息内容。
 * 消息字段：id、title、content、created_at、url（可无）、read。
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** 服务器每页的条数 */
	private static final int PAGE_COUNT = 10;

	private ListView lv_message;
	private View footer;
	private TextView tv_footer_hint;
	private ProgressBar pb_footer;
	private TextView tv_message_empty;
	private MessageAdapter adapter;
	private List<JSONObject> messages = new ArrayList<JSONObject>();
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		((TextView) findViewById(R.id.head_title)).setText(R.string.message_activity_title);
		findViewById(R.id.head_back).setOnClickListener(this);
		findViewById(R.id.head_right).setOnClickListener(this);
		((TextView) findViewById(R.id.head_right_text)).setText(R.string.message_refresh);

		lv_message = (ListView) findViewById(R.id.lv_message);
		tv_message_empty = (TextView) findViewById(R.id.tv_message_empty);
		footer = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, null);
		tv_footer_hint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		pb_footer = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footer.findViewById(R.id.xlistview_footer_content).setOnClickListener(this);
		lv_message.addFooterView(footer, null, false);
		adapter = new MessageAdapter();
		lv_message.setAdapter(adapter);
		lv_message.setOnItemClickListener(this);

		refresh();
	}

	/**
	 * 取比当前第一条更新的消息（没有消息时取最新的一页），放在列表前面。
	 */
	private void refresh() {
		if (loading) {
			return;
		}
		loading = true;
		String firstId = messages.isEmpty() ? "" : messages.get(0).optString("id");
		AlrorexApi.freshNotificationMessage(firstId, new JSONArrayProcessor(this) {
			@Override
			public void success(JSONArray json) throws Exception {
				List<JSONObject> fresh = new ArrayList<JSONObject>();
				for (int i = 0; i < json.length(); i++) {
					fresh.add(json.getJSONObject(i));
				}
				boolean hadOlder = !messages.isEmpty() && footer.findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE;
				messages.addAll(0, fresh);
				showList(hadOlder || messages.isEmpty() || fresh.size() >= PAGE_COUNT);
			}

			@Override
			public void error(int state, JSONObject json) throws Exception {
			}

			@Override
			public void endToReceive() {
				loading = false;
			}
		});
	}

	/**
	 * 取最后一条之前的第一页消息，接在列表后面。
	 */
	private void loadMore() {
		if (loading || messages.isEmpty()) {
			return;
		}
		loading = true;
		tv_footer_hint.setText(R.string.xlistview_header_hint_loading);
		pb_footer.setVisibility(View.VISIBLE);
		String lastId = messages.get(messages.size() - 1).optString("id");
		AlrorexApi.getNotificationMessage(lastId, 1, new JSONArrayProcessor(this) {
			@Override
			public void success(JSONArray json) throws Exception {
				for (int i = 0; i < json.length(); i++) {
					messages.add(json.getJSONObject(i));
				}
				showList(json.length() >= PAGE_COUNT);
			}

			@Override
			public void error(int state, JSONObject json) throws Exception {
				showList(true);
			}

			@Override
			public void endToReceive() {
				loading = false;
			}
		});
	}

	private void showList(boolean hasMore) {
		adapter.notifyDataSetChanged();
		tv_message_empty.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
		pb_footer.setVisibility(View.GONE);
		footer.findViewById(R.id.xlistview_footer_content).setVisibility(hasMore && !messages.isEmpty() ? View.VISIBLE : View.GONE);
		tv_footer_hint.setText(R.string.xlistview_footer_hint_normal);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final JSONObject message = messages.get(position);
		if (!message.optBoolean("read")) {
			markRead(message);
		}
		String url = message.optString("url", "");
		if (url.length() > 0 && !"null".equals(url)) {
			// 消息带的链接：页面内再点链接会推入新的网页
			Intent intent = new Intent(this, PushableWebViewActivity.class);
			intent.putExtra(PushableWebViewActivity.WEBLINK, url);
			intent.putExtra(PushableWebViewActivity.WEBTITLE, message.optString("title"));
			startActivity(intent);
		} else {
			new AlertDialog.Builder(this)
					.setTitle(message.optString("title", getString(R.string.more_fg_system_message_detail)))
					.setMessage(message.optString("content") + "\n\n" + AlrorexUtil.cutTailForTime(message.optString("created_at")))
					.setPositiveButton(R.string.home_dialog_ok, null)
					.show();
		}
	}

	private void markRead(final JSONObject message) {
		JSONObject data = new JSONObject();
		try {
			data.put("message_id", message.optString("id"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		AlrorexApi.hasReadMessage(data, new JSONObjectProcessor(this) {
			@Override
			public void success(JSONObject json) throws Exception {
				message.put("read", true);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
			case R.id.head_right:
				refresh();
				break;
			case R.id.xlistview_footer_content:
				loadMore();
				break;
		}
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MessageActivity.this).inflate(R.layout.list_item_message, parent, false);
			}
			JSONObject message = messages.get(position);
			boolean read = message.optBoolean("read");
			((TextView) convertView.findViewById(R.id.tv_message_title)).setText(message.optString("title"));
			((TextView) convertView.findViewById(R.id.tv_message_content)).setText(message.optString("content"));
			((TextView) convertView.findViewById(R.id.tv_message_time)).setText(AlrorexUtil.cutTailForTime(message.optString("created_at")));
			convertView.findViewById(R.id.iv_message_unread).setVisibility(read ? View.INVISIBLE : View.VISIBLE);
			convertView.setBackgroundColor(getResources().getColor(read ? R.color.white : R.color.message_unread_bg));
			return convertView;
		}
	}
}
