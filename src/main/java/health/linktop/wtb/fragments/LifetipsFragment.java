/*
 * Shows three built-in tips from string resources, followed by every tip stored in the tips table,
 * and lets the tips and FAQ sections be collapsed from their headers. Each reload rebuilds the
 * list from scratch, and defaulttipssize marks where the stored rows begin. Tapping a built-in tip
 * opens AddNewTipsActivity to show it. Tapping a stored tip opens it for modifying and remembers
 * its row id. The edited text returned to onActivityResult is then written back to that row before
 * the list reloads. addlist inserts a new stored tip and reloads the same way.
 */
package health.linktop.wtb.fragments;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import health.linktop.wtb.R;
import health.linktop.wtb.activities.AddNewTipsActivity;
import health.linktop.wtb.db.DBHelper;
import health.linktop.wtb.db.DataBaseHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LifetipsFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private Myadapter adapter;
	private ListView mListView;
	/**
	 * Row id of the last stored tip opened for editing; onActivityResult updates this row.
	 */
	private String clicktipsid;
	/**
	 * Index of the first stored tip; positions below it are built-in tips.
	 */
	private int defaulttipssize;
	private final int REQUEST_TIPSMGMT_MODIFY = 30;
	private View mFaqFragment;
	private View mTipsFragment;
	private ImageView faqShowImg;
	private ImageView tipsShowImg;
	/**
	 * Both sections start visible, so the first tap on a header hides its section.
	 */
	private boolean isTipsShow = true;
	private boolean isFAQShow = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created before getdatabasetips, which calls notifyDataSetChanged on it.
		adapter = new Myadapter();
		getdatabasetips();
		View inflate = inflater.inflate(R.layout.fragment_lifetips, container,
				false);
		inflate.findViewById(R.id.ll_tips).setOnClickListener(this);
		inflate.findViewById(R.id.ll_faq).setOnClickListener(this);
		mTipsFragment = inflate.findViewById(R.id.tips_fragment);
		mFaqFragment = inflate.findViewById(R.id.faq_fragment);
		tipsShowImg = (ImageView) inflate.findViewById(R.id.ll_tips_img);
		faqShowImg = (ImageView) inflate.findViewById(R.id.ll_faq_img);
		mListView = (ListView) inflate.findViewById(R.id.listView1);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		return inflate;
	}

	/**
	 * Clears the list before adding the built-ins, so every reload yields one copy of each row
	 * rather than duplicates. Built-in entries carry no "id" key.
	 */
	private void defaulttips() {
		list.clear();
		Map<String, String> map = new HashMap<String, String>();
		map.put("title",
				getResources().getString(R.string.tip) + " 1");
		map.put("subtitle", getResources().getString(R.string.tip1));
		this.list.add(map);// 列表赋数值
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("title",
				getResources().getString(R.string.tip) + " 2");
		map1.put("subtitle", getResources().getString(R.string.tip2));
		this.list.add(map1);
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("title",
				getResources().getString(R.string.tip) + " 3");
		map2.put("subtitle", getResources().getString(R.string.tip3));
		this.list.add(map2);
		defaulttipssize = list.size();
	}

	/**
	 * Appends each stored tip after the built-ins with its title, its text and its _id as a
	 * string, then notifies the adapter. On an exception the stack trace is printed and the list
	 * keeps the rows read so far. The cursor is closed in every case.
	 */
	private void getdatabasetips() {
		defaulttips();
		Cursor query = null;
		try {
			query = DBHelper.getInstance(getActivity()).query(
					DataBaseHolder.Tips.Table, null, null, null, null);
			if (query != null) {
				boolean moveToFirst = query.moveToFirst();
				while (moveToFirst) {
					String title = query.getString(query
							.getColumnIndex(DataBaseHolder.Tips.Table_title));
					String text = query.getString(query
							.getColumnIndex(DataBaseHolder.Tips.Table_text));
					String id = String
							.valueOf(query.getInt(query
									.getColumnIndex("_id")));

					Map<String, String> map = new HashMap<String, String>();
					map.put("title", title);
					map.put("subtitle", text);
					map.put("id", id);
					list.add(map);
					moveToFirst = query.moveToNext();
				}
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (query != null) {
				query.close();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map<String, String> map = this.list.get(position);
		Intent intent = new Intent(getActivity(), AddNewTipsActivity.class);
		// With three built-ins, position 2 opens read-only, while position 3 is the first stored
		// tip and carries its id.
		if (position < defaulttipssize) {
			intent.putExtra("type", "show");
			intent.putExtra("text", map.get("subtitle"));
		} else {
			clicktipsid = map.get("id");
			intent.putExtra("type", "modify");
			intent.putExtra("text", map.get("subtitle"));
			intent.putExtra("tipsid", map.get("id"));
		}

		startActivityForResult(intent, REQUEST_TIPSMGMT_MODIFY);
	}

	/**
	 * Only the "title" and "subtitle" keys of the map are stored, and the list is then rebuilt
	 * from the table.
	 */
	public void addlist(Map<String, String> map) {
		ContentValues values = new ContentValues();
		values.put(DataBaseHolder.Tips.Table_title, map.get("title"));
		values.put(DataBaseHolder.Tips.Table_text, map.get("subtitle"));
		DBHelper.getInstance(getActivity()).insert(DataBaseHolder.Tips.Table,
				values);
		getdatabasetips();
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class Myadapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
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
			View inflate = getActivity().getLayoutInflater().inflate(
					R.layout.tips_list_item, null);
			TextView tvtitle = (TextView) inflate.findViewById(R.id.title);
			TextView tvsubtitle = (TextView) inflate
					.findViewById(R.id.subtitle);

			Map<String, String> map = list.get(position);
			tvtitle.setText(map.get("title"));
			tvsubtitle.setText(map.get("subtitle"));
			// Alternates two background colours, with even positions getting the first and odd
			// positions the second.
			if (position % 2 == 0) {
				inflate.setBackgroundColor(Color.parseColor("#3e6c86"));
			} else {
				inflate.setBackgroundColor(Color.parseColor("#45738d"));
			}
			return inflate;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case REQUEST_TIPSMGMT_MODIFY:
			// Only the text column changes and the title stays as it was. The row is chosen by the
			// clicktipsid set in onItemClick.
			if (resultCode == getActivity().RESULT_OK && null != intent) {
				String stringExtra = intent.getStringExtra("text");
				ContentValues values = new ContentValues();
				values.put(DataBaseHolder.Tips.Table_text, stringExtra);
				DBHelper.getInstance(getActivity()).update(DataBaseHolder.Tips.Table, values,
						"_id=?", new String[] { clicktipsid });
				getdatabasetips();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// Each header flips its flag, hides or shows its section and swaps the arrow icon to
		// match.
		switch (v.getId()) {
		case R.id.ll_tips:
			if (isTipsShow) {
				isTipsShow = false;
				mTipsFragment.setVisibility(View.GONE);
				tipsShowImg.setImageResource(R.drawable.close_view);
			} else {
				isTipsShow = true;
				mTipsFragment.setVisibility(View.VISIBLE);
				tipsShowImg.setImageResource(R.drawable.open_view);
			}
			break;
		case R.id.ll_faq:
			if (isFAQShow) {
				isFAQShow = false;
				mFaqFragment.setVisibility(View.GONE);
				faqShowImg.setImageResource(R.drawable.close_view);
			} else {
				isFAQShow = true;
				mFaqFragment.setVisibility(View.VISIBLE);
				faqShowImg.setImageResource(R.drawable.open_view);
			}
			break;
		default:
			break;
		}
	}
}
