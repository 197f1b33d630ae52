/*
 * Lets the user pick either one document or several device pictures and hand them on for loading,
 * switching between two grids that share one load button. onCreateView binds the views, builds
 * both adapters and registers with EventBus. onResume then asks the presenter, once per view, for
 * the document list and the picture buckets, and their callbacks fill the adapters. Item clicks
 * keep the selection in selectDocIndex and selectPicIndexList, and changeStatus rebuilds the
 * button state from them and isDocSelect. A document load posts LoadDocmentEvent and the detail
 * callback posts GetDocumentEvent; pictures go out as a GetPictureListEvent of paths.
 */
package com.zalrerex.cloudliveapp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zalrerex.cloudliveapp.GlideApp;
import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.activity.SelectPictureAlbumActivity;
import com.zalrerex.cloudliveapp.activity.UploadLocalDocActivity;
import com.zalrerex.cloudliveapp.event.GetDocumentEvent;
import com.zalrerex.cloudliveapp.event.GetPictureListEvent;
import com.zalrerex.cloudliveapp.event.LoadDocmentEvent;
import com.zalrerex.cloudliveapp.event.NotifyLoadDocumentEvent;
import com.zalrerex.cloudliveapp.view.SpaceItemDecoration;
import com.zalrerex.cloudliveapp.view.adapter.BaseChoiceViewAdapter;
import com.zalrerex.cloudlivepublish.interfaces.IDocument;
import com.zalrerex.cloudlivepublish.model.bean.DevicePictureBucket;
import com.zalrerex.cloudlivepublish.model.bean.DocDataBean;
import com.zalrerex.cloudlivepublish.model.bean.DocDetailBean;
import com.zalrerex.cloudlivepublish.presenter.DocumentPresenterImpl;
import com.zalrerex.common.utils.DensityUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DocFragment extends Fragment implements IDocument.LoadDocumentDetailCallback,
        IDocument.GetDocumentListCallback, IDocument.GetDevicePictureBucketsCallback, BaseChoiceViewAdapter.OnItemClickListener {

    /**
     * 每行的列数
     */
    private final static int docColumn = 3;
    /**
     * Columns in the picture grid; together with docColumn it drives both the grid layout managers
     * and the cell-width arithmetic in initView.
     */
    private final static int picColumn = 4;

    Button btnDocSelect;
    Button btnPicSelect;
    Button btnLoad;
    RecyclerView rvDoc;
    RecyclerView rvPic;
    TextView tvPicAlbum;
    /**
     * True shows documents, false shows pictures. It starts false so that setDocSelect(true) in
     * initView gets past the equal-value guard and actually runs changeStatus.
     */
    private boolean isDocSelect = false;
    //图片列表
    private List<String> picList = new ArrayList<>();

    //当前选择的文档下标
    private int selectDocIndex = -1;
    //当前选择图片
    private List<Integer> selectPicIndexList = new ArrayList<>();

    /**
     * Created in init and destroyed in onDestroyView; every list fetch and document load goes
     * through it, with this fragment passed as the callback.
     */
    private IDocument.DocumentPresenter presenter;
    //文档数据列表
    private List<DocDataBean> docDataList;
    //图片文件夹数据列表
    private List<DevicePictureBucket> picBucketList;

    /**
     * Request code for the upload activity opened from the first document cell; onActivityResult
     * uses it to tell that result from the album picker's.
     */
    private static int UPLOAD_DOC_CODE = 2;
    private int ALBUM_REQUEST_CODE = 1;
    private DocSingleChoicAdapter docAdapter;
    private PictureMultiChoiceAdapter picAdapter;
    /**
     * Makes initData fetch only once per view; onDestroyView clears it so the next view fetches
     * again.
     */
    private boolean isInitData = false;
    private int selectImageIndex = 1;

    /**
     * The arguments bundle is empty; the fragment needs no parameters.
     */
    public static DocFragment newInstance() {
        Bundle args = new Bundle();
        DocFragment fragment = new DocFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_doc, null);
        // Must run before init, because initView uses rvDoc, rvPic, the buttons and tvPicAlbum,
        // which binding assigns and wires to onClick.
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Matches the register call in init, so each new view registers exactly once.
        EventBus.getDefault().unregister(this);
        presenter.destroy();
        // A new view gets its lists read again and its initial mode set.
        isInitData = false;
        isDocSelect = false;
    }

    private void init() {
        initView();
        presenter = new DocumentPresenterImpl(getActivity());

        EventBus.getDefault().register(this);
    }

    /**
     * 填充数据
     */
    private void initData() {
        // Runs once per view, even though onResume calls it every time.
        if (!isInitData) {
            // Both requests answer through this fragment's onGetDocuments and
            // onGetDevicePictureBuckets.
            presenter.getDocumentList(this);
            presenter.getPictureBucketList(this);
            isInitData = true;
        }
    }

    private void initView() {
        int docHorizontalSpace = getActivity().getResources().getDimensionPixelOffset(
                R.dimen.doc_item_horizontal_space);
        int docVerticalSpace = getActivity().getResources().getDimensionPixelOffset(
                R.dimen.doc_item_vertical_space);

        int picHorizontalSpace = getActivity().getResources().getDimensionPixelOffset(
                R.dimen.pic_item_horizontal_space);
        int picVerticalSpace = getActivity().getResources().getDimensionPixelOffset(
                R.dimen.pic_item_vertical_space);

        //设置列表宽度
        int screenWidth = DensityUtils.getScreenWidth(getActivity());
        // Doubled to cover both the left and right margins of a list.
        int listMargin = getActivity().getResources().getDimensionPixelOffset(R.dimen.doc_list_margin) * 2;
        // The width left after gaps and margins, split evenly by integer division. For example, a
        // 1080 px screen with 20 px gaps and a 20 px margin gives (1080 - 40 - 40) / 3 = 333 for
        // documents, and a 0.75 height of 249. With 10 px picture gaps it gives (1080 - 30 - 40) /
        // 4 = 252.
        int docImageWidth = (screenWidth - docHorizontalSpace * (docColumn - 1) - listMargin) / docColumn;
        int picImageWidth = (screenWidth - picHorizontalSpace * (picColumn - 1) - listMargin) / picColumn;

        //初始化文档列表
        docAdapter = new DocSingleChoicAdapter(getActivity(), R.layout.item_office_doc, null);
        docAdapter.setImageWidth(docImageWidth);
        docAdapter.setImageHeight((int) (docImageWidth * 0.75f));
        docAdapter.setOnItemClickListener(this);
        rvDoc.setLayoutManager(new GridLayoutManager(getActivity(), docColumn));
        rvDoc.setAdapter(docAdapter);
        rvDoc.addItemDecoration(new SpaceItemDecoration(docHorizontalSpace, docVerticalSpace, docColumn));

        //初始化图片列表
        picAdapter = new PictureMultiChoiceAdapter(getActivity(), R.layout.item_picture, null);
        picAdapter.setImageWidth(picImageWidth);
        picAdapter.setImageHeight((int) (picImageWidth * 0.75f));
        picAdapter.setOnItemClickListener(this);
        rvPic.setLayoutManager(new GridLayoutManager(getActivity(), picColumn));
        rvPic.setAdapter(picAdapter);
        rvPic.addItemDecoration(new SpaceItemDecoration(picHorizontalSpace, picVerticalSpace, picColumn));

        // Documents are the initial mode; this also sets the button states and list visibility for
        // the first time.
        setDocSelect(true);
    }

    /**
     * 设置文档或图片选择
     */
    private void setDocSelect(boolean isSelect) {
        // Re-selecting the current mode changes nothing and leaves the button state as it is.
        if (this.isDocSelect == isSelect) return;

        this.isDocSelect = isSelect;
        changeStatus();
    }

    /**
     * Handles clicks on the two mode buttons, the load button and the album label, as wired by the
     * view binding.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_doc_select:
                setDocSelect(true);
                break;
            case R.id.btn_pic_select:
                setDocSelect(false);
                break;
            case R.id.btn_load:
                if (isDocSelect) {
                    // The button is disabled before the work starts. onLoadDocumentDetailFail
                    // turns it back on, and so does a later selection.
                    btnLoad.setEnabled(false);
                    // Index 0 is the upload cell, which onItemClick never stores, so a stored
                    // index is at least 1.
                    if (selectDocIndex >= 0) {
                        EventBus.getDefault().post(new LoadDocmentEvent(getString(R.string.loading)));
                        presenter.loadDocument(docDataList.get(selectDocIndex), this);
                    }
                } else {
                    btnLoad.setEnabled(false);
                    if (selectPicIndexList.isEmpty()) return;

                    List<String> selectList = new ArrayList<>();
                    int size = selectPicIndexList.size();
                    int index = 0;
                    // Keeps the order of selectPicIndexList, which is also the order the picture
                    // badges number by, and skips any index outside the current picList.
                    for (int i = 0; i < size; i++) {
                        index = selectPicIndexList.get(i);
                        if (index >= 0 && index < picList.size()) {
                            selectList.add(picList.get(index));
                        }
                    }

                    loadSelectPictures(selectList);
                }
                break;
            case R.id.tv_select_album:
                startActivityForResult(new Intent(getActivity(), SelectPictureAlbumActivity.class),
                        ALBUM_REQUEST_CODE);
                break;
        }
    }

    /**
     * 载入所选的图片
     */
    public void loadSelectPictures(List<String> imageList) {
        // A null or empty list posts nothing, but the selection is still cleared below.
        if (imageList != null && !imageList.isEmpty()) {
            EventBus.getDefault().post(new GetPictureListEvent(imageList));
        }

        // Clears both the adapter's selection and the fragment's copy so they agree; changeStatus
        // then disables the load button and restores its plain label.
        picAdapter.clearSelectedIndexs();
        selectPicIndexList.clear();
        changeStatus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result from the upload activity still refreshes the document list; a non-OK
        // result from the album picker is ignored.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == UPLOAD_DOC_CODE) {
                presenter.getDocumentList(this);
            }
            return;
        }

        if (requestCode == ALBUM_REQUEST_CODE) {
            //清除图片选择数据
            selectPicIndexList.clear();
            picAdapter.clearSelectedIndexs();
            changeStatus();

            // -1 is the default when the extra is missing; setShowAlbumIndex ignores it and leaves
            // the grid unchanged.
            setShowAlbumIndex(data.getIntExtra("select_album_index", -1));
        }
    }

    /**
     * 文档加载通知回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotifyLoadDocumentEvent event) {
        // The flag makes the next onGetDocuments load the first real document without a click.
        presenter.getDocumentList(this);
        importDocAuto = true;
    }

    /**
     * 是否在获取文档列表后自动载入文档
     */
    private boolean importDocAuto = false;

    /**
     * 设置相册显示的图片
     */
    private void setShowAlbumIndex(int index) {
        // A non-negative index is a position in picBucketList. The grid then shows only that
        // bucket's pictures instead of all of them.
        if (index < 0) {
            return;
        }

        picList.clear();
        DevicePictureBucket bucket = picBucketList.get(index);
        tvPicAlbum.setText(bucket.bucketName);
        picList.addAll(bucket.picList);
        picAdapter.setDataList(picList);
    }

    /**
     * 改变列表显示状态
     */
    private void changeStatus() {
        // The two mode buttons always show opposite selected states.
        btnDocSelect.setSelected(isDocSelect);
        btnPicSelect.setSelected(!isDocSelect);
        btnLoad.setText("载入");

        if (isDocSelect) {
            rvDoc.setVisibility(View.VISIBLE);
            rvPic.setVisibility(View.GONE);

            //设置文档选择状态
            btnLoad.setEnabled(!(selectDocIndex < 0));
            tvPicAlbum.setVisibility(View.GONE);

        } else {
            rvDoc.setVisibility(View.GONE);
            rvPic.setVisibility(View.VISIBLE);

            tvPicAlbum.setVisibility(View.VISIBLE);

            // With three pictures chosen, the button is enabled and reads 载入（3）; with none, it
            // shows the plain label and is disabled.
            if (!selectPicIndexList.isEmpty()) {
                btnLoad.setEnabled(true);
                btnLoad.setText(String.format("载入（%d）", selectPicIndexList.size()));
            } else {
                btnLoad.setEnabled(false);
            }
        }

    }

    @Override
    public void onGetDocuments(List<DocDataBean> dataList) {
        // The same list object is kept and cleared across refreshes rather than replaced.
        if (docDataList == null) {
            docDataList = new ArrayList<>();
        } else {
            docDataList.clear();
        }

        // Position 0 holds an empty DocDataBean, which the adapter draws with the upload layout.
        // Real documents start at position 1.
        docDataList.add(0, new DocDataBean());
        // A null result leaves only the upload cell.
        if (dataList != null) {
            docDataList.addAll(dataList);
        }

        docAdapter.setDataList(docDataList);

        //如果需要自动载入则加载列表中的第一个文档
        if (importDocAuto) {
            importDocAuto = false;
            // Index 1 is the first real document, because index 0 is always the placeholder. A
            // list that failed or came back empty ends the load without a result.
            if (docDataList.size() < 2) {
                EventBus.getDefault().post(new GetDocumentEvent(null));
                return;
            }
            EventBus.getDefault().post(new LoadDocmentEvent(getString(R.string.loading)));
            presenter.loadDocument(docDataList.get(1), DocFragment.this);
        }
    }

    @Override
    public void onGetDevicePictureBuckets(List<DevicePictureBucket> pictureBucketList) {
        // A null result keeps picBucketList non-null and empty, and leaves picList and the grid as
        // they were.
        if (pictureBucketList == null) {
            if (picBucketList == null) {
                picBucketList = new ArrayList<>();
            } else {
                picBucketList.clear();
            }
            return;
        }

        // Takes the given list as it is. picList is rebuilt as every bucket's pictures in bucket
        // order: buckets of 3 and 5 pictures give 8 cells, and the second bucket starts at
        // position 3.
        picBucketList = pictureBucketList;
        picList.clear();

        int size = picBucketList.size();
        for (int i = 0; i < size; i++) {
            picList.addAll(picBucketList.get(i).picList);
        }

        picAdapter.setDataList(picList);
    }

    @Override
    public void onLoadDocumentDetailSuccess(DocDetailBean docDetailBean) {
        // A null detail posts nothing. The selection is cleared either way, and the load button
        // stays as onClick left it.
        if (docDetailBean != null) {
            EventBus.getDefault().post(new GetDocumentEvent(docDetailBean));
        }
        selectDocIndex = -1;
        docAdapter.clearSelectedIndexs();
    }

    @Override
    public void onLoadDocumentDetailFail(int code, String msg) {
        // selectDocIndex is kept, so re-enabling the button lets the same document be tried again.
        // The null event reports the failure to subscribers.
        btnLoad.setEnabled(true);
        EventBus.getDefault().post(new GetDocumentEvent(null));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume and uses the same simple class name as the page key.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; the isInitData guard limits the fetch to the first resume of each
        // view.
        initData();

        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onItemClick(BaseChoiceViewAdapter adapter, View view, int position) {

        // Reference comparison tells the two grids apart, since both share this listener.
        if (adapter == docAdapter) {
            // The upload cell opens the upload activity and does not change the document
            // selection.
            if (position == 0) {
                startActivityForResult(new Intent(getActivity(), UploadLocalDocActivity.class),
                        UPLOAD_DOC_CODE);
            } else {
                List<Integer> selectList = adapter.getSelectedIndexs();
                // Only the first selected index is used; an empty selection means the tap
                // unchecked the document.
                selectDocIndex = selectList.isEmpty() ? -1 : selectList.get(0);
                btnLoad.setEnabled(!(selectDocIndex < 0));
            }
        } else if (adapter == picAdapter) {
            // Copies the adapter's full selection in its order, so the badge numbers and the count
            // on the button agree.
            List<Integer> selectList = adapter.getSelectedIndexs();
            selectPicIndexList.clear();
            if (!selectList.isEmpty()) {
                selectPicIndexList.addAll(selectList);

                btnLoad.setEnabled(true);
                btnLoad.setText(String.format("载入（%d）", selectPicIndexList.size()));
            } else {
                btnLoad.setText("载入");
                btnLoad.setEnabled(false);
            }
        }
    }


    /**
     * Draws the document grid. Position 0 always gets the upload layout without data, and every
     * other position gets a cell with a thumbnail, name and checkbox.
     */
    static class DocSingleChoicAdapter extends BaseChoiceViewAdapter<DocDataBean> {

        /**
         * Item类型
         */
        private enum ITEM_TYPE {
            /**
             * The ordinals serve as view-type ints: 0 for the upload cell, 1 for document cells.
             */
            ITEM_TYPE_SCAN,
            ITEM_TYPE_NORMAL
        }

        /**
         * -1 means unset, and the layout's own size is then kept.
         */
        private int imgWidth = -1;
        private int imgHeight = -1;

        public DocSingleChoicAdapter(Context context, int layoutId, List<DocDataBean> dataList) {
            super(context, layoutId, dataList, false);

            setHasStableIds(true);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return ITEM_TYPE.ITEM_TYPE_SCAN.ordinal();
            }
            return ITEM_TYPE.ITEM_TYPE_NORMAL.ordinal();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewHolder holder;
            if (viewType == ITEM_TYPE.ITEM_TYPE_SCAN.ordinal()) {
                // The upload cell gets neither the sizing below nor any binding.
                itemView = inflater.inflate(R.layout.item_scan_doc, null);
                holder = new ViewHolder(itemView, this);
            } else {
                itemView = inflater.inflate(layoutId, null);
                holder = new ViewHolder(itemView, this);
                ImageView ivOffice = holder.getView(R.id.iv_office);
                // The size is applied once, when the holder is created, and not on each bind.
                ViewGroup.LayoutParams lp = ivOffice.getLayoutParams();
                if (lp == null) lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                if (imgWidth != -1) {
                    lp.width = imgWidth;
                }
                if (imgHeight != -1) {
                    lp.height = imgHeight;
                }
                ivOffice.setLayoutParams(lp);
            }

            return holder;
        }

        public void setImageWidth(int width) {
            this.imgWidth = width;
        }

        public void setImageHeight(int height) {
            this.imgHeight = height;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Position 0 has no fields to fill, so only document cells are bound.
            if (getItemViewType(position) == ITEM_TYPE.ITEM_TYPE_NORMAL.ordinal()) {
                DocDataBean data = dataList.get(position);
                ImageView ivOffice = holder.getView(R.id.iv_office);
                CheckBox cbOffice = holder.getView(R.id.cb_office);
                TextView tvName = holder.getView(R.id.tv_name);

                tvName.setText(data.name);
                // Set on every bind so a recycled cell doesn't keep another position's check
                // state.
                cbOffice.setChecked(selectedIndexs.contains(position));
                //判断holder是否已经加载过
                if (data.thumbnail != null && !data.thumbnail.equals(holder.getConvertView().getTag())) {
                    //添加加载标记
                    holder.getConvertView().setTag(data.thumbnail);

                    // The tag holds the last thumbnail loaded into this cell, so binding the same
                    // URL again doesn't restart the load and crossfade. A different URL replaces
                    // the tag and shows pic_no_file until the image arrives.
                    GlideApp.with(context)
                            .load(data.thumbnail)
                            .fitCenter()
                            .placeholder(R.mipmap.pic_no_file)
                            .transition(new DrawableTransitionOptions().crossFade(500))
                            .into(ivOffice);
                } else if (data.thumbnail == null) {
                    // Without a thumbnail the cell shows the placeholder, not the one it showed
                    // before.
                    holder.getConvertView().setTag(null);
                    ivOffice.setImageResource(R.mipmap.pic_no_file);
                }
            }
        }

    }

    /**
     * Draws the picture grid with one layout for every position. It sizes each image on bind and
     * shows a badge with the cell's order in the selection.
     */
    static class PictureMultiChoiceAdapter extends BaseChoiceViewAdapter<String> {
        /**
         * Unlike the document adapter, these start at 0, and 0 passes the -1 checks in
         * onBindViewHolder. The setters must therefore run before cells bind, as initView does.
         */
        private int imgWidth;
        private int imgHeight;

        public PictureMultiChoiceAdapter(Context context, int layoutId, List<String> dataList) {
            super(context, layoutId, dataList, true);
            setHasStableIds(true);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String path = dataList.get(position);
            ImageView ivDoc = holder.getView(R.id.iv_doc_image);
            TextView tvIndex = holder.getView(R.id.tv_selected_index);

            //图片大小
            ViewGroup.LayoutParams lp = ivDoc.getLayoutParams();
            if (lp == null) {
                lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            if (imgWidth != -1) {
                lp.width = imgWidth;
            }
            if (imgHeight != -1) {
                lp.height = imgHeight;
            }
            ivDoc.setLayoutParams(lp);

            // Gives a 1-based position in the selection order. With selectedIndexs [7, 2, 5],
            // position 2 gets badge 2, and position 4 gets 0, which clears the badge.
            int index = selectedIndexs.indexOf(position) + 1;
            if (index > 0) {
                tvIndex.setText(index + "");
                tvIndex.setSelected(true);
            } else {
                tvIndex.setText("");
                tvIndex.setSelected(false);
            }

            //判断holder是否已经加载过
            if (!path.equals(holder.getConvertView().getTag())) {
                //添加加载标记
                holder.getConvertView().setTag(path);

                // The path tag skips reloading when a cell is bound again to the same picture.
                GlideApp.with(context)
                        .load(path)
                        .fitCenter()
                        .placeholder(R.mipmap.pic_no_file)
                        .transition(new DrawableTransitionOptions().crossFade(500))
                        .into(ivDoc);
            }
        }

        public void setImageWidth(int width) {
            this.imgWidth = width;
        }

        public void setImageHeight(int height) {
            this.imgHeight = height;
        }
    }
}
