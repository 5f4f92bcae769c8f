package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the class responsible with blocking the sources of some unwanted messages,
 * so that we no longer reveive them in the future
 *
 **/

public class BlockTextRequest extends RestApiRequest {

    //the address of the request
    private String address;
    private String addressType;

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthLevel() {
        return 4;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("address", address);
        jo.put("addressType", addressType);
        return jo;
    }

    /**
     * @param address     the address of the user that we want to block
     * @param addressType the address type
     */
    public BlockTextRequest(String address, String addressType) {
        super(2009, "/messages/text/block");
        this.address = address;
        this.addressType = addressType;
    }

    @Override
    protected void dispatchResponse(JSONObject result, Message msg) throws JSONException, HandleException {

        // Only the presence of the "success" key is checked, so {"success": false} still takes the
        // success path.
        if (!result.has("success")) {
            handleErrorResult(result, msg);
        } else {
            // The result is built without reading the response body.
            handleResult(null, msg);
        }
    }

    @Override
    protected void handleResult(JSONObject result, Message msg) throws JSONException, HandleException {
        msg.obj = new BlockResult();
    }

    /**
     * A non-static inner class: getAddress reads the enclosing request's field, so each result
     * keeps its request alive.
     */
    public class BlockResult extends RequestRef<BlockTextRequest> {

        public String getAddress() {
            return address;
        }
    }
}
