package co.alrorex.comm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.alrorex.comm.activity.AddContactActivity;
import co.alrorex.comm.api.bean.ContactInfo;
import co.alrorex.comm.api.bean.Relationship;
import co.alrorex.comm.db.impl.DatabaseImpl;
import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.uledai.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表 (row listview_apply_mycontact_item). A saved contact shows its name, relationship
 * and mobile; an empty slot asks to add a friend (a colleague for identity 2) or a relative by
 * its type. While editable, tapping a row opens AddContactActivity for it.
 */
public class ApplyContactAdapter extends ArrayListAdapter<ContactInfo> {

	private boolean editable;
	private Relationship[] relationships;

	public ApplyContactAdapter(Activity context) {
		this(context, true);
	}

	public ApplyContactAdapter(Activity context, boolean editable) {
		super(context);
		this.editable = editable;
		relationships = new DatabaseImpl(context).getRelationships();
	}

	public void setdata(List<ContactInfo> contacts) {
		setList(contacts == null ? null : new ArrayList<ContactInfo>(contacts));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.listview_apply_mycontact_item, parent, false);
		}
		final ContactInfo info = mList.get(position);
		View infoView = convertView.findViewById(R.id.ll_mycontact_info);
		TextView addText = (TextView) convertView.findViewById(R.id.tv_mycontact_add);
		if (info.isNew()) {
			infoView.setVisibility(View.GONE);
			addText.setVisibility(View.VISIBLE);
			if (info.isRelatives()) {
				addText.setText(R.string.mycontact_add_relative);
			} else if (AlrorexUserManager.getInstance().getIdentity() == AlrorexUserManager.IDENTITY_WORK_CLASS) {
				addText.setText(R.string.mycontact_add_colleague);
			} else {
				addText.setText(R.string.mycontact_add_friend);
			}
		} else {
			infoView.setVisibility(View.VISIBLE);
			addText.setVisibility(View.GONE);
			((TextView) convertView.findViewById(R.id.tv_mycontact_name)).setText(info.getName());
			((TextView) convertView.findViewById(R.id.tv_mycontact_relation)).setText(getRelationText(info.getRelationship()));
			((TextView) convertView.findViewById(R.id.tv_mycontact_mobile)).setText(info.getMobile());
		}
		if (editable) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AddContactActivity.launch(mActivity, info);
				}
			});
		} else {
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		}
		return convertView;
	}

	/** the relationship's description from the relation table, else the value as sent */
	private String getRelationText(String relationship) {
		Relationship found = relationships == null ? null
				: AddContactActivity.getRelationshipByValue(relationships, relationship);
		return found != null ? found.getDescription() : relationship;
	}
}
