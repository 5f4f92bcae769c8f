/*
 * Downloads a URL with GET and copies the response body either into a stream supplied by the
 * caller or into a file created at a given path. handleStream receives the open response stream
 * from HttpStreamRequest and picks the target. It then copies with a progress-aware buffered copy,
 * closes the target when this class owns it, and attaches a ByteResult to the message. ByteResult
 * reads the same output field, so bytes are available only when the target was a
 * ByteArrayOutputStream.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadRequest2 extends HttpStreamRequest {
    private String url;
    private OutputStream output;
    /**
     * True when this class must close output after copying. A file target always sets it; a
     * caller's stream sets it only when closeOut was passed as true.
     */
    private boolean closeOutput;
    protected String filePath;
    private int bufferSize;

    protected DownloadRequest2(String url, OutputStream output,
                               boolean closeOut, int requestType) {
        super(requestType);
        this.url = url;
        this.output = output;
        this.closeOutput = closeOut;
        // 128 << 10 is 131072 bytes, a 128 KiB copy buffer.
        setBufferSize(128 << 10);
        setPriority(1);
    }

    protected DownloadRequest2(String url, String file, int requestType) {
        this(url, null, false, requestType);
        // The path is set after the other constructor has run, so output stays null until
        // handleStream opens the file.
        filePath = file;
    }

    public void setBufferSize(int size) {
        bufferSize = size;
    }

    @Override
    public String getBaseUrl() {
        return url;
    }

    @Override
    protected String getHttpMethod() {
        return "GET";
    }

    @Override
    protected void handleStream(InputStream input, Message dest)
            throws HandleException {
        if (filePath != null) {
            try {
                File out = new File(filePath);
                File dir = out.getParentFile();
                // mkdirs returns false when the directory already exists, hence the exists check
                // as a fallback.
                if (!(dir.mkdirs() || dir.exists()))
                    throw new HandleException("Unable to create file: "
                            + filePath);
                // createNewFile does nothing if the file exists; FileOutputStream then truncates
                // it, so an earlier download at this path is overwritten.
                out.createNewFile();
                output = new FileOutputStream(out);
                closeOutput = true;
            } catch (IOException e) {
                throw new HandleException(e);
            }
        }

        if (output == null) {
            throw new IllegalStateException(
                    "OutputStream or path must be specified !");
        }

        try {
            // contentLength was set by openResponseStream before this stream was handed over.
            FileUtils.copyStreamWithProgressBuffered(input, output,
                    bufferSize, false, contentLength,
                    createConfig());

            // A stream passed with closeOut false is left open for the caller to close.
            if (closeOutput) {
                output.close();
            }

            dest.obj = new ByteResult();
        } catch (IOException e) {
            throw new HandleException(e);
        }
    }

    @Override
    public boolean isLogging() {
        return true;
    }

    // Result of the download; exposes the bytes when written to memory
    public class ByteResult extends RequestRef<DownloadRequest2> {

        // Only available when the output is a ByteArrayOutputStream
        public byte[] getBytes() {
            // After a file download output is a FileOutputStream, so this throws. It works only
            // for a ByteArrayOutputStream given to the stream constructor.
            if (!(output instanceof ByteArrayOutputStream)) {
                throw new IllegalArgumentException(
                        "Bytes cannot be directly accessed !");
            }

            ByteArrayOutputStream out = (ByteArrayOutputStream) output;
            return out.toByteArray();
        }

    }

}
