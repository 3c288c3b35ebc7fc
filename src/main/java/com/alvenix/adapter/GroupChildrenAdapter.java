/*
 * Shows a grid of targets, with cells recycled through a ViewHolder kept in the view tag. Every
 * cell shows its target's name. Position 0 always gets the add icon, whatever its own icon key
 * says. The other cells get the head drawable that Consts maps from their icon key.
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

/**
 * Grid of one group's targets. Cell 0 is the "add" entry (the group's placeholder target); the
 * cells after it show each target's icon and name.
 */
public class GroupChildrenAdapter extends BaseAdapter {

    class ViewHolder {
        private ImageView group_children_item_icon_iv;
        private TextView group_children_item_tv;
    }

    List<Target> targets;

    public GroupChildrenAdapter(List<Target> targets) {
        this.targets = targets;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows nothing rather than failing.
        return targets == null ? 0 : targets.size();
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
            // Inflating with a null root means the layout params of the XML's root element are not
            // applied.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.move_target_children_item, null);
            viewHolder.group_children_item_tv = (TextView) convertView.findViewById(R.id.group_children_item_tv);
            viewHolder.group_children_item_icon_iv = (ImageView) convertView.findViewById(R.id.group_children_item_icon_iv);
            // No selection here, so the check mark stays hidden.
            convertView.findViewById(R.id.group_children_item_check_iv).setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.group_children_item_tv.setText(targets.get(position).getName());
        // The icon is set in both branches on every bind, so a recycled view that once was cell 0
        // does not keep the add icon.
        if (position == 0) {
            viewHolder.group_children_item_icon_iv.setImageResource(R.drawable.add_target);
        } else {
            // An unknown or null key maps to index 0 in Consts, so it shows the first head
            // drawable.
            viewHolder.group_children_item_icon_iv.setImageResource(Consts.getSrcHeadFromKey(targets.get(position).getIcon()));
        }
        return convertView;
    }
}
