/*
 * A RecyclerView adapter of video tiles, one per user and keyed by xid. Adding a tile for a xid
 * already present replaces it in place. Each bind moves the user's video view into the tile's
 * container, and updateItemOfPart sends one of VIDEO, AUDIO or PAINT as a payload so that only the
 * matching icon is refreshed.
 */
package com.zalrerex.cloudliveapp.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.entity.VideoStatusData;
import com.zalrerex.cloudlivepublish.rtc.entity.RtcUserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The video column of the RTC screen: one 4:3 tile per user on the mic with their video, name
 * and mic, camera and pen icons. A user has one tile at most: adding a tile for a user already
 * shown replaces theirs, so a waiting tile turns into the video. Item ids are the users' xids.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
    /**
     * Parts that updateItemOfPart refreshes on their own.
     */
    public static final int VIDEO = 0x00010000;
    /**
     * These are plain int payloads; bindPart compares against them, and any other value changes
     * nothing.
     */
    public static final int AUDIO = 0x00010001;
    public static final int PAINT = 0x00010002;

    private final LayoutInflater inflater;
    private final List<VideoStatusData> list;

    public VideoAdapter(Context context, List<VideoStatusData> list) {
        inflater = LayoutInflater.from(context);
        // A list passed in is kept as given, not copied, and the adapter changes it in place.
        this.list = list == null ? new ArrayList<VideoStatusData>() : list;
    }

    public void addItem(VideoStatusData data) {
        addItem(list.size(), data);
    }

    /**
     * Inserts the tile at index (at the end if past it), or replaces the user's tile where it is.
     */
    public void addItem(int index, VideoStatusData data) {
        // Matching goes by xid, so a new object for the same user replaces the old one.
        int position = indexOf(data);
        if (position >= 0) {
            list.set(position, data);
            notifyItemChanged(position);
            return;
        }
        // An index past the end appends; e.g. index 9 with 3 tiles inserts at 3.
        index = Math.min(index, list.size());
        list.add(index, data);
        notifyItemInserted(index);
    }

    /**
     * Removes the user's tile; nothing for null or a user without one.
     */
    public void removeItem(VideoStatusData data) {
        int position = indexOf(data);
        if (position < 0) return;
        list.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Removes every tile but keep's.
     */
    public void close(VideoStatusData keep) {
        // A null keep, or one without a tile, clears every tile. The kept object is the one
        // already in the list, not the argument.
        int position = indexOf(keep);
        VideoStatusData kept = position < 0 ? null : list.get(position);
        list.clear();
        if (kept != null) list.add(kept);
        notifyDataSetChanged();
    }

    public void updateItemOfPart(int part, VideoStatusData data) {
        int position = indexOf(data);
        // The part goes as a payload, which sends the bind to the partial overload below.
        if (position >= 0) notifyItemChanged(position, part);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getXid();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_rtc_video, parent, false);
        // The tile's width is the parent's fixed layout width if it has one, otherwise its current
        // width. A tile 320 wide gets a height of 240.
        int width = parent.getLayoutParams() != null && parent.getLayoutParams().width > 0 ? parent.getLayoutParams().width : parent.getWidth();
        // Before the parent is measured, its width is 0 and the layout's own height stays.
        if (width > 0) view.getLayoutParams().height = width * 3 / 4;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VideoStatusData data = list.get(position);
        // The previous user's video is taken out first, because a recycled holder still holds it.
        holder.container.removeAllViews();
        View video = data.getVideoView();
        if (video != null) {
            // A view can have only one parent, so the video is detached from its previous
            // container before being added here.
            if (video.getParent() instanceof ViewGroup) ((ViewGroup) video.getParent()).removeView(video);
            holder.container.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // An offline status of 1 shows the loading text over the tile.
        holder.loading.setVisibility(data.getVideoOfflineStatus() == 1 ? View.VISIBLE : View.GONE);
        RtcUserEntity user = data.getRtcUserEntity();
        holder.name.setText(user.getNickname());
        bindPart(holder, user, VIDEO);
        bindPart(holder, user, AUDIO);
        bindPart(holder, user, PAINT);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // With no payload the whole tile is bound again.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        for (Object part : payloads) {
            // Each payload is one of the part constants, so it is unboxed as an Integer.
            bindPart(holder, list.get(position).getRtcUserEntity(), (Integer) part);
        }
    }

    private void bindPart(ViewHolder holder, RtcUserEntity user, int part) {
        if (part == VIDEO) {
            holder.camera.setImageResource(user.isVideoOpen() ? R.mipmap.pop_user_list_video_open : R.mipmap.pop_user_list_video_close);
        } else if (part == AUDIO) {
            holder.audio.setImageResource(user.isAudioOpen() ? R.mipmap.pop_user_list_audio_open : R.mipmap.pop_user_list_audio_close);
        } else if (part == PAINT) {
            // The pen icon is shown only when the draw power is 1.
            holder.draw.setVisibility(user.getDrawPower() == 1 ? View.VISIBLE : View.GONE);
        }
    }

    private int indexOf(VideoStatusData data) {
        if (data == null) return -1;
        for (int i = 0; i < list.size(); i++) {
            // Tiles are the same when their xids are equal; the first match wins.
            if (list.get(i).getXid() == data.getXid()) return i;
        }
        return -1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final FrameLayout container;
        final TextView loading;
        final TextView name;
        final ImageView audio;
        final ImageView camera;
        final ImageView draw;

        ViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.video_tile_container_fl);
            loading = view.findViewById(R.id.video_tile_loading_tv);
            name = view.findViewById(R.id.video_tile_name_tv);
            audio = view.findViewById(R.id.video_tile_audio_iv);
            camera = view.findViewById(R.id.video_tile_camera_iv);
            draw = view.findViewById(R.id.video_tile_draw_iv);
        }
    }
}
