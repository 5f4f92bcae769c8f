/*
 * Downloads a URL with GET and copies the body into an output stream. The stream is supplied by
 * the caller, opened on a file at a given path, or an in-memory buffer whose bytes ByteResult
 * exposes. The copy uses a 128 KB buffer, and tasks of this type get priority 1.
 */
package app.core;

import android.os.Message;

import com.galvidex.adlib.net.base.exceptions.HandleException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadRequest extends BaseRequest {
    protected String url;
    protected OutputStream output;
    protected int bufferSize;
    protected String filePath;
    /**
     * Applies only to a caller-supplied stream; a stream opened on a file is closed after the copy
     * whatever this flag says.
     */
    protected boolean closeOutput;

    protected DownloadRequest(final int what,
                              final String url,
                              final OutputStream out,
                              final boolean closeOutput) {
        super(what);
        this.url = url;
        output = out;
        this.closeOutput = closeOutput;
        setBufferSize(128 * 1024);
        setPriority(1);
    }

    /**
     * Leaves output null; handleResponse opens the file stream, so the file is created only after
     * the response has arrived.
     */
    protected DownloadRequest(final int what,
                              final String url,
                              final String filePath) {
        this(what, url, null, false);
        this.filePath = filePath;
    }

    /**
     * Buffers the whole body in memory; read it afterwards through ByteResult.getBytes.
     */
    public DownloadRequest(final int what,
                           final String url) {
        this(what, url, new ByteArrayOutputStream(), false);
    }

    public void setBufferSize(final int bufferSize) {
        this.bufferSize = bufferSize;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected void handleResponse(final InputStream responseBody,
                                  final Message message) throws HandleException {
        if (null != filePath) {
            try {
                final File f = new File(filePath);
                final File parent = f.getParentFile();
                // mkdirs also returns false when the directory already exists, so exists() tells
                // that case apart from a real failure.
                if (!parent.mkdirs() && !parent.exists()) {
                    throw new HandleException("Unable to create file: " + filePath);
                }
                f.createNewFile();
                // FileOutputStream truncates any existing file at this path.
                output = new FileOutputStream(f);
            } catch (final IOException e) {
                throw new HandleException(e);
            }
        }
        if (null == output) {
            throw new IllegalStateException("OutputStream or path must be specified !");
        }
        try {
            AdUtils.copyStream(responseBody, output, bufferSize);


            if (closeOutput) {
                output.close();
            }
            // Set for file and caller-supplied streams too, where getBytes throws.
            message.obj = new ByteResult();
        } catch (final IOException e) {
            throw new HandleException(e);
        } finally {
            if (null != filePath) {
                IoUtils.closeQuietly(output);
            }
        }
    }

    /**
     * Reads the enclosing request's output at the moment getBytes is called; this works only when
     * that output is a ByteArrayOutputStream.
     */
    public class ByteResult extends ResultWrapper<DownloadRequest> {
        public byte[] getBytes() {
            if (output instanceof ByteArrayOutputStream) {
                return ((ByteArrayOutputStream) output).toByteArray();
            } else {
                throw new IllegalArgumentException("Bytes cannot be directly accessed !");
            }
        }
    }

    @Override
    public boolean shouldLogRequest() {
        return true;
    }
}
