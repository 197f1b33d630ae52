/*
 * Event wrapping one DocDetailBean, stored as given and returned unchanged by getData.
 */
package com.zalrerex.cloudliveapp.event;

import com.zalrerex.cloudlivepublish.model.bean.DocDetailBean;

public class GetDocumentEvent {
    private DocDetailBean data;
    public GetDocumentEvent(DocDetailBean data) {
        this.data = data;
    }

    public DocDetailBean getData() {
        return data;
    }
}
