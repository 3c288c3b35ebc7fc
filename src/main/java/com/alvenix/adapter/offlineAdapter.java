/*
 * Renders OfflineData records as list rows, recycled through a ViewHolder kept in the view tag.
 * Each row takes its gray icon and its name from the record's target. A null target falls back to
 * the default gray icon and an empty name. The serial, last-online time and address lines are
 * built from string resources and the record's own fields.
 */
package com.alvenix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.app.Consts;
import com.alvenix.dto.OfflineData;
import com.alvenix.dto.Target;
import com.alvenix.utils.TimeProcess;

import java.util.List;

/**
 * Offline report rows: the target's gray icon and name, the terminal serial, the last online time
 * and the last address. A row whose terminal matches no target shows no name.
 */
public class offlineAdapter extends BaseAdapter {

    private Context context;

    List<OfflineData> offlineDatas;

    public offlineAdapter(Context context, List<OfflineData> offlineDatas) {
        this.context = context;
        this.offlineDatas = offlineDatas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return offlineDatas == null ? 0 : offlineDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return offlineDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            // Inflating with a null root means the layout params of the XML's root element are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_target, null);
            mViewHolder.imageview_car = (ImageView) convertView.findViewById(R.id.iv_car);
            mViewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            mViewHolder.termIdTextView = (TextView) convertView.findViewById(R.id.termIdTextView);
            mViewHolder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
            mViewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Every image and text is set on every bind, so a recycled row shows nothing left over
        // from an earlier record.
        OfflineData offlineData = offlineDatas.get(position);
        Target target = offlineData.getTarget();

        // An empty key matches no "icon_N" key, so Consts falls back to index 0 and the first gray
        // drawable.
        mViewHolder.imageview_car.setImageResource(Consts.getGraySrcFromKey(target == null ? "" : target.getIcon()));
        mViewHolder.nameTextView.setText(target == null ? "" : target.getName());
        // With a serial label of "Serial" and termId 123, the text is "(Serial: 123)".
        mViewHolder.termIdTextView.setText("(" + context.getString(R.string.serial) + ": " + offlineData.getTermId() + ")");
        // The raw last-online value goes through TimeProcess.toTime first, and toYearTime then
        // formats the result for display.
        mViewHolder.timeTextView.setText(TimeProcess.toYearTime(TimeProcess.toTime(offlineData.getLastOnlineTime())));
        // The address arrives later from reverse geocoding; until then the label shows alone.
        mViewHolder.tv_address.setText(String.format(context.getString(R.string.adress), TextUtils.isEmpty(offlineData.getAdress()) ? "" : offlineData.getAdress()));
        return convertView;
    }

    public class ViewHolder {
        private TextView nameTextView;
        private TextView termIdTextView;
        private TextView timeTextView;
        private TextView tv_address;
        private ImageView imageview_car;
    }
}
