/*
 * Uploads a log file, or bytes held in content, as a raw zip body instead of JSON. configure sets
 * zip headers, runs prepareRequest, then streams the data together with its length. getPayload
 * returns null, so no JSON body is built and error reports carry an empty payload. The File
 * constructor adds logDate, fileType and fileName as request parameters.
 */
package app.core;

import android.os.Message;
import android.util.Pair;

import com.galvidex.common.messaging.HandleException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadLogFileRequest extends RestApiRequest {

    protected String filePath;
    protected byte[] content;


    /**
     * Sets neither content nor filePath, so one of them must be assigned before configure calls
     * openStream.
     */
    public UploadLogFileRequest() {
        super(1058, "/log/uploadLogFile");
        setBackground(true);
    }

    public UploadLogFileRequest(File file) {
        super(1058, "/log/uploadLogFile");

        filePath = file.getAbsolutePath();

        String fileName = file.getName();
        // fileType is the text before the first dot: "app.2.zip" gives "app". A name with no dot
        // gives the whole name.
        String[] parts = fileName.split("\\.");

        // Uses the file's last-modified time, which File.lastModified reports as 0 when the file
        // does not exist.
        String logDate = AppServices.PhoneFormatter.formatDate(file.lastModified());
        String fileType = parts[0];

        addParam("logDate", logDate);
        addParam("fileType", fileType);
        addParam("fileName", fileName);
        setBackground(true);
    }

    @Override
    protected void handleResult(JSONObject obj, Message msg) throws JSONException, HandleException {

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
    protected int getAuthLevel() {
        return 4;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    public boolean isStreamed() {
        return true;
    }

    @Override
    public void configure(Downloader down) throws Exception {

        down.setHeader("x-rest-method", getRestMethod());
        down.setHeader("Content-Type", "application/zip");
        down.setHeader("Content-Encoding", "binary");

        // Headers are set before prepareRequest hands the connection to the connector, and the
        // body is written last.
        prepareRequest(down);

        Pair<InputStream, Long> streamLong = openStream();
        down.writeStream(streamLong.first, streamLong.second);
    }

    protected Pair<InputStream, Long> openStream() throws FileNotFoundException {

        Pair<InputStream, Long> streamLong;

        // content takes precedence over filePath when both are set. The Long in the pair is the
        // number of bytes to send.
        if (content != null) {
            streamLong = new Pair<InputStream, Long>(new ByteArrayInputStream(content), (long) content.length);
        } else {
            File file = new File(filePath);
            // Throws FileNotFoundException if the file cannot be opened. The length is read from
            // the File, not from the stream.
            streamLong = new Pair<InputStream, Long>(new FileInputStream(file), file.length());
        }

        return streamLong;
    }
}
