/*
 * Shows a list of Target rows with the target's name, a head icon looked up by
 * Consts.getSrcHeadFromKey from the target's icon key, and a check mark. The checked state comes
 * from a separate Boolean list matched to targets by index. The adapter only reads those flags, so
 * new values appear only after the list is redrawn.
 */
package com.alvenix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.app.Consts;
import com.alvenix.dto.Target;

import java.util.List;

public class MoveTargetChildrenAdapter extends BaseAdapter {
    List<Target> targets;
    /**
     * Entry i is the checked state of target i, so this list must be at least as long as targets.
     * A null entry throws when it is unboxed in getView.
     */
    List<Boolean> bTargets;

    public MoveTargetChildrenAdapter(List<Target> targets, List<Boolean> bTargets) {
        this.targets = targets;
        this.bTargets = bTargets;
    }

    @Override
    public int getCount() {
        return targets.size();
    }

    @Override
    public Object getItem(int position) {
        return targets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {

            viewHolder = new ViewHolder();

            // Inflated with a null root, so the root layout params from move_target_children_item
            // are not applied. The holder saved in the tag serves later reuses of this view.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.move_target_children_item, null);
            viewHolder.group_children_item_tv = (TextView) convertView.findViewById(R.id.group_children_item_tv);
            viewHolder.group_children_item_check_iv = (ImageView) convertView.findViewById(R.id.group_children_item_check_iv);
            viewHolder.group_children_item_icon_iv = (ImageView) convertView.findViewById(R.id.group_children_item_icon_iv);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.group_children_item_tv.setText(targets.get(position).getName());
        viewHolder.group_children_item_icon_iv.setImageResource(Consts.getSrcHeadFromKey(targets.get(position).getIcon()));
        // Both branches set an image, so a recycled view never keeps the previous row's check
        // state.
        if (bTargets.get(position)) {
            viewHolder.group_children_item_check_iv.setImageResource(R.drawable.check_checked);
        } else {
            viewHolder.group_children_item_check_iv.setImageResource(R.drawable.check_normal);
        }
        return convertView;
    }

    class ViewHolder {
        private TextView group_children_item_tv;
        private ImageView group_children_item_check_iv;
        private ImageView group_children_item_icon_iv;

    }
}
