package com.alvenix.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvenix.activity.CalendarActivity;
import com.alvenix.dto.Target;

/**
 * The three pages of one target's report: work days, total work time and average hours a day.
 * Each page lists the months; tapping a month opens its calendar.
 */
public class TargetCountResultAdapter extends PagerAdapter {

    Target target;

    public TargetCountResultAdapter(Target target) {
        this.target = target;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ListView listView = new ListView(container.getContext());
        // The page position is the adapter's type.
        listView.setAdapter(new TargetCountResultLsitAdapter(position, target));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(parent.getContext(), CalendarActivity.class);
                intent.putExtra("param1", target);
                intent.putExtra("param2", position);
                parent.getContext().startActivity(intent);
            }
        });
        container.addView(listView);
        return listView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
