/*
 * Parses the text from AsyncApiResponseHandle as a JSON object whose "status" field names a Status
 * value, then reports it through three empty hooks that subclasses override as needed. A body with
 * only the status key fires all three hooks without payload; a longer body goes to
 * onStatusWithJson as a JSONObject or, when a response class was given, to onStatusWithData as an
 * instance of it. Empty text or a parse failure fires all three hooks with SERVER_UNAVAILABLE.
 */
package org.norveria.api.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import org.norveria.api.model.Status;

public abstract class AsyncJsonApiResponseHandle extends AsyncApiResponseHandle {

    //数据类型
    private Class responseType = null;

    public AsyncJsonApiResponseHandle() {
        super();
        responseType = null;
    }

    public AsyncJsonApiResponseHandle(Class _class) {
        super();
        responseType = _class;
    }

    @Override
    public void handleResult(final String content) {
        if(content != null  && "".equals(content) == false) {
            JSONObject json;
            Status status;
            try {
                json = JSON.parseObject(content);
                // A missing "status" key makes get return null and toString throw, which the catch
                // handles like a parse error.
                status = Status.valueOf(json.get("status").toString());
            } catch (Exception e) {
                e.printStackTrace();
                onStatus(Status.SERVER_UNAVAILABLE);
                onStatusWithData(Status.SERVER_UNAVAILABLE, null);
                onStatusWithJson(Status.SERVER_UNAVAILABLE, null);
                return;
            }
            if(json.size() == 1) {
                onStatus(status);
                onStatusWithData(status, null);
                onStatusWithJson(status, null);
            } else {
                // Each payload branch fires one hook only, and onStatus is not called here, so a
                // subclass that needs the payload must override onStatusWithJson or
                // onStatusWithData.
                if(responseType == null) {
                    onStatusWithJson(status, json);
                }else{
                    Object data;
                    try {
                        // Maps the whole body, status key included, onto responseType;
                        // IgnoreNotMatch skips keys with no matching property and
                        // InitStringFieldAsEmpty sets String fields to empty strings instead of
                        // null.
                        data = JSON.parseObject(content, responseType, Feature.IgnoreNotMatch, Feature.InitStringFieldAsEmpty);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onStatus(Status.SERVER_UNAVAILABLE);
                        onStatusWithData(Status.SERVER_UNAVAILABLE, null);
                        onStatusWithJson(Status.SERVER_UNAVAILABLE, null);
                        return;
                    }
                    onStatusWithData(status, data);
                }
            }
        }else{
            onStatus(Status.SERVER_UNAVAILABLE);
            onStatusWithData(Status.SERVER_UNAVAILABLE, null);
            onStatusWithJson(Status.SERVER_UNAVAILABLE, null);
        }
    }

    public void onStatus(Status s){};

    public void onStatusWithJson(Status s, JSONObject json){};

    public void onStatusWithData(Status s, Object data){};

}
