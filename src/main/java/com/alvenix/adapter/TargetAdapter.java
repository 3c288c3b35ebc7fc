/*
 * Lists Target rows with the name, the serial, the time of the last track, an address line and a
 * gray icon from Consts.getGraySrcFromKey. A null list gives zero rows. A null target or missing
 * field falls back to blank text, so every view is set on each bind and recycled rows never show
 * another target's data.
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
import com.alvenix.dto.Target;
import com.alvenix.utils.TimeProcess;

import java.util.List;

public class TargetAdapter extends BaseAdapter {

    private Context context;

    List<Target> targets;

    public TargetAdapter(Context context, List<Target> targets) {
        this.context = context;
        this.targets = targets;
    }

    @Override
    public int getCount() {
        return targets == null ? 0 : targets.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the Target.
        return position;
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
            // Inflated with a null root. The holder in the tag keeps the five child views for
            // reuse.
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
        Target target = targets.get(position);


        if (target != null && !TextUtils.isEmpty(target.getName())) {
            mViewHolder.nameTextView.setText(target.getName());
        } else {
            mViewHolder.nameTextView.setText("");
        }
        if (target != null && !TextUtils.isEmpty(target.getTermId())) {
            // For example, termId "123" shows "(" + serial label + ": 123)". An empty id keeps the
            // label with nothing after the colon.
            mViewHolder.termIdTextView.setText("(" + context.getString(R.string.serial) + ": " + target.getTermId() + ")");
        } else {
            mViewHolder.termIdTextView.setText("(" + context.getString(R.string.serial) + ": )");
        }
        // Starts empty so the address line is still formatted, with an empty value, when there is
        // no track or the track has no address.
        String adress="";

        if (target != null && target.getTrack() != null) {
            // The track's termTime is converted by TimeProcess.toTime and then formatted with
            // toYearTime.
            mViewHolder.timeTextView.setText(TimeProcess.toYearTime(TimeProcess.toTime(target.getTrack().getTermTime())));
            if (!TextUtils.isEmpty(target.getTrack().getAdress())) {
               adress=target.getTrack().getAdress();
            }
        } else {
            mViewHolder.timeTextView.setText("");
        }

        // The localized adress string is used as a format with the address as its single argument.
        mViewHolder.tv_address.setText(String.format(context.getString(R.string.adress),adress));

        if (target != null) {
            mViewHolder.imageview_car.setImageResource(Consts.getGraySrcFromKey(target.getIcon()));
        } else {
            mViewHolder.imageview_car.setImageResource(Consts.getGraySrcFromKey(""));
        }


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
