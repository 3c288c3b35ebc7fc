/*
 * Binds a list of groups owned by the caller to rows, recycling them through a ViewHolder. remove
 * and insert change that same list and refresh after each call. Together they move an item: remove
 * it at the old index, then insert it at the new one. Deleting takes two steps: the icon sets the
 * group's delete flag and refreshes so the button appears, and the button then reports the row
 * position to OnManagerDeleteListener.
 */
package com.alvenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.dto.Group;

import java.util.List;

/**
 * Rows of the drag-sorted group list: delete icon, name, delete button and drag handle. The icon
 * puts the group in delete state, which shows the button; the button asks the listener to delete.
 * remove and insert change the list the caller passed in.
 */
public class ManagerAdapter extends BaseAdapter {

    private Context context;
    List<Group> groups;
    OnManagerDeleteListener onManagerDeleteListener;

    public ManagerAdapter(Context context, List<Group> groups, OnManagerDeleteListener onManagerDeleteListener) {
        this.context = context;
        this.groups = groups;
        this.onManagerDeleteListener = onManagerDeleteListener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Later items shift down by one. An index outside the list makes List.remove throw
     * IndexOutOfBoundsException.
     */
    public void remove(int position) {
        groups.remove(position);
        notifyDataSetChanged();
    }

    /**
     * to may equal the size, which appends. Example: moving item 1 to index 3 among five items is
     * remove(1) followed by insert(item, 3).
     */
    public void insert(Group item, int to) {
        groups.add(to, item);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.manager_group_item, parent, false);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            viewHolder.deleteImageView = convertView.findViewById(R.id.deleteImageView);
            viewHolder.deleteTextView = (TextView) convertView.findViewById(R.id.deleteTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Group group = groups.get(position);
        viewHolder.nameTextView.setText(group.getName());
        // Set on every bind, so a recycled row does not keep another group's delete button
        // visible.
        viewHolder.deleteTextView.setVisibility(group.isDelete() ? View.VISIBLE : View.GONE);
        // Both listeners are created anew on each bind, so they capture this row's group and
        // position, not those of the row the view was first built for.
        viewHolder.deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag lives on the Group object, so it survives rebinding and view recycling.
                group.setDelete(true);
                notifyDataSetChanged();
            }
        });
        viewHolder.deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at the last bind. It is correct only while the
                // list has not changed since that refresh.
                onManagerDeleteListener.delete(position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        private TextView nameTextView;
        private View deleteImageView;
        private TextView deleteTextView;
    }

    public interface OnManagerDeleteListener {
        void update(int position);

        void delete(int position);
    }
}
