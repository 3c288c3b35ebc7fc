/*
 * Binds a list of Group rows into a list view. Each row shows the group's name, a star for
 * followed groups, the group's target count, and a check icon that acts as a single-choice
 * selector. The selection is stored in each Group's select flag inside the caller's list, so the
 * caller can read the choice back from the same objects. A tap on a check icon changes flags
 * across the whole list and then redraws every row.
 */
package com.alvenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.dto.Group;

import java.util.List;

public class MoveTargetChildAdapter extends BaseAdapter {

    private Context context;
    List<Group> groups;


    public MoveTargetChildAdapter(Context context, List<Group> groups) {
        this.context = context;

        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the group's id rather than the Group object, so callers of getItem get the id
        // value and must look the group up in groups themselves.
        return groups.get(position).getId();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with the parent and attachToRoot false keeps the layout params from the
            // row XML. The holder stored in the tag lets recycled rows skip the findViewById
            // lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.group_item, parent, false);

            viewHolder.taget_count_tv = (TextView) convertView.findViewById(R.id.taget_count_tv);
            viewHolder.taget_name_tv = (TextView) convertView.findViewById(R.id.taget_name_tv);
            viewHolder.map_iv = (ImageView) convertView.findViewById(R.id.map_iv);
            viewHolder.star_iv = (ImageView) convertView.findViewById(R.id.star_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Group group = groups.get(position);
        viewHolder.taget_name_tv.setText(group.getName());
        if (groups.get(position).isFollow()) {
            viewHolder.star_iv.setImageResource(R.drawable.star_pressed);
        } else {
            viewHolder.star_iv.setImageResource(R.drawable.star_normal);
        }
        // Built as "( " + target count + localized suffix + " )". For example, a group with 3
        // targets shows "( 3" followed by the suffix and " )". getTargets() must not return null
        // here.
        viewHolder.taget_count_tv.setText("( " + String.valueOf(groups.get(position).getTargets().size()) + context.getString(R.string.fence_target_number) + " )");
        viewHolder.taget_name_tv.setText(groups.get(position).getName());
        if (groups.get(position).isSelect()) {
            viewHolder.map_iv.setImageResource(R.drawable.check_checked);
        } else {
            viewHolder.map_iv.setImageResource(R.drawable.check_normal);
        }
        // A new listener is attached on every bind. The final position makes a click on a recycled
        // view act on the row it is currently bound to.
        viewHolder.map_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < groups.size(); i++) {
                    if (i == position) {
                        // Tapping the group that is already selected clears it, so a tap can leave
                        // no group selected. All other groups are always cleared, so at most one
                        // stays checked after any tap.
                        groups.get(i).setSelect(!groups.get(i).isSelect());
                    } else {
                        groups.get(i).setSelect(false);
                    }
                }

                // A redraw is needed because rows other than the tapped one may have lost their
                // check mark.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHolder {
        private TextView taget_count_tv;
        private TextView taget_name_tv;
        private ImageView map_iv;
        private ImageView star_iv;
    }
}
