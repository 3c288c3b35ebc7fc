/*
 * Renders message records as swipeable rows with a title, send time, body, optional address line,
 * unread dot and an urgent-or-remind label. Most of the text depends on the record's type string.
 * getNote sets the title and returns a type-specific note, and getContent joins that note with the
 * target's name and serial taken from MsgUtils.getContent. getAdress decides whether an address
 * line appears, and isUrgent chooses the label. Each row's open or closed slide state is written
 * back to its data item so a recycled view restores it. Taps on the body or the delete button go
 * by position to the caller's OnSlidingListener.
 */
package com.alvenix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eeye.momo.R;
import com.alvenix.app.Constant;
import com.alvenix.bdmap.MsgUtils;
import com.alvenix.dto.InfoMationData;
import com.alvenix.dto.Target;
import com.alvenix.utils.TimeProcess;
import com.alvenix.view.SlidingView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsAdapter extends BaseAdapter {
    /**
     * The caller owns this list. The positions sent to OnSlidingListener index into it.
     */
    List<InfoMationData> infoMationDatas;
    private Context mcontext;
    /**
     * May be null. Both click handlers check for null before calling it.
     */
    OnSlidingListener onSlidingListener;

    public SmsAdapter(Context context, List<InfoMationData> infoMationDatas, OnSlidingListener onSlidingListener) {
        mcontext = context;
        this.infoMationDatas = infoMationDatas;
        this.onSlidingListener = onSlidingListener;
    }

    @Override
    public int getCount() {
        return infoMationDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so row data is read from infoMationDatas by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = LayoutInflater.from(mcontext).inflate(
                    R.layout.item_sms, null);
            viewholder.iv_read = (ImageView) convertView.findViewById(R.id.iv_read);
            viewholder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            viewholder.sendTimeTextView = (TextView) convertView.findViewById(R.id.sendTimeTextView);
            viewholder.contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);
            viewholder.tv_important_type = (TextView) convertView.findViewById(R.id.tv_important_type);
            viewholder.deleteTextView = (TextView) convertView.findViewById(R.id.deleteTextView);
            viewholder.adressTextView = (TextView) convertView.findViewById(R.id.adressTextView);
            viewholder.contentLayout = (LinearLayout) convertView.findViewById(R.id.contentLayout);
            viewholder.sv = (SlidingView) convertView.findViewById(R.id.sv);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // getContent and getNote declare Exception, so the whole bind is wrapped here. On failure
        // the stack trace is printed, the view is still returned, and the fields not yet set keep
        // what the recycled view last showed.
        try {
            final InfoMationData data = infoMationDatas.get(position);
            // Snaps the sliding view to the stored state without animation, because a recycled
            // view may still be open from another row.
            if (data.isOpen()) {
                viewholder.sv.ScorllRestFastOpen();
            } else {
                viewholder.sv.ScorllRestFast();
            }
            // Writing the state back to the data item keeps a row open or closed when it scrolls
            // away and returns.
            viewholder.sv.setOnScrollListener(new SlidingView.OnScrollListener() {
                @Override
                public void Status(boolean isOpen) {
                    data.setOpen(isOpen);
                }
            });

            // createTime is converted by TimeProcess.toTime and then formatted with toSmsTime.
            viewholder.sendTimeTextView.setText(TimeProcess.toSmsTime(TimeProcess.toTime(data.getCreateTime())));
            // getContent also sets titleTextView through getNote, so the title is not set anywhere
            // else during binding.
            viewholder.contentTextView.setText(getContent(data, viewholder.titleTextView));
            String adress = getAdress(data);
            if (TextUtils.isEmpty(adress)) {
                // GONE removes the empty address line from the layout, so it takes no space.
                viewholder.adressTextView.setVisibility(View.GONE);
            } else {
                viewholder.adressTextView.setVisibility(View.VISIBLE);
                viewholder.adressTextView.setText(adress);
            }


            if (data.isReaded()) {
                // INVISIBLE keeps the unread dot's space so the row layout does not shift between
                // read and unread messages.
                viewholder.iv_read.setVisibility(View.INVISIBLE);

            } else {
                viewholder.iv_read.setVisibility(View.VISIBLE);
            }

            // Only traceUp, lowPowerUp and demolition count as urgent and get the green label.
            // Every other type gets the dark remind label.
            if (isUrgent(data)) {
                viewholder.tv_important_type.setText(R.string.urgent);
                viewholder.tv_important_type.setTextColor(Color.parseColor("#00bb0c"));
            } else {
                viewholder.tv_important_type.setText(R.string.remind);
                viewholder.tv_important_type.setTextColor(Color.parseColor("#272727"));
            }

            viewholder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onSlidingListener != null) {
                        // Position is captured at bind time and passed to the listener unchanged.
                        onSlidingListener.show(position);
                    }
                }
            });
            viewholder.deleteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onSlidingListener != null) {
                        onSlidingListener.delete(position);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Builds the body text. When MsgUtils.getContent returns null, the body is empty and getNote
     * is not called, so the title is not updated. For "share", the format depends on whether the
     * sender equals Constant.USER_PHONE. If it does, my_share gets the receiver; otherwise
     * your_share gets the sender. Either way the other arguments are the target name, serial and
     * note. Every other type produces the name, a space, the formatted serial and then the note.
     */
    private String getContent(InfoMationData infoMationData, TextView titleTextView) throws Exception {
        Target target = MsgUtils.getContent(infoMationData);
        String content;
        if (target == null) {
            content = "";
        } else if ("share".equals(infoMationData.getType())) {
            if (TextUtils.equals(infoMationData.getSender(), Constant.USER_PHONE)) {
                content = String.format(mcontext.getString(R.string.my_share), infoMationData.getReceiver(), target.getName(), target.getTermId(), getNote(infoMationData, titleTextView));
            } else {
                content = String.format(mcontext.getString(R.string.your_share), infoMationData.getSender(), target.getName(), target.getTermId(), getNote(infoMationData, titleTextView));
            }
        } else {
            content = target.getName() + " " + String.format(mcontext.getString(R.string.serial_num), target.getTermId()) + getNote(infoMationData, titleTextView);
        }

        return content;
    }

    /**
     * Sets the title for the record's type and returns the note that goes after the target
     * details. isEn is true only when app_name equals "MOMO". In that case traceUp, normalUp,
     * lowPowerUp and demolition get an empty note, and their titles carry the meaning.
     */
    private String getNote(InfoMationData infoMationData, TextView titleTextView) throws Exception {
        String content;
        boolean isEn = mcontext.getString(R.string.app_name).equals("MOMO");

        if (TextUtils.isEmpty(infoMationData.getType())) {
            titleTextView.setText("");
            content = mcontext.getString(R.string.unknown_type);
        } else if (infoMationData.getType().equals("traceUp")) {
            titleTextView.setText(R.string.start_tracking);
            content = isEn ? "" : mcontext.getString(R.string.trace_up);

        } else if (infoMationData.getType().equals("normalUp")) {
            titleTextView.setText(R.string.position_update);
            content = isEn ? "" : mcontext.getString(R.string.normal_up);

        } else if (infoMationData.getType().equals("lowPowerUp")) {
            titleTextView.setText(R.string.low_power);
            content = isEn ? "" : mcontext.getString(R.string.low_power_up);

        } else if (infoMationData.getType().equals("demolition")) {
            titleTextView.setText(R.string.removed);
            content = isEn ? "" : mcontext.getString(R.string.demolition);

        } else if (infoMationData.getType().equals("enterRgn")) {
            titleTextView.setText(R.string.enter_fence);
            // With a fence name, the name is put into enter_rgn_name; without one, the generic
            // enter_rgn text is used. leaveRgn below follows the same rule.
            if (TextUtils.isEmpty(infoMationData.getFenceName())) {
                content = mcontext.getString(R.string.enter_rgn);
            } else {
                content = String.format(mcontext.getString(R.string.enter_rgn_name), infoMationData.getFenceName());
            }

        } else if (infoMationData.getType().equals("leaveRgn")) {
            titleTextView.setText(R.string.out_fence);
            if (TextUtils.isEmpty(infoMationData.getFenceName())) {
                content = mcontext.getString(R.string.leave_rgn);
            } else {
                content = String.format(mcontext.getString(R.string.leave_rgn_name), infoMationData.getFenceName());
            }

        } else if (infoMationData.getType().equals("share")) {
            titleTextView.setText(R.string.target_sharing);
            content = "";

        } else if (infoMationData.getType().equals("sys")) {
            titleTextView.setText(mcontext.getString(R.string.sys));
            // Takes the text after "sortMsg=" up to the first ';' or '&'. For example,
            // "a=1;sortMsg=Hello;b=2" matches "sortMsg=Hello", and substring(8) removes the
            // 8-character "sortMsg=" prefix to leave "Hello". getContent() must not be null for
            // the matcher.
            Pattern pName = Pattern.compile("sortMsg=([^;\\&]*)");
            Matcher matcherName = pName.matcher(infoMationData.getContent());
            if (matcherName.find()) {
                String name = matcherName.group();
                content = name.substring(8, name.length());
            } else {
                content = mcontext.getString(R.string.sys);
            }

        } else {
            // A type that is not recognized gets the unknown-type note, but this branch does not
            // set the title.
            content = mcontext.getString(R.string.unknown_type);
        }
        return content;
    }

    /**
     * Only normalUp and share can return a non-empty address. The fence branches return "" whether
     * or not a fence name exists, and every other type returns "".
     */
    private String getAdress(InfoMationData infoMationData) {
        if (TextUtils.isEmpty(infoMationData.getType())) {
            return "";
        } else if (infoMationData.getType().equals("traceUp")) {
            return "";
        } else if (infoMationData.getType().equals("normalUp")) {
            return TextUtils.isEmpty(infoMationData.getAdress()) ? "" : infoMationData.getAdress();
        } else if (infoMationData.getType().equals("lowPowerUp")) {
            return "";
        } else if (infoMationData.getType().equals("demolition")) {
            return "";
        } else if (infoMationData.getType().equals("enterRgn")) {
            return TextUtils.isEmpty(infoMationData.getFenceName()) ? "" : "";
        } else if (infoMationData.getType().equals("leaveRgn")) {
            return TextUtils.isEmpty(infoMationData.getFenceName()) ? "" : "";
        } else if (infoMationData.getType().equals("share")) {
            return TextUtils.isEmpty(infoMationData.getAdress()) ? "" : infoMationData.getAdress();
        } else if (infoMationData.getType().equals("sys")) {
            return "";
        } else {
            return "";
        }
    }

    /**
     * True only for traceUp, lowPowerUp and demolition. An empty type and any type not recognized
     * give false.
     */
    private boolean isUrgent(InfoMationData infoMationData) {
        if (TextUtils.isEmpty(infoMationData.getType())) {
            return false;
        } else if (infoMationData.getType().equals("traceUp")) {
            return true;
        } else if (infoMationData.getType().equals("normalUp")) {
            return false;
        } else if (infoMationData.getType().equals("lowPowerUp")) {
            return true;
        } else if (infoMationData.getType().equals("demolition")) {
            return true;
        } else if (infoMationData.getType().equals("enterRgn")) {
            return false;
        } else if (infoMationData.getType().equals("leaveRgn")) {
            return false;
        } else if (infoMationData.getType().equals("share")) {
            return false;
        } else if (infoMationData.getType().equals("sys")) {
            return false;
        } else {
            return false;
        }
    }

    public class ViewHolder {
        private TextView titleTextView;
        private TextView sendTimeTextView;
        private TextView contentTextView;
        private TextView tv_important_type;
        private TextView adressTextView;
        private TextView deleteTextView;
        private LinearLayout contentLayout;
        private SlidingView sv;
        private ImageView iv_read;
    }

    /**
     * Callback for row actions. show fires when the body is tapped and delete fires when the
     * delete button is tapped, each with the row's position.
     */
    public interface OnSlidingListener {
        void show(int position);

        void delete(int position);
    }

}
