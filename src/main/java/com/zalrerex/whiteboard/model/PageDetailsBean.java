package com.zalrerex.whiteboard.model;

/**
 * The page the board has just switched to: its index (from 0), the page count and the page.
 */
public class PageDetailsBean {
    private final int page;
    private final int totalPage;
    private final PageBean pageBean;

    public PageDetailsBean(int page, int totalPage, PageBean pageBean) {
        this.page = page;
        this.totalPage = totalPage;
        this.pageBean = pageBean;
    }

    public int getPage() {
        return page;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public PageBean getPageBean() {
        return pageBean;
    }

    @Override
    public String toString() {
        return "PageDetailsBean{page=" + (page + 1) + "/" + totalPage
                + ", type=" + pageBean.getType()
                + ", title=" + pageBean.getTitle()
                + ", picture=" + pageBean.getPictureUrl() + "}";
    }
}
