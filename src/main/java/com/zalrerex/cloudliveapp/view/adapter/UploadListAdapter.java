/*
 * A RecyclerView adapter that lists course uploads in rows that swipe open to reveal delete
 * controls. Binding a row tags it with its course id, wires its clicks to an OnItemClickListener
 * by position, draws status, size and progress through refreshUI, and registers a status listener
 * with VODResServiceManager keyed by course id. That listener holds the holder and adapter weakly
 * and redraws the row only while the row's tag still equals the incoming course id, because
 * holders are reused across positions. Deleting takes two taps: tvDelete reveals tvConfirmDelete,
 * and closing the swipe hides it again. removeData does not notify the view, so the caller has to.
 */
package com.zalrerex.cloudliveapp.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.view.CircleProgressView;
import com.zalrerex.cloudlivepublish.model.bean.CourseUploadInfo;
import com.zalrerex.cloudlivepublish.vod.VODResServiceManager;
import com.zalrerex.cloudlivepublish.vod.events.OnCourseUploadStatusChangeListener;
import com.zalrerex.common.utils.FileUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UploadListAdapter extends RecyclerSwipeAdapter<UploadListAdapter.ViewHolder> {

    protected int resource;
    protected LayoutInflater layoutInflater;
    /**
     * Kept as the adapter's own copy, so later changes to the caller's list are not seen until
     * setList is called.
     */
    protected List<CourseUploadInfo> dataList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public UploadListAdapter(Context context, List<CourseUploadInfo> list, OnItemClickListener onItemClickListener) {
        if (list != null && list.size() > 0) {
            dataList.addAll(list);
        }
        this.onItemClickListener = onItemClickListener;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = layoutInflater.inflate(R.layout.item_upload, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CourseUploadInfo uploadInfo = dataList.get(position);
        // The course id tag is what the status listener compares against to tell whether this
        // holder still shows the same upload.
        holder.itemView.setTag(uploadInfo.getCourseId());
        setListener(holder,uploadInfo,position);
        refreshUI(holder, uploadInfo);
        // The swipe item manager from the base class tracks which positions are swiped open, so
        // open state follows position when views are reused.
        mItemManger.bindView(holder.itemView, position);
    }

    private void refreshUI(ViewHolder holder,CourseUploadInfo uploadInfo){
        // A pending upload shows its size if it is known and a placeholder text otherwise;
        // processing shows a progress text, and every other status shows the formatted total size.
        if(uploadInfo.getStatus() == CourseUploadInfo.STATUS_PENDING){
            if(uploadInfo.getTotalSize() > 0){
                holder.tvUploadSize.setText(FileUtils.getFormatFileSize(uploadInfo.getTotalSize()));
            } else {
                holder.tvUploadSize.setText("待处理");
            }
        } else if(uploadInfo.getStatus() == CourseUploadInfo.STATUS_PROCESSING){
            holder.tvUploadSize.setText("处理中...");
        } else {
            holder.tvUploadSize.setText(FileUtils.getFormatFileSize(uploadInfo.getTotalSize()));
        }
        holder.tvTitle.setText(uploadInfo.getTitle());
        // Guarded so a zero total never divides; it shows 0. For example, 30 finished of 120 gives
        // 25.
        if(uploadInfo.getTotalSize() > 0) {
            holder.circleProgressView.setProgress((int) (uploadInfo.getFinishSize() * 100 / uploadInfo.getTotalSize()));
        } else {
            holder.circleProgressView.setProgress(0);
        }
        int state = getCircleProgressViewState(uploadInfo.getStatus());
        holder.circleProgressView.setState(state);
        Context context = holder.itemView.getContext();
        // The button label follows the view state: idle or paused offers upload, waiting or
        // running offers pause, and completed or error offers re-upload; the listener below
        // repeats this mapping for later state changes.
        switch (state) {
            case CircleProgressView.STATE_IDLE:
            case CircleProgressView.STATE_PAUSE:
                holder.tvUpload.setText(context.getResources().getString(R.string.upload));
                break;
            case CircleProgressView.STATE_WAIT:
            case CircleProgressView.STATE_RUNNING:
                holder.tvUpload.setText(context.getResources().getString(R.string.pause));
                break;
            case CircleProgressView.STATE_COMPLETED:
            case CircleProgressView.STATE_ERROR:
                holder.tvUpload.setText(context.getResources().getString(R.string.reupload));
                break;
        }
    }

    private void setListener(final ViewHolder holder, final CourseUploadInfo uploadInfo, final int position) {
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows still processing cannot be deleted, so the confirm button is not revealed
                // for them.
                if(uploadInfo.getStatus() == CourseUploadInfo.STATUS_PROCESSING){
                    return;
                }
                holder.tvConfirmDelete.setVisibility(View.VISIBLE);
            }
        });
        holder.tvConfirmDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The swipe layout is dropped from the shown set and every open row is closed
                // before the delete is reported, so no row stays open while the list changes.
                mItemManger.removeShownLayouts(holder.swipeLayout);
                mItemManger.closeAllItems();
                if (onItemClickListener != null) {
                    // The position is the one captured when this row was last bound.
                    onItemClickListener.onItemDelete(view, position);
                }
            }
        });
        holder.tvUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The text button reports the same callback as tapping the progress view and
                    // passes that progress view along.
                    onItemClickListener.onItemProgressViewClick(holder.circleProgressView, position);
                }
            }
        });
        holder.circleProgressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemProgressViewClick((CircleProgressView) view, position);
                }
            }
        });
        // Keeps the button label in step when the progress view changes state by itself, outside
        // refreshUI.
        holder.circleProgressView.setOnStateChangeListener(new CircleProgressView.OnStateChangeListener() {
            @Override
            public void onStateChange(int oldState, int newState) {
                Context context = holder.circleProgressView.getContext();

                switch (newState) {
                    case CircleProgressView.STATE_IDLE:
                    case CircleProgressView.STATE_PAUSE:
                        holder.tvUpload.setText(context.getResources().getString(R.string.upload));
                        break;
                    case CircleProgressView.STATE_WAIT:
                    case CircleProgressView.STATE_RUNNING:
                        holder.tvUpload.setText(context.getResources().getString(R.string.pause));
                        break;
                    case CircleProgressView.STATE_COMPLETED:
                    case CircleProgressView.STATE_ERROR:
                        holder.tvUpload.setText(context.getResources().getString(R.string.reupload));
                        break;
                }
            }
        });

        // The listener holds the adapter and holder only weakly, so this registration alone does
        // not keep them alive.
        VODResServiceManager.setOnCourseUploadStatusChangeListener(uploadInfo.getCourseId(),new OnStateChangeListener(this,holder));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setList(List<CourseUploadInfo> list) {
        // Clearing first means a null list leaves the adapter empty instead of keeping the old
        // rows.
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void removeData(CourseUploadInfo uploadInfo) {
        // Only the backing list changes; no notify call is made here, so the caller must refresh
        // the view.
        if (dataList != null && dataList.contains(uploadInfo)) {
            dataList.remove(uploadInfo);
        }
    }

    // Maps an upload status code to the state shown by the progress view
    private int getCircleProgressViewState(int status) {
        int state;
        // Processing and waiting both show as waiting; any status not listed, such as pending,
        // shows as idle.
        switch (status) {
            case CourseUploadInfo.STATUS_PROCESSING:
            case CourseUploadInfo.STATUS_WAITING:
                state = CircleProgressView.STATE_WAIT;
                break;
            case CourseUploadInfo.STATUS_PAUSED:
                state = CircleProgressView.STATE_PAUSE;
                break;
            case CourseUploadInfo.STATUS_UPLOADING:
                state = CircleProgressView.STATE_RUNNING;
                break;
            case CourseUploadInfo.STATUS_ERROR:
                state = CircleProgressView.STATE_ERROR;
                break;
            case CourseUploadInfo.STATUS_FINISHED:
                state = CircleProgressView.STATE_COMPLETED;
                break;
            default:
                state = CircleProgressView.STATE_IDLE;
                break;
        }
        return state;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id.
        return R.id.swipe;
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are not stable when rows move.
        return i;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircleProgressView circleProgressView;
        TextView tvUpload;
        TextView tvDelete;
        TextView tvConfirmDelete;
        TextView tvTitle;
        TextView tvUploadSize;
        SwipeLayout swipeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills the fields through the generated binding, which has to happen
            // before swipeLayout is used below.
            ButterKnife.bind(this, itemView);
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onClose(SwipeLayout layout) {
                    // Hiding the confirm button on close means each new swipe starts again at the
                    // first delete step.
                    tvConfirmDelete.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemDelete(View view, int pos);

        void onItemProgressViewClick(CircleProgressView view, int pos);

    }

    private static class OnStateChangeListener implements OnCourseUploadStatusChangeListener {
        private WeakReference<ViewHolder> wrViewHolder;
        private WeakReference<UploadListAdapter> wrAdapter;

        public OnStateChangeListener(UploadListAdapter adapter,ViewHolder holder) {
            this.wrViewHolder = new WeakReference<>(holder);
            this.wrAdapter = new WeakReference<>(adapter);
        }

        @Override
        public void onStatusChanged(CourseUploadInfo uploadInfo) {
            // Either reference may already have been collected, and then the update is ignored.
            ViewHolder holder = wrViewHolder.get();
            UploadListAdapter adapter = wrAdapter.get();
            if(adapter == null || holder == null){
                return;
            }
            // A reused holder may now show a different course, so updates for any other course id
            // are skipped.
            if(!uploadInfo.getCourseId().equals(holder.itemView.getTag())){
                return;
            }

            adapter.refreshUI(holder,uploadInfo);
        }

    }
}
