/*
 * Base class for uploads that send raw bytes instead of a JSON body. configure sets the headers,
 * lets the base request add its own, calls the subclass's prepareUpload, and then streams either
 * the in-memory data array or the file at filePath. A successful reply is turned into an
 * UploadResult carrying the returned picture id and URL, which is placed on the message.
 */
package app.core;

import android.os.Message;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import com.galvidex.common.messaging.HandleException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FileUploadRequest extends RestApiRequest {
    protected String filePath;
    /**
     * When this is non-null after prepareUpload, these bytes are sent and the file at filePath is
     * ignored.
     */
    protected byte[] data;

    public FileUploadRequest(int serverId, String uri, String filePath) {
        super(serverId, uri);
        this.filePath = filePath;
    }

    /**
     * Called inside configure just before the stream is opened, so a subclass can fill data or
     * change filePath here.
     */
    protected abstract void prepareUpload() throws IOException;

    /**
     * The length comes from the array or from File.length. A missing file makes FileInputStream
     * throw FileNotFoundException.
     */
    protected Pair<InputStream, Long> openStream() throws FileNotFoundException {
        if (data != null) {
            return new Pair(new ByteArrayInputStream(data), (long) data.length);
        }
        File f = new File(filePath);
        return new Pair(new FileInputStream(f), f.length());
    }

    private String getMimeType() {
        final MimeTypeMap typeMap = MimeTypeMap.getSingleton();
        // The type comes from the path's extension; for example, a path ending in .jpg maps to
        // image/jpeg. An unknown or absent extension makes getMimeTypeFromExtension return null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        return typeMap.getMimeTypeFromExtension(extension);
    }

    @Override
    public void configure(Downloader d) throws Exception {
        d.setHeader("x-rest-method", getRestMethod());
        d.setHeader("Content-Type", getMimeType());
        d.setHeader("Content-Encoding", "binary");
        prepareRequest(d);

        // This must come before openStream so that bytes set by the subclass are seen.
        prepareUpload();

        Pair<InputStream, Long> data = openStream();
        d.writeStream(data.first, data.second);

    }

    @Override
    protected JSONObject getPayload() throws JSONException {
        return null;
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected int getAuthLevel() {
        return 4;
    }

    @Override
    protected void handleResult(JSONObject json, Message msg) throws JSONException, HandleException {
        // error is optional and defaults to an empty string, but a missing picId or picUrl throws
        // JSONException.
        msg.obj = new UploadResult(
                json.optString("error"),
                json.getLong("picId"),
                json.getString("picUrl")
        );
    }

    /**
     * This is a non-static inner class, so each instance keeps a reference to the request that
     * created it.
     */
    public class UploadResult extends Request.RequestRef {
        private String error;
        private long picId;
        private String picUrl;

        public UploadResult(String error, long picId, String picUrl) {
            super();
            this.error = error;
            this.picId = picId;
            this.picUrl = picUrl;
        }

        public long getPicId() {
            return picId;
        }

        public String getPicUrl() {
            return picUrl;
        }
    }
}
