/*
 * Adapts FenceData entries to item_car_fence rows that show each fence's name with a shape icon
 * and a shape label. The icon and the label both come from the fence's geoType. The images array
 * is indexed by geoType minus one, and strType maps the same code to a localized string through
 * the stored Context. Rows are recycled with a ViewHolder kept in the view's tag.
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
import com.alvenix.dto.FenceData;

import java.util.List;

/**
 * 围栏列表适配器
 */
public class CarFenceAdapter extends BaseAdapter {
    private List<FenceData> fenceDatas;
    private LayoutInflater inflater;
    private Context context;
    /**
     * The order lets index geoType-1 match strType's cases: 1 round, 2 rectangle, 3 polygon, 4 the
     * down drawable for a broken line, and 5 a track point.
     */
    private int[] images = { R.drawable.round, R.drawable.rectangle,R.drawable.polygon,R.drawable.down,R.drawable.locus_point };

    public CarFenceAdapter(Context context, List<FenceData> fenceDatas) {
        this.context=context;
        this.fenceDatas = fenceDatas;
        this.inflater=LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return fenceDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return fenceDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView==null){
            viewHolder=new ViewHolder();
            convertView=inflater.inflate(R.layout.item_car_fence, null);
            viewHolder.nameTextView=(TextView)convertView.findViewById(R.id.nameTextView);
            viewHolder.typeImageView=(ImageView)convertView.findViewById(R.id.typeImageView);
            viewHolder.typeTextView=(TextView)convertView.findViewById(R.id.typeTextView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        FenceData fenceInfo=fenceDatas.get(position);
        viewHolder.nameTextView.setText(fenceInfo.getName());
        // geoType must be 1 to 5 here. For example, geoType 3 reads images[2], the polygon
        // drawable, while 0 or 6 falls outside the array.
        viewHolder.typeImageView.setImageResource(images[fenceInfo.getGeoType()-1]);
        viewHolder.typeTextView.setText(""+strType(fenceInfo.getGeoType()));
        return convertView;
    }

    /**
     * Returns the localized shape name for a geoType code, or an empty string for any code other
     * than 1 to 5.
     */
    private String strType(int type){
        String str="";
        switch (type) {
            case 1:
                str=context.getString(R.string.round);
                break;
            case 2:
                str=context.getString(R.string.rectangle);
                break;
            case 3:
                str=context.getString(R.string.polygon);
                break;
            case 4:
                str=context.getString(R.string.broken_line);

                break;
            case 5:
                str=context.getString(R.string.point);
                break;

        }
        return str;
    }

    class ViewHolder{
        TextView nameTextView,typeTextView;
        ImageView typeImageView;
    }
}
