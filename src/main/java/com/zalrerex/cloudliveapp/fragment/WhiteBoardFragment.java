/*
 * Hosts the whiteboard screen: it hands the board view to a WhiteBoardPresenterImpl and forwards
 * drawing and paging calls to it, and uses a FileTransferPresenterImpl to load a document or
 * upload images, receiving progress, success and failure through its own callback methods. On
 * success the callbacks turn the results into PageBean lists and add them to the board presenter.
 * updateData then copies the presenter's pages into mPageInfoList, the list behind the thumbnail
 * strip, and after a delay reveals the board, page label and arrows. A single popup shows load and
 * upload status text, and mHandler carries the delayed UI steps, which onDestroyView cancels.
 */
package com.zalrerex.cloudliveapp.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zalrerex.cloudliveapp.GlideApp;
import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.event.NotifyShowTabEvent;
import com.zalrerex.cloudliveapp.event.SelectDocmentEvent;
import com.zalrerex.cloudliveapp.interfaces.IWhiteboardOperater;
import com.zalrerex.cloudliveapp.view.CustomPopupWindow;
import com.zalrerex.cloudliveapp.view.HorizontalScrollListView;
import com.zalrerex.cloudliveapp.view.TipsPopupWindow;
import com.zalrerex.cloudliveapp.view.adapter.AdvBaseAdapter;
import com.zalrerex.cloudlivepublish.configs.VODConfig;
import com.zalrerex.cloudlivepublish.interfaces.IFileTransfer;
import com.zalrerex.cloudlivepublish.interfaces.IWhiteBoard;
import com.zalrerex.cloudlivepublish.model.bean.DocDetailBean;
import com.zalrerex.cloudlivepublish.model.bean.PicturesBean;
import com.zalrerex.cloudlivepublish.model.bean.UploadDocDataBean;
import com.zalrerex.cloudlivepublish.presenter.FileTransferPresenterImpl;
import com.zalrerex.cloudlivepublish.whiteboard.WhiteBoardPresenterImpl;
import com.zalrerex.common.utils.DensityUtils;
import com.zalrerex.whiteboard.listener.OnRedoableEditListener;
import com.zalrerex.whiteboard.listener.OnUndoableEditListener;
import com.zalrerex.whiteboard.model.PageBean;
import com.zalrerex.whiteboard.view.CloudWhiteBoardView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements both transfer callbacks, so passing this to mFileTransfer routes load and upload
 * results back here, and IWhiteboardOperater, whose drawing and paging methods delegate to
 * mWhiteBoardPresenter.
 */
