package com.zalrerex.cloudlivepublish.model.gson;

import java.util.List;

/**
 * The NGB address reply: suggested addresses first, then the backups.
 */
public class DNNGBGson {
    public List<String> sug;
    public List<String> bak;
}
