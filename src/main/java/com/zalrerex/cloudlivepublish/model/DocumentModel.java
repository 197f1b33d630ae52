/*
 * Loads teaching documents from the server over OkHttp: a folder listing, a document by URL and a
 * document by id. Each response is read as a JSON envelope with code, msg and data. The callback
 * gets either parsed beans or a failure code: -10001 for transport, envelope or parse errors, and
 * -10005 when the detail object cannot be built. Response callbacks run on OkHttp's callback
 * thread, not the main thread.
 */
package com.zalrerex.cloudlivepublish.model;

import com.zalrerex.cloudlivepublish.http.ApiService;
import com.zalrerex.cloudlivepublish.model.bean.DocDataBean;
import com.zalrerex.cloudlivepublish.model.bean.DocDetailBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DocumentModel extends BaseModel {
    static final String className = DocumentModel.class.getName();

    /**
     * 加载文档目录
     *
     * @param pid
     */
    public void loadOfficeDocumentList(String pid, final LoadDocumentListCallback callback) {
        call = ApiService.loadDocumentList(pid, 2);
        // When ApiService yields no call, the failure is reported at once on the caller's thread.
        // callback is used unchecked here, so it must not be null on this path.
        if (call == null) {
            callback.onDataLoadFail(-10001, "加载失败");
            return;
        }
        // The call goes to addActiveCall before it is enqueued, and it also stays in the inherited
        // call field.
        addActiveCall(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onDataLoadFail(-10001, "加载失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A response body can be read only once, so it is turned into a string before
                    // any parsing.
                    String body = response.body().string();
                    JSONObject jsonObject = new JSONObject(body);

                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onDataLoadFail(-10001, "加载失败");
                        }
                        return;
                    }
                    // A missing code defaults to 1, so only an explicit 0 with a non-null data
                    // member passes. Otherwise the server's msg, or an empty string when it is
                    // absent, goes out with -10001.
                    int code = jsonObject.optInt("code", 1);
                    String msg = jsonObject.optString("msg");
                    if (code != 0 || jsonObject.isNull("data")) {
                        if (callback != null) {
                            callback.onDataLoadFail(-10001, msg);
                        }
                        return;
                    }
                    // For example, itemList [a, b] yields two beans when both parse. Entries that
                    // parse to null are skipped, and a missing itemList yields an empty list that
                    // is still delivered as success.
                    List<DocDataBean> list = new ArrayList<>();
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = data.optJSONArray("itemList");
                    DocDataBean listBean = null;
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.optJSONObject(i);
                            listBean = DocDataBean.objectFromData(obj.toString());
                            if (listBean != null) {
                                list.add(listBean);
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onDataLoaded(list);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onDataLoadFail(-10001, "加载失败");
                    }
                }
            }
        });
    }

    /**
     * onDataLoaded may receive an empty list.
     */
    public interface LoadDocumentListCallback {
        void onDataNotAvailable();

        void onDataLoaded(List<DocDataBean> list);

        void onDataLoadFail(int code, String msg);
    }

    public void loadDocumentByUrl(String url,final LoadDocumentCallback callback) {
        // ApiService receives this callback directly, so this request is not passed to
        // addActiveCall or stored in the call field.
        ApiService.loadDocumentByUrl(url,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onDataLoadFail(-10001, "加载失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String body = response.body().string();
                    JSONObject jsonObject = new JSONObject(body);
                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onDataLoadFail(-10001, "加载失败");
                        }
                        return;
                    }
                    int code = jsonObject.optInt("code", 1);
                    String msg = jsonObject.optString("msg");
                    if (code != 0 || jsonObject.isNull("data")) {
                        if (callback != null) {
                            callback.onDataLoadFail(-10001, msg);
                        }
                        return;
                    }
                    DocDetailBean docDetail = null;
                    // getJSONObject throws rather than returning null, so a data member that is
                    // not an object goes to the catch block.
                    JSONObject data = jsonObject.getJSONObject("data");

                    // A data object that DocDetailBean cannot build reports -10005 instead of
                    // -10001.
                    if (data != null) {
                        docDetail = DocDetailBean.objectFromData(data.toString());
                        if (docDetail != null) {
                            if (callback != null) {
                                callback.onDataLoaded(docDetail);
                            }
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.onDataLoadFail(-10005, "文档解析异常");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onDataLoadFail(-10001, "加载失败");
                    }
                }
            }
        });


    }

    /**
     * 加载文档
     *
     * @param cid
     * @param callback
     */
    public void loadDocument(String cid, final LoadDocumentCallback callback) {
        // Follows the same flow as loadDocumentByUrl, but the call is tracked and the parsed
        // detail is stamped with the URL it was fetched from.
        call = ApiService.loadDocument(cid);
        if (call == null) {
            if (callback != null) {
                callback.onDataLoadFail(-10001, "加载失败");
            }
            return;
        }
        addActiveCall(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onDataLoadFail(-10001, "加载失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String body = response.body().string();
                    JSONObject jsonObject = new JSONObject(body);
                    if (jsonObject == null) {
                        if (callback != null) {
                            callback.onDataLoadFail(-10001, "加载失败");
                        }
                        return;
                    }
                    int code = jsonObject.optInt("code", 1);
                    String msg = jsonObject.optString("msg");
                    if (code != 0 || jsonObject.isNull("data")) {
                        if (callback != null) {
                            callback.onDataLoadFail(-10001, msg);
                        }
                        return;
                    }
                    DocDetailBean docDetail = null;
                    JSONObject data = jsonObject.getJSONObject("data");

                    if (data != null) {
                        docDetail = DocDetailBean.objectFromData(data.toString());
                        if (docDetail != null) {
                            // Uses the callback's own call parameter, which shadows the field, so
                            // a later request that reassigns call cannot change the URL recorded
                            // here.
                            docDetail.url = call.request().url().toString();
                            if (callback != null) {
                                callback.onDataLoaded(docDetail);
                            }
                            return;
                        }
                    }
                    if (callback != null) {
                        callback.onDataLoadFail(-10005, "文档解析异常");
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onDataLoadFail(-10001, "加载失败");
                    }
                }
            }
        });
    }

    public interface LoadDocumentCallback {
        void onDataLoaded(DocDetailBean docData);

        void onDataLoadFail(int code, String msg);
    }

}
