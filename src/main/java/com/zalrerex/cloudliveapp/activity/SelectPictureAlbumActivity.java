/*
 * Shows the device's picture buckets in a three-column grid and returns the tapped bucket's
 * position to the caller as an activity result. onCreate binds the views and calls initView, which
 * sizes the thumbnails, attaches AlbumAdapter and asks DevicePictureManager for buckets. The
 * buckets come back through onLoadResult. The activity and the adapter share one list instance,
 * bucketList, which onLoadResult refills before telling the adapter. A tap ends the screen with
 * RESULT_OK and the position under SELECTED_INDEX, and the cancel view ends it with
 * RESULT_CANCELED and no data.
 */
package com.zalrerex.cloudliveapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.view.SpaceItemDecoration;
import com.zalrerex.cloudliveapp.view.adapter.BaseChoiceViewAdapter;
import com.zalrerex.cloudlivepublish.model.DevicePictureManager;
import com.zalrerex.cloudlivepublish.model.bean.DevicePictureBucket;
import com.zalrerex.common.utils.DensityUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片相册页面
 */
public class SelectPictureAlbumActivity extends StatusBarActivity implements DevicePictureManager.LoadResultCallback, BaseChoiceViewAdapter.OnItemClickListener {

    /**
     * Key of the int extra in the RESULT_OK intent, holding the tapped bucket's position in
     * bucketList.
     */
    public static final String SELECTED_INDEX = "select_album_index";

    private AlbumAdapter adapter;
    /**
     * This same list object is passed to the adapter and refilled in place by onLoadResult, so its
     * order defines what a returned index means.
     */
    private List<DevicePictureBucket> bucketList = new ArrayList<>();

    /**
     * One value drives the grid's span count, the spacing decoration and the thumbnail width
     * formula, so changing it here keeps all three consistent.
     */
    private int itemColumn = 3;
    @BindView(R.id.rv_album)
    RecyclerView rvAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_picture_album);
        ButterKnife.bind(this);

        initView();
    }


    private void initView() {
        int horizontalSpace = getResources().getDimensionPixelOffset(R.dimen.doc_item_horizontal_space);
        int verticalSpace = getResources().getDimensionPixelOffset(R.dimen.doc_item_vertical_space);

        int screenWidth = DensityUtils.getScreenWidth(this);
        int startWindowMarginLeft = getResources().getDimensionPixelOffset(R.dimen.window_margin_left);
        // Screen width, minus the gaps between columns and the left and right window margins,
        // divided by the column count, using integer division. For example, width 1080, gap 20 and
        // margin 30 give (1080 - 40 - 60) / 3 = 326.
        int imgWidth = (screenWidth - ((itemColumn - 1) * horizontalSpace) - (startWindowMarginLeft * 2)) / itemColumn;

        adapter = new AlbumAdapter(this, bucketList);
        adapter.setImageWidth(imgWidth);
        // The height is 3/4 of the width, truncated, so a width of 326 gives 244.
        adapter.setImageHeight((int) (imgWidth * 0.75f));
        adapter.setOnItemClickListener(this);

        rvAlbum.setLayoutManager(new GridLayoutManager(this, itemColumn));
        rvAlbum.setAdapter(adapter);
        rvAlbum.addItemDecoration(new SpaceItemDecoration(horizontalSpace, verticalSpace, itemColumn));

        // This activity is passed as both the context and the LoadResultCallback. The grid shows
        // the empty list until onLoadResult fills it.
        DevicePictureManager.getPictureBuckets(this, this);
    }

    @Override
    public void onLoadResult(List<DevicePictureBucket> buckets) {
        // Clearing first makes each result replace the previous one. A null or empty result leaves
        // an empty grid.
        bucketList.clear();
        if (buckets != null && !buckets.isEmpty()) {
            bucketList.addAll(buckets);
        }

        adapter.setDataList(bucketList);
    }

    @OnClick({R.id.tv_cancel})
    void onClick(View v) {
        cancel();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The index refers to bucketList as last loaded, so the caller must look it up in the same
     * bucket ordering.
     */
    private void setSelectAblumIndex(int selectIndex) {
        Intent intent = new Intent();
        intent.putExtra(SelectPictureAlbumActivity.SELECTED_INDEX, selectIndex);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemClick(BaseChoiceViewAdapter adapter, View view, int position) {
        setSelectAblumIndex(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    static class AlbumAdapter extends BaseChoiceViewAdapter<DevicePictureBucket> {
        /**
         * -1 means the size was not set, so onCreateViewHolder keeps the thumbnail's layout size
         * in that dimension.
         */
        private int imgWidth = -1;
        private int imgHeight = -1;

        public AlbumAdapter(Context context, List<DevicePictureBucket> dataList) {
            super(context, R.layout.item_pic_album, dataList, false);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View itemView = layoutInflater.inflate(layoutId, null);
            ViewHolder holder = new ViewHolder(itemView, this);

            ImageView iv = holder.getView(R.id.iv_thumbnail);
            ViewGroup.LayoutParams lp = iv.getLayoutParams();
            // If the thumbnail has no layout params, it gets MATCH_PARENT by WRAP_CONTENT params
            // so the computed width and height can still be applied.
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // Sizes are applied only when a holder is created, so the setters must run before the
            // adapter is attached, as initView does.
            if (imgWidth != -1) {
                lp.width = imgWidth;
            }
            if (imgHeight != -1) {
                lp.height = imgHeight;
            }

            iv.setLayoutParams(lp);

            return holder;
        }

        public void setImageWidth(int imgWidth) {
            this.imgWidth = imgWidth;
        }

        public void setImageHeight(int imgHeight) {
            this.imgHeight = imgHeight;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            DevicePictureBucket bucket = dataList.get(position);

            ImageView iv = holder.getView(R.id.iv_thumbnail);
            TextView tv = holder.getView(R.id.tv_name);

            // The label is the bucket name followed by its picture count in full-width
            // parentheses, for example "Camera（12）".
            tv.setText(String.format("%s（%d）", bucket.bucketName, bucket.picList.size()));
            // The first picture in the bucket serves as the cover. An empty bucket starts no Glide
            // load.
            if (!bucket.picList.isEmpty()) {
                Glide.with(context)
                        .load(bucket.picList.get(0))
                        .into(iv);
            }
        }
    }

}
