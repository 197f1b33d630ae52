package com.zalrerex.cloudlivepublish.model.bean;

import java.util.List;

/**
 * A converted document: one picture per page.
 */
public class DocDetailBean {
    public List<PicturesBean> pictures;
}
