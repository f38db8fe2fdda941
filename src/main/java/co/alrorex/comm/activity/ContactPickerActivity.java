package co.alrorex.comm.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.alrorex.uledai.R;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's contacts that have a number. A tap returns RESULT_OK with the picked contact as
 * a JSON string {"name","number"} under PARAMS, the form AddContactActivity parses. An empty phone
 * book shows add_contact_error_message instead of the list.
 */
public class ContactPickerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView lv_contact_picker;
	private TextView tv_contact_picker_empty;
	private List<Contact> contacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_picker);
		findViewById(R.id.head_back).setOnClickListener(this);
		findViewById(R.id.head_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.head_title)).setText(R.string.contact_picker_title);

		lv_contact_picker = (ListView) findViewById(R.id.lv_contact_picker);
		tv_contact_picker_empty = (TextView) findViewById(R.id.tv_contact_picker_empty);
		contacts = readPhoneContacts();
		lv_contact_picker.setEmptyView(tv_contact_picker_empty);
		lv_contact_picker.setAdapter(new ContactAdapter());
		lv_contact_picker.setOnItemClickListener(this);
	}

	/**
	 * Reads name and number of every phone entry, sorted by name. Spaces and dashes that the phone
	 * book puts into numbers are dropped so the number passes the caller's mobile check.
	 */
	private List<Contact> readPhoneContacts() {
		List<Contact> list = new ArrayList<Contact>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String number = cursor.getString(1);
					if (number == null || number.trim().isEmpty())
						continue;
					Contact contact = new Contact();
					contact.setName(cursor.getString(0));
					contact.setNumber(number.replaceAll("[\\s-]", ""));
					list.add(contact);
				}
			}
		} catch (SecurityException e) {
			// Without the contacts permission the list stays empty and the empty message shows.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra(PARAMS, JSON.toJSONString(contacts.get(position)));
		setResult(RESULT_OK, data);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	private class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(ContactPickerActivity.this).inflate(R.layout.list_view_item_contact_picker, parent, false);
			Contact contact = contacts.get(position);
			((TextView) convertView.findViewById(R.id.tv_contact_picker_name)).setText(contact.getName());
			((TextView) convertView.findViewById(R.id.tv_contact_picker_number)).setText(contact.getNumber());
			return convertView;
		}
	}
}
