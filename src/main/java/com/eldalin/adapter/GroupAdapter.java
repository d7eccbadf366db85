/*
 * Lists groups for editing: each row shows a name with a delete icon and a rename icon, and both
 * edits change the beans in the shared list in place. Deleting marks a group with status 0 and
 * moves it to the end, where getView hides it but still counts it. Renaming opens a dialog and
 * sets status 1 on groups with a non-zero focus_group_id. getData returns that same list, so the
 * caller reads the marks and names from it.
 */
package com.eldalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldalin.R;
import com.eldalin.bean.GroupBean;
import com.eldalin.customView.CustomDialog;

import java.util.ArrayList;

public class GroupAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GroupBean> list;

	public GroupAdapter(Context context, ArrayList<GroupBean> list) {
		this.context = context;
		this.list = list;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);

	}

	@Override
	public long getItemId(int position) {
		// Ids come from focus_group_id, so all groups with id 0 share that id.
		return list.get(position).focus_group_id; 

	}

	public ArrayList<GroupBean> getData() {
		return list;
	}

	public void addData(GroupBean group) {
		list.add(group);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh row and ignores convertView.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.ac_group_item, null);
		TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
		ImageView imgDel = (ImageView) convertView.findViewById(R.id.imgDel);
		ImageView imgModif = (ImageView) convertView
				.findViewById(R.id.imgModif);
		LinearLayout layoutGroup = (LinearLayout) convertView
				.findViewById(R.id.layoutGroup);
		GroupBean group;
		// Rows past the list or with status 0 stay counted, but their content is hidden.
		if (list.size() > position && list.get(position).status != 0) {
			layoutGroup.setVisibility(View.VISIBLE);
			group = list.get(position);
			txtName.setText(group.name);
			imgDel.setImageResource(R.drawable.icon_del);
			imgModif.setImageResource(R.drawable.icon_modif_group);
			imgDel.setOnClickListener(new OnMyClickListener(position));
			imgModif.setOnClickListener(new OnMyClickListener(position));

		} else {
			layoutGroup.setVisibility(View.GONE);
		}
		return convertView;
	}

	class OnMyClickListener implements View.OnClickListener {

		/**
		 * The position bound with the row; notifyDataSetChanged rebinds the listeners after each
		 * change.
		 */
		int position;

		public OnMyClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			GroupBean group;
			switch (v.getId()) {
			case R.id.imgDel:
				// the deleted group stays in the list, marked and moved to the end
				group = list.get(position);
				group.status = 0;
				// Appending before removing keeps the group: for [A, B, C] with B at 1, add gives
				// [A, B, C, B] and remove(1) leaves [A, C, B].
				list.add(group);
				list.remove(position);
				notifyDataSetChanged();
				break;
			case R.id.imgModif:
				showDialog(position);
				break;
			}
		}

		private void showDialog(final int position) {
			final CustomDialog dialog = new CustomDialog(context);
			dialog.setGroupContentVisibility(View.GONE);
			dialog.setEditTextVisibility(View.VISIBLE);
			dialog.setCustomTitle("修改分组");
			dialog.setEditTextContent(list.get(position).name);
			dialog.show(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A group with id 0 keeps its status when renamed.
					if (list.get(position).focus_group_id != 0) {
						list.get(position).status = 1;
					}
					list.get(position).name = dialog.getEditTextContent();
					dialog.dismiss();
					notifyDataSetChanged();
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

}