public class WhiteBoardFragment extends BaseFragment implements IFileTransfer.LoadDocDataCallback, IFileTransfer.UpdateImageCallback, IWhiteboardOperater {
    /**
     * Creates the fragment with an empty argument Bundle; no state is passed in.
     */
    public static WhiteBoardFragment newInstance() {
        Bundle args = new Bundle();
        WhiteBoardFragment fragment = new WhiteBoardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These view fields are null until ButterKnife.bind in onCreateView assigns them.
     */
    @BindView(R.id.layout_white_board)
    RelativeLayout whiteBoardLayout;
    @BindView(R.id.lv_thumbImage_list)
    HorizontalScrollListView lvThumbImage;
    @BindView(R.id.tv_page_label)
    TextView tvPageLabel;
    @BindView(R.id.ll_thumbList_layout)
    LinearLayout llThumbListLayout;
    @BindView(R.id.rl_load_tip)
    RelativeLayout rlLoadTip;
    @BindView(R.id.iv_pre_page)
    ImageView ivPrePage;
    @BindView(R.id.iv_next_page)
    ImageView ivNextPage;
    @BindView(R.id.ll_noDoc_layout)
    LinearLayout llNoDocLayout;
    @BindView(R.id.white_board)
    CloudWhiteBoardView whiteBoardView;

    /**
     * Both presenters are created in init() on every onCreateView, so a recreated view gets fresh
     * presenters.
     */
    private IWhiteBoard.WhiteBoardPresenter mWhiteBoardPresenter;
    private IFileTransfer.Presenter mFileTransfer;

    private AdvBaseAdapter mThumbAdapter;
    /**
     * The thumbnail adapter is given this instance and setViewData reads this field directly, so
     * updateData refills it in place rather than replacing it.
     */
    private ArrayList<PageBean> mPageInfoList = new ArrayList<>();
    /**
     * Created lazily by showLoadDocTips and reused for every load and upload message.
     */
    TipsPopupWindow loadDocTipsPopupWindow;

    /**
     * Pattern #00 pads to at least two digits: 3 becomes 03, 12 stays 12, 120 stays 120.
     */
    private DecimalFormat df;
    /**
     * Captured in updateData before its delay, so the guide popup depends on the page that was
     * current when the data arrived, not when the delay ends.
     */
    private boolean mIsNeedToGuide = false;

    /**
     * Runs the delayed steps of showLoadFailTip and updateData; onDestroyView removes everything
     * still queued.
     */
    android.os.Handler mHandler = new android.os.Handler();


    /**
     * Order matters: init creates the presenters that intiView hands the board view to, and
     * initEvent needs the bound lvThumbImage to attach the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View mView = View.inflate(getActivity(), R.layout.fragment_white_board, null);
        ButterKnife.bind(this, mView);
        init();
        intiView();
        initEvent();
        return mView;
    }

    private void init() {
        mWhiteBoardPresenter = new WhiteBoardPresenterImpl();
        mFileTransfer = new FileTransferPresenterImpl();
        df = new DecimalFormat("#00");
    }

    private void intiView() {
        mWhiteBoardPresenter.setWhiteboardView(whiteBoardView);
    }

    private void initEvent() {
        mThumbAdapter = getThumbAdapter();
        lvThumbImage.setAdapter(mThumbAdapter);

        // Picking a thumbnail jumps to that page and closes the strip; picking the current page
        // only closes it, skipping the refresh and rebind in gotoPage.
        lvThumbImage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mWhiteBoardPresenter.getCurrentPage() == position) {
                    hideThumbLayout();
                    return;
                }
                gotoPage(position);
                hideThumbLayout();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Each of these views' clicks reaches here through a debouncing listener set up by
     * WhiteBoardFragment_ViewBinding.
     */
    @OnClick({R.id.btn_select_doc, R.id.iv_next_page, R.id.iv_pre_page, R.id.tv_page_label, R.id.white_board})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_doc:
                EventBus.getDefault().post(new SelectDocmentEvent());
                break;
            case R.id.iv_next_page:
                nextPage();
                break;
            case R.id.iv_pre_page:
                prePage();
                break;
            case R.id.tv_page_label:
                // Rebinds thumbnails so the highlight matches the current page before the strip
                // replaces the status row.
                mThumbAdapter.notifyDataSetChanged();
                rlLoadTip.setVisibility(View.GONE);
                llThumbListLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.white_board:
                EventBus.getDefault().post(new NotifyShowTabEvent(true));
                break;
        }
    }

    public void setWhiteBoardVisible(boolean isVisible) {
        mIsVisible = isVisible;
    }

    public void refreshPagerIndex() {
        // Presenter pages are zero-based; the label and the scroll use this one-based position.
        int selectPosition = mWhiteBoardPresenter.getCurrentPage() + 1;
        // Scrolls one quarter of (screen width − 24) per page before the current one; with width
        // 1080 and current index 2, selectPosition is 3 and the offset is 1056 / 4 * 2 = 528. If
        // getCurrentPage() is -1, selectPosition is 0 and the offset clamps to 0.
        lvThumbImage.scrollTo((DensityUtils.getScreenWidth(getActivity()) - 24) / 4 * (selectPosition > 0 ? selectPosition - 1 : 0));
        // Example: current index 2 of 12 pages gives the label 03/12.
        tvPageLabel.setText(df.format(selectPosition) + "/" + df.format(mWhiteBoardPresenter.getTotalPage()));
    }

    /**
     * Swaps the thumbnail strip back to the status row and reports whether the strip had been
     * visible; when it was already hidden nothing changes and false is returned.
     */
    public boolean hideThumbLayout() {
        if (llThumbListLayout.getVisibility() == View.VISIBLE) {
            llThumbListLayout.setVisibility(View.INVISIBLE);
            rlLoadTip.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }


    /**
     * 清空当前幻灯片画板内容
     */
    @Override
    public void cleanPage() {
        mWhiteBoardPresenter.cleanPage();
    }

    /**
     * 设置画笔颜色
     *
     * @param paintColor 画笔颜色
     */
    @Override
    public void setPaintColor(int paintColor) {
        mWhiteBoardPresenter.setPaintColor(paintColor);
    }

    /**
     * 返回当前画笔颜色
     */
    @Override
    public int getPaintColor() {
        return mWhiteBoardPresenter.getPaintColor();
    }

    /**
     * 设置文字大小
     *
     * @param textSize 文字大小
     */
    @Override
    public void setTextSize(int textSize) {
        mWhiteBoardPresenter.setTextSize(textSize);
    }

    /**
     * 返回当前文字大小
     */
    @Override
    public int getTextSize() {
        return mWhiteBoardPresenter.getTextSize();
    }

    /**
     * 设置画笔粗细
     *
     * @param strokeSize 画笔尺寸
     */
    @Override
    public void setStrokeSize(int strokeSize) {
        mWhiteBoardPresenter.setStrokeSize(strokeSize);
    }

    /**
     * 返回当前画笔粗细
     */
    @Override
    public int getStrokeSize() {
        return mWhiteBoardPresenter.getStrokeSize();
    }

    /**
     * 设置画笔类型
     *
     * @param drawType 画笔类型
     */
    @Override
    public void setDrawType(int drawType) {
        mWhiteBoardPresenter.setDrawType(drawType);
    }

    /**
     * 返回当前画笔类型
     */
    @Override
    public int getDrawType() {
        return mWhiteBoardPresenter.getDrawType();
    }

    /********
     * 添加画板
     ********/
    @Override
    public void addWhiteBoard(int bgColor) {
        mWhiteBoardPresenter.addWhiteBoard(bgColor);
        // Refreshes the thumbnail list and page label one second later so the added board shows
        // up.
        updateData();
    }

    /********
     * 幻灯片画面内容上移
     *********/
    @Override
    public void scrollUp() {
        mWhiteBoardPresenter.scrollUp();
    }

    /*********
     * 幻灯片画面内容下移
     *********/
    @Override
    public void scrollDown() {
        mWhiteBoardPresenter.scrollDown();
    }

    /********
     * 跳转到上一页
     ********/
    @Override
    public void prePage() {
        // The label and strip are refreshed only when the presenter's prePage() returns true.
        if (mWhiteBoardPresenter.prePage()) {
            refreshPagerIndex();
        }

    }

    /*******
     * 跳转到下一页
     *******/
    @Override
    public void nextPage() {
        // Same rule as prePage: refresh only when nextPage() returns true.
        if (mWhiteBoardPresenter.nextPage()) {
            refreshPagerIndex();
        }
    }

    /*******
     * 跳转到指定页
     *
     * @param page 页面索引
     ********/
    @Override
    public void gotoPage(int page) {
        // Unlike prePage and nextPage, refreshes unconditionally and rebinds thumbnails so the
        // highlight follows the new page.
        mWhiteBoardPresenter.gotoPage(page);
        refreshPagerIndex();
        mThumbAdapter.notifyDataSetChanged();
    }

    /**
     * 返回当前页面的页码
     *
     * @return 当前页的页面索引
     */
    @Override
    public int getCurrentPage() {
        return mWhiteBoardPresenter.getCurrentPage();
    }

    @Override
    public int getTotalPage() {
        return mWhiteBoardPresenter.getTotalPage();
    }

    @Override
    public void undoDrawable() {
        mWhiteBoardPresenter.undoDrawable();
    }

    @Override
    public void redoDrawable() {
        mWhiteBoardPresenter.redoDrawable();
    }

    @Override
    public void setOnRedoableEditListener(OnRedoableEditListener onRedoableEditListener) {
        mWhiteBoardPresenter.setOnRedoableEditListener(onRedoableEditListener);

    }

    @Override
    public void setOnUndoableEditListener(OnUndoableEditListener onUndoableEditListener) {
        mWhiteBoardPresenter.setOnUndoableEditListener(onUndoableEditListener);
    }


    public void startSendOperateCommand() {
        mWhiteBoardPresenter.startSendOperateCommand();
    }

    public void stopSendOperateCommand() {
        mWhiteBoardPresenter.stopSendOperateCommand();
    }

    /**
     * Results come back through onLoadDocDataProgress, onLoadDocDataSuccess and onLoadDocDataFail;
     * a null bean shows the load_error text without calling the presenter.
     */
    public void loadDocRes(DocDetailBean docDetailBean) {
        if (docDetailBean == null) {
            showLoadFailTip(getActivity().getString(R.string.load_error));
            return;
        }
        mFileTransfer.loadDocRes(docDetailBean, WhiteBoardFragment.this);
    }

    /**
     * Shows the message with the label but no arrows for 2000 ms, then hides the popup; if the
     * no-document layout is still visible the label is hidden too, otherwise the label is
     * refreshed and the arrows return.
     */
    private void showLoadFailTip(String msg) {
        showLoadDocTips(msg);
        tvPageLabel.setVisibility(View.VISIBLE);
        ivPrePage.setVisibility(View.GONE);
        ivNextPage.setVisibility(View.GONE);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoadDocTips();
                if (llNoDocLayout.getVisibility() == View.VISIBLE) {
                    tvPageLabel.setVisibility(View.GONE);
                } else {
                    refreshPagerIndex();
                    ivPrePage.setVisibility(View.VISIBLE);
                    ivNextPage.setVisibility(View.VISIBLE);
                }
            }
        }, 2000);
    }

    @Override
    public void onLoadDocDataProgress(int progress) {
        showLoadDocTips("正在加载..." + progress + "%");
    }

    @Override
    public void onLoadDocDataSuccess(DocDetailBean docDetailBean) {
        if (docDetailBean == null) {
            return;
        }
        List<PageBean> pageList = new ArrayList<>();
        // Each picture becomes one page with color -1, and the last entry of thumbnailUrls is its
        // thumbnail, so every picture needs at least one thumbnail URL.
        for (int i = 0; i < docDetailBean.pictures.size(); i++) {
            PicturesBean pictureBean = docDetailBean.pictures.get(i);
            String thumbUrl = pictureBean.thumbnailUrls.get(pictureBean.thumbnailUrls.size() - 1);
            pageList.add(new PageBean(pictureBean.urls, thumbUrl, pictureBean.title, -1));
        }
        mWhiteBoardPresenter.addPageDatas(pageList, true);
        // Thumbnails and label appear after 1000 ms, while the progress popup is hidden right
        // away.
        updateData(1000);
        hideLoadDocTips();
    }

    @Override
    public void onLoadDocDataFail(String msg) {
        showLoadFailTip(msg);
    }


    public void updateData() {
        updateData(1000);
    }

    public void updateData(int delayMillis) {
        // Copies the presenter's pages into the adapter's list and rebinds at once; the delayed
        // step rebinds again and reveals the board.
        mPageInfoList.clear();
        mPageInfoList.addAll(mWhiteBoardPresenter.getPageInfoList());
        mIsNeedToGuide = mWhiteBoardPresenter.getCurrentPage() == 0;
        mThumbAdapter.notifyDataSetChanged();

        // After delayMillis the board, label and arrows are shown and the no-document layout is
        // hidden, even when the page list is empty.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mThumbAdapter.notifyDataSetChanged();
                tvPageLabel.setVisibility(View.VISIBLE);
                refreshPagerIndex();
                whiteBoardView.setVisibility(View.VISIBLE);
                llNoDocLayout.setVisibility(View.GONE);
                ivPrePage.setVisibility(View.VISIBLE);
                ivNextPage.setVisibility(View.VISIBLE);

                // The pager guide popup anchors on the page label and appears only when index 0
                // was current at call time.
                if (mIsNeedToGuide) {
                    CustomPopupWindow.getInstance().createPagerGuidePop(getActivity(), tvPageLabel);
                }
            }
        }, delayMillis);
    }

    /**
     * Switches to the status row and hands the paths to the transfer presenter; progress, failure
     * and success come back through the onUploadImage callbacks.
     */
    public void uploadImage(ArrayList<String> pages) {
        rlLoadTip.setVisibility(View.VISIBLE);
        llThumbListLayout.setVisibility(View.INVISIBLE);
        showLoadDocTips("正在同步到服务器...");
        mFileTransfer.uploadImages(pages, this);
    }

    public void setLoadMsg(String msg) {
        // Closes the thumbnail strip first so the status row is what shows with the message.
        hideThumbLayout();
        showLoadDocTips(msg);
    }

    @Override
    public void onUploadImageProgress(int progress) {
        showLoadDocTips("正在同步到服务器..." + progress + "%");
    }

    @Override
    public void onUploadImageFail(String msg) {
        showLoadFailTip(msg);
    }


    @Override
    public void onUploadImageSuccess(List<UploadDocDataBean> docDataBeanList) {
        List<PageBean> pageList = new ArrayList<>();
        for (int i = 0; i < docDataBeanList.size(); i++) {
            UploadDocDataBean docDataBean = docDataBeanList.get(i);
            // Color is forced to -1 on the returned bean itself before it is copied into the page.
            docDataBean.color = -1;
            PageBean pageBean = new PageBean(null, docDataBean.thumb, docDataBean.name, docDataBean.color);
            String origin = docDataBean.origin;
            // Pages start with no picture URLs; a non-empty origin becomes their single picture
            // URL, otherwise only thumb, name and color are set.
            if (!TextUtils.isEmpty(origin)) {
                ArrayList<String> originList = new ArrayList<>();
                originList.add(origin);
                pageBean.addPictureUrlList(originList);
            }
            pageList.add(pageBean);
        }

        // New pages go in right after the current one: with current index 4 they start at index 5.
        mWhiteBoardPresenter.addPageDatas(mWhiteBoardPresenter.getCurrentPage() + 1, pageList);
        hideLoadDocTips();
        updateData(1000);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The transfer presenter, the delayed board updates and the load tip go together with the
        // view.
        if (null != mFileTransfer){
            ((FileTransferPresenterImpl) mFileTransfer).destroy();
        }
        // Drops every pending runnable on mHandler, including queued showLoadFailTip and
        // updateData steps.
        mHandler.removeCallbacksAndMessages(null);
        hideLoadDocTips();
    }

    /**
     * 获取预览adapter
     */
    public AdvBaseAdapter getThumbAdapter() {
        // Each row reads mPageInfoList by position, so the list must be filled before
        // notifyDataSetChanged is called.
        return new AdvBaseAdapter(getActivity(), mPageInfoList, R.layout.item_thumb) {
            @Override
            protected void setViewData(final ViewHolder viewHolder, final Object data, final int position) {
                PageBean pageBean = mPageInfoList.get(position);
                ImageView ivThumb = viewHolder.getView(R.id.iv_thumb);
                TextView tvPagerNum = viewHolder.getView(R.id.tv_pager_num);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivThumb.getLayoutParams();
                // Width is a quarter and height a fifth of screen width minus 24 dp; at 1080 px
                // wide and density 3, (1080 − 72) / 4 = 252 and 1008 / 5 = 201.
                params.width = (DensityUtils.getScreenWidth(context) - (int) DensityUtils.dip2px(context, 24)) / 4;
                params.height = (DensityUtils.getScreenWidth(context) - (int) DensityUtils.dip2px(context, 24)) / 5;
                params.rightMargin = (int) DensityUtils.dip2px(context, 5);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llThumbListLayout.getLayoutParams();
                // The chained assignment grows the thumb height by 16 dp and gives the strip the
                // same height: 201 + 48 = 249 in the example above.
                layoutParams.height = params.height += (int) DensityUtils.dip2px(context, 16);
                // PPT pages load the thumbnail from the local cache file for their thumb URI;
                // other pages load the URI, or fill with their color when it is empty.
                if (pageBean.getType() == PageBean.Type.PPT) {
                    File file = VODConfig.getLocalCacheFile(pageBean.getThumbUri());
                    GlideApp.with(getActivity()).load(file).fitCenter().transition(DrawableTransitionOptions.withCrossFade()).into(ivThumb);
                } else {
                    if (!TextUtils.isEmpty(pageBean.getThumbUri())) {
                        GlideApp.with(getActivity()).load(pageBean.getThumbUri()).fitCenter().transition(DrawableTransitionOptions.withCrossFade()).into(ivThumb);
                    } else {
                        ivThumb.setImageDrawable(new ColorDrawable(pageBean.getColor()));
                    }
                }
                // Page numbers are shown one-based.
                tvPagerNum.setText("" + (position + 1));
                // The current page gets the tab indicator color as background; other rows get 0,
                // which is transparent.
                ivThumb.setBackgroundColor(mWhiteBoardPresenter.getCurrentPage() == position ? context.getResources().getColor(R.color.tab_Indicator_color) : 0);
            }
        };
    }

    /**
     * Creates the popup once and places it only when it is not already showing, so later calls
     * just update the text; with no fragment view the popup stays hidden but its text is still
     * set.
     */
    public void showLoadDocTips(String msg) {
        if (loadDocTipsPopupWindow == null) {
            loadDocTipsPopupWindow = new TipsPopupWindow(getActivity());
        }
        if (!loadDocTipsPopupWindow.isShowing()) {
            View item = getView();
            if (item != null) {
                int[] location = new int[2];
                item.getLocationOnScreen(location);
                // Puts the popup's bottom 8 dp above the view's bottom: top 200, height 1000,
                // popup 100 and 8 dp = 24 give y = 1076.
                int y = location[1] + item.getHeight() - loadDocTipsPopupWindow.getContentView().getMeasuredHeight() - (int) DensityUtils.dip2px(getActivity(), 8);
                loadDocTipsPopupWindow.showAtLocation(item, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y);
            }
        }

        loadDocTipsPopupWindow.setTips(msg);
    }

    /**
     * Does nothing when the popup was never created or is already dismissed.
     */
    public void hideLoadDocTips() {
        if (loadDocTipsPopupWindow != null && loadDocTipsPopupWindow.isShowing()) {
            loadDocTipsPopupWindow.dismiss();
        }
    }

    /**
     * Starts true and changes only through setWhiteBoardVisible.
     */
    private boolean mIsVisible = true;


}
