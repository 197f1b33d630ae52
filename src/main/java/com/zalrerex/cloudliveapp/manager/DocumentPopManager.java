/*
 * Lists documents in a three-column grid inside an anchored popup and loads the one picked,
 * posting the result on the event bus. The constructor sizes the popup from the screen, creates
 * the presenter and builds the view. The first show that opens the popup fetches the list once,
 * and later reloads come only from swipe refresh. Selecting a grid item enables the load button,
 * and tapping it posts a loading event and asks the presenter for that document's detail. The
 * detail callbacks post the outcome, then close the popup on success or re-enable the button on
 * failure.
 */
package com.zalrerex.cloudliveapp.manager;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalrerex.cloudliveapp.R;
import com.zalrerex.cloudliveapp.entity.Event;
import com.zalrerex.cloudliveapp.utils.EventBusUtil;
import com.zalrerex.cloudliveapp.view.SpaceItemDecoration;
import com.zalrerex.cloudliveapp.view.adapter.BaseChoiceViewAdapter;
import com.zalrerex.cloudliveapp.view.adapter.DocumentAdapter;
import com.zalrerex.cloudlivepublish.interfaces.IDocument;
import com.zalrerex.cloudlivepublish.model.bean.DocDataBean;
import com.zalrerex.cloudlivepublish.model.bean.DocDetailBean;
import com.zalrerex.cloudlivepublish.presenter.DocumentPresenterImpl;
import com.zalrerex.common.utils.DensityUtils;
import com.zalrerex.widget.PopView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 文档操作类
 */
public class DocumentPopManager extends BaseManager implements IDocument.LoadDocumentDetailCallback, IDocument.GetDocumentListCallback, BaseChoiceViewAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.rv_doc)
    RecyclerView rvDoc;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.btn_load)
    Button btnLoad;
    /**
     * The column count is shared by the grid layout manager, the spacing decoration and the image
     * width formula, which must agree.
     */
    private static final int docColumn = 3;
    /**
     * Position of the selected document in docDataList, or -1 when nothing is selected.
     */
    private int selectDocIndex = -1;
    private IDocument.DocumentPresenter presenter;
    private DocumentAdapter mDocumentAdapter;
    private List<DocDataBean> docDataList;
    /**
     * Set once the first list request is issued, so opening the popup again does not fetch again.
     */
    private boolean isInitData;
    /**
     * A null context returns early, leaving presenter and basePopView null. The popup takes the
     * same share of the screen as the chat popup: 34% of the width by 75% of the height.
     */
    public DocumentPopManager(Context context) {
        if (context == null) return;
        contextWeakReference = new WeakReference<>(context);
        popWidth = (int) (DensityUtils.getScreenWidth(getContext()) * 0.34);
        popHeight = (int) (DensityUtils.getScreenHeight(getContext()) * 0.75);
        presenter = new DocumentPresenterImpl(getContext());
        initView();
    }

    /**
     * The flag is set as soon as the request is issued, not when results arrive, so reopening
     * while the first request is pending does not issue another.
     */
    private void getDocList() {
        if (isInitData) return;
        presenter.getDocumentList(this);
        isInitData = true;
    }

    @Override
    public void show(View view) {
        super.show(view);
        if (isShow) getDocList();
    }

    @Override
    public void onGetDocuments(List<DocDataBean> list) {
        swipeRefreshLayout.setRefreshing(false);
        if (docDataList == null) {
            docDataList = new ArrayList<>();
        } else {
            docDataList.clear();
        }
        if (list != null) {
            docDataList.addAll(list);
        }
        mDocumentAdapter.setDataList(docDataList);
    }

    @Override
    public void onLoadDocumentDetailSuccess(DocDetailBean data) {
        if (data != null) {
            EventBusUtil.postEvent(new Event<>(R.color.abc_primary_text_disable_only_material_light, data));
        }
        swipeRefreshLayout.setRefreshing(false);
        dismiss();
    }

    @Override
    public void onLoadDocumentDetailFail(int code, String msg) {
        btnLoad.setEnabled(true);
        swipeRefreshLayout.setRefreshing(false);

        EventBus.getDefault().post(new Event<DocDetailBean>(R.color.abc_primary_text_disable_only_material_light, null));
    }

    @Override
    public void onItemClick(BaseChoiceViewAdapter adapter, View view, int position) {
        selectDocIndex = adapter.getSelectedIndexs().isEmpty() ? -1 : (int) adapter.getSelectedIndexs().get(0);
        btnLoad.setEnabled(selectDocIndex >= 0);
    }

    @OnClick(R.id.btn_load)
    public void onViewClicked() {
        btnLoad.setEnabled(false);
        if (selectDocIndex < 0) {
            return;
        }
        // A loading text goes out under its own code before the request starts; the loaded
        // document's code carries documents only.
        EventBusUtil.postEvent(new Event<>(R.string.loading, getContext().getString(R.string.loading)));
        presenter.loadDocument(docDataList.get(selectDocIndex), this);
    }

    @Override
    public void onRefresh() {
        if (presenter == null)
            return;
        presenter.getDocumentList(this);
    }

    /**
     * ButterKnife.bind must run before the refresh layout and grid are configured, since both are
     * bound views.
     */
    public void initView() {
        View view = View.inflate(getContext(), R.layout.activity_live_rtc_pop_document, null);
        basePopView = new PopView(getContext())
                .setContentView(view, popWidth, popHeight)
                .setFocusable(false)
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                .setFocusAndOutsideEnable(true)
                .createPopup();
        ButterKnife.bind(this, view);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        swipeRefreshLayout.setOnRefreshListener(this);
        setAdapter();
    }

    /**
     * Each cell's image width takes two horizontal spacings and two list margins off the popup
     * width and splits the rest across the columns, and the height is three quarters of the width.
     * With popWidth 652, spacing 10 and margin 8, the width is (652 - 20 - 16) / 3 = 205 and the
     * height 153.
     */
    private void setAdapter() {
        mDocumentAdapter = new DocumentAdapter(getContext(), R.layout.adapter_document_item, null);
        mDocumentAdapter.setHasStableIds(true);
        mDocumentAdapter.setOnItemClickListener(this);
        rvDoc.setLayoutManager(new GridLayoutManager(getContext(), docColumn));
        int doc_horizontal_spacing = getContext().getResources().getDimensionPixelOffset(R.dimen.document_item_horizontal_space);
        int doc_vertical_spacing = getContext().getResources().getDimensionPixelOffset(R.dimen.document_item_horizontal_space);
        int listMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.doc_list_margin);
        rvDoc.addItemDecoration(new SpaceItemDecoration(doc_horizontal_spacing, doc_vertical_spacing, docColumn));
        int imageWidth = (popWidth - doc_horizontal_spacing * 2 - listMargin * 2) / docColumn;
        mDocumentAdapter.setImageWidth(imageWidth);
        mDocumentAdapter.setImageHeight((int) (imageWidth * 0.75f));
        rvDoc.setAdapter(mDocumentAdapter);
    }

    @Override
    public void release() {
        super.release();
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
    }
}
