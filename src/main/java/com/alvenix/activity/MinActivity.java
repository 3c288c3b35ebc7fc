/*
 * Shows a fence-screen layout whose list holds 60 rows of item_min with no data bound to them.
 */
package com.alvenix.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.eeye.momo.R;
import com.alvenix.app.BaseActivity;

public class MinActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_fences);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewById() {
		ListView fenceListView = (ListView) this
				.findViewById(R.id.fenceListView);
		// The adapter is set during view lookup, and setListener and initData do nothing.
		fenceListView.setAdapter(new MinAdapter());
	}

	@Override
	public void setListener() {

	}

	@Override
	public void initData() {

	}

	class MinAdapter extends BaseAdapter {

		LayoutInflater inflater = LayoutInflater.from(MinActivity.this);

		@Override
		public int getCount() {
			// Fixed count; getItem returns null and every id is 0, so rows differ only by
			// position.
			return 60;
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
			ViewHolder viewHolder = null;
			// Inflates only when no recycled view is given; the empty holder is stored as the tag
			// and read back on reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_min, null);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}

		class ViewHolder {
		}

	}

}
