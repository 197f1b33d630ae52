/*
 * Adapts a list of UserListEntity rows for a RecyclerView popup, showing a nickname plus draw,
 * audio, video and rtc icons whose images depend on the entity's type (1, 2 or anything else) and
 * its RtcUserEntity state. The edit methods mutate the inherited mList and then send either a full
 * refresh or a targeted notify. A targeted notify may carry one of the int constants as a payload
 * so that only one icon is redrawn. Icon taps reach onClick, which finds the row through the
 * position stored in the view's tag and forwards it to mOnItemClickListener.
 */
package com.zalrerex.cloudliveapp.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.entity.UserListEntity;
import com.zalrerex.cloudlivepublish.rtc.entity.RtcUserEntity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserListAdapter extends BRecycleAdapter<UserListEntity, UserListAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * These values are passed as notifyItemChanged payloads and matched in initView; each must
     * stay distinct from the others.
     */
    public static final int VIDEO = 0x00010000;  //摄像头
    public static final int AUDIO = 0x00010001;  //麦克风
    public static final int PAINT = 0x00010002;  //画笔
    public static final int RTC = 0x00010003;  // rtc

    /**
     * Overwritten on every bind, so it refers only to the most recently bound row.
     */
    private ViewHolder simpleViewHolder;

    public UserListAdapter(Context context) {
        super(context);
    }

    /**
     * 合并数据，去掉重复
     */
    public void mergeList(List<UserListEntity> list) {
        // Appends only items that contains() does not find, which depends on
        // UserListEntity.equals; matching items already in the list are left as they are. The list
        // refreshes only if at least one item was appended.
        if (null == list || list.isEmpty()) {
            return;
        }
        // Nothing is merged while mList is null; callers get no error.
        if (mList == null) {
            return;
        }
        boolean isDifferent = false;
        for (UserListEntity item : list) {
            if (!mList.contains(item)) {
                mList.add(item);
                isDifferent = true;
            }
        }
        if (isDifferent) {
            notifyDataSetChanged();
        }
    }

    public void addItem(UserListEntity data) {
        if (data == null) {
            return;
        }
        // For a known item, type 2 moves it to the front, type 1 replaces it in place, and any
        // other type moves it to the end. The later sort is stable, so these moves decide its
        // order only among items of equal type.
        if (mList.contains(data)) {
            if (data.getType() == 2) {
                int position = mList.indexOf(data);
                mList.remove(position);
                mList.add(0, data);
            } else if (data.getType() == 1) {
                int position = mList.indexOf(data);
                mList.set(position, data);
            }else {
                int position = mList.indexOf(data);
                mList.remove(position);
                mList.add(data);
            }
        } else {
            mList.add(data);
        }
        //按type降序排序
        sort(mList);
        notifyDataSetChanged();
    }

    /**
     * An item already present is written over whatever sits at the given position. New items shift
     * later rows, so rows from position on are rebound to refresh their position tags.
     */
    public void addItem(int position, UserListEntity data) {
        if (data == null) {
            return;
        }

        if (mList.contains(data)) {
            mList.set(position, data);
            notifyItemChanged(position);
        } else {
            mList.add(position, data);
            notifyItemInserted(position);
            notifyItemRangeChanged(position, mList.size());
        }
    }

    /**
     * Items not in the list are ignored. PAINT forces a full refresh, while other payload types
     * redraw only the matching icon through the payload bind.
     */
    public void updateItemOfPart(int payloadType, UserListEntity item) {
        if (mList.contains(item)) {
            int position = mList.indexOf(item);
            mList.set(position, item);
            if (payloadType == PAINT) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(position, payloadType);
            }
        }
    }

    /**
     * Sets draw power 2 on every item whose xid differs from skipItem's.
     */
    private void resetDrawPowers(UserListEntity skipItem) {
        if (mList == null ||
                skipItem == null) {
            return;
        }

        for (UserListEntity item : mList) {
            if (skipItem.getXid() != item.getXid()) {
                item.setDrawPower(2);
            }
        }
    }

    /**
     * Items are located through equals, and an unknown item is ignored.
     */
    public void removeItem(UserListEntity data) {
        if (data == null) {
            return;
        }
        int position = mList.indexOf(data);
        if (position < 0) {
            return;
        }
        removeItem(position);
    }

    /**
     * There is no bounds check, so List.remove throws for an out-of-range position. Later rows are
     * rebound so that their position tags shift down.
     */
    public void removeItem(int position) {
        mList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mList.size());
    }

    /**
     * Left empty because all binding goes through the payload overload below, which receives an
     * empty payload list for a full bind.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
    }

    @Override
    public ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position, List<Object> payloadList) {
        initView(viewHolder, position, payloadList);
    }

    @Override
    protected int getResource() {
        return R.layout.pop_use_list_item;
    }

    private void initView(ViewHolder viewHolder, int position, List<Object> payloadList) {
        simpleViewHolder = viewHolder;
        UserListEntity userListEntity = mList.get(position);
        if (userListEntity == null) {
            return;
        }
        RtcUserEntity item = userListEntity.getRtcUserEntity();
        if (payloadList.size() != 0) {
            // Only the first payload is read, and it must be one of the int constants passed by
            // updateItemOfPart.
            int type = (int) payloadList.get(0);
            switch (type) {
                case PAINT:
                    simpleViewHolder.drawIv.setImageResource(item.getDrawPower() == 1 ? R.mipmap.pop_user_list_draw_close : R.mipmap.pop_user_list_draw_open);
                    break;
                case AUDIO:
                    simpleViewHolder.audioIv.setImageResource(item.isAudioOpen() ? R.mipmap.pop_user_list_audio_open : R.mipmap.pop_user_list_audio_close);
                    break;
                case VIDEO:
                    simpleViewHolder.videoIv.setImageResource(item.isVideoOpen() ? R.mipmap.pop_user_list_video_open : R.mipmap.pop_user_list_video_close);
                    break;
            }
            return;
        }

        // onClick reads these tags to find the row. They are set only on a full bind, so payload
        // binds keep the earlier tags.
        simpleViewHolder.drawIv.setTag(position);
        simpleViewHolder.audioIv.setTag(position);
        simpleViewHolder.videoIv.setTag(position);
        simpleViewHolder.rtcIv.setTag(position);
        simpleViewHolder.studentNameTv.setText(item.getNickname());
        // Type 1 shows the live draw, audio and video states with rtc allowed. Type 2 shows the
        // applying rtc icon with default icons elsewhere. Any other type shows default icons
        // everywhere.
        switch (userListEntity.getType()) {
            case 1:
                simpleViewHolder.drawIv.setImageResource(item.getDrawPower() == 1 ? R.mipmap.pop_user_list_draw_open : R.mipmap.pop_user_list_draw_close);
                simpleViewHolder.audioIv.setImageResource(item.isAudioOpen() == true ? R.mipmap.pop_user_list_audio_open : R.mipmap.pop_user_list_audio_close);
                simpleViewHolder.videoIv.setImageResource(item.isVideoOpen() == true ? R.mipmap.pop_user_list_video_open : R.mipmap.pop_user_list_video_close);
                simpleViewHolder.rtcIv.setImageResource(R.mipmap.pop_user_list_rtc_allow);
                break;
            case 2:
                simpleViewHolder.drawIv.setImageResource(R.mipmap.pop_user_list_icon_default);
                simpleViewHolder.audioIv.setImageResource(R.mipmap.pop_user_list_icon_default);
                simpleViewHolder.videoIv.setImageResource(R.mipmap.pop_user_list_icon_default);
                simpleViewHolder.rtcIv.setImageResource(R.mipmap.pop_user_list_rtc_applying);
                break;
            default:
                simpleViewHolder.drawIv.setImageResource(R.mipmap.pop_user_list_icon_default);
                simpleViewHolder.audioIv.setImageResource(R.mipmap.pop_user_list_icon_default);
                simpleViewHolder.videoIv.setImageResource(R.mipmap.pop_user_list_icon_default);
                simpleViewHolder.rtcIv.setImageResource(R.mipmap.pop_user_list_icon_default);
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener == null || mList == null) {
            return;
        }
        // The tag is the position from the last full bind. The size check drops taps whose
        // position has since fallen past the end.
        int position = (int) v.getTag();
        if(mList.size() <= position) {
            return;
        }

        UserListEntity item = mList.get(position);
        if (item == null) {
            return;
        }

        int type = item.getType();

        switch (v.getId()) {
            case R.id.draw_iv:
                // The draw, audio and video taps reach the listener only for type 1 rows. The rtc
                // tap is forwarded for any type.
                if (type == 1) {
                    mOnItemClickListener.onItemClick(v, mList.get(position), position);
                }
                break;
            case R.id.audio_iv:
                if (type == 1) {
                    mOnItemClickListener.onItemClick(v, mList.get(position), position);
                }
                break;
            case R.id.video_iv:
                if (type == 1) {
                    mOnItemClickListener.onItemClick(v, mList.get(position), position);
                }
                break;
            case R.id.rtc_iv:
                mOnItemClickListener.onItemClick(v, mList.get(position), position);
                break;
        }
    }

    /**
     * Setting every type to 0 makes each row show default icons on its next bind. Since all rows
     * now share one type, no re-sort is needed.
     */
    public void closeRtc() {
        if (mList == null || mList.isEmpty()) {
            return;
        }

        for (UserListEntity item : mList) {
            item.setType(0);
        }

        notifyDataSetChanged();
    }

    /**
     * 排序
     */
    private void sort(List<UserListEntity> mList) {
        // Returning 1 when t2 has the larger type puts higher types first, so types [0, 2, 1]
        // become [2, 1, 0]. Collections.sort is stable, so equal types keep their current order.
        Collections.sort(mList, new Comparator<UserListEntity>() {
            @Override
            public int compare(UserListEntity t1, UserListEntity t2) {
                //需要降序排列才要返回1，小于0不交换位置
                return t2.getType() > t1.getType() ? 1 : (t2.getType() == t1.getType() ? 0 : -1);
            }
        });
    }

    /**
     * 获取类型为2的成员数量
     */
    public int getApplyMemberNum() {
        int num = 0;
        for (UserListEntity item : mList) {
            if (item.getType() == 2) {
                num++;
            }
        }
        return num;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView studentNameTv;
        ImageView drawIv;
        ImageView audioIv;
        ImageView videoIv;
        ImageView rtcIv;

        ViewHolder(View view) {
            super(view);
            // Binding must come first, because the listener calls below dereference the fields it
            // fills.
            ButterKnife.bind(this, view);

            drawIv.setOnClickListener(UserListAdapter.this);
            audioIv.setOnClickListener(UserListAdapter.this);
            videoIv.setOnClickListener(UserListAdapter.this);
            rtcIv.setOnClickListener(UserListAdapter.this);
        }
    }
}
