package app.core;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Class containing useful functionality for managing files
 */
public class FileUtils
{
    /**
     * Reads the content of a given file and returns it in a byte array
     *
     * @param fileName The file to read content from
     *
     * @return The content of the given file in a byte array
     *
     * @throws IOException
     */
    public static byte[] readFileBytes(String fileName) throws IOException {
        File file = new File(fileName);
        // A byte array is indexed by int, so a longer file cannot be held and is rejected before
        // allocation.
        if (file.length() > Integer.MAX_VALUE) {
            throw new IOException("File too long: " + file.length());
        }
        byte[] bytes = new byte[(int) file.length()];

        FileInputStream fis = null;
        DataInputStream dis = null;
        try {
            fis = new FileInputStream(file);
            dis = new DataInputStream(fis);
            // readFully throws EOFException if the file is shorter than the length read above.
            // Bytes beyond that length are not read.
            dis.readFully(bytes);
        } finally {
            if (fis != null) {
                fis.close();
            }
            if (dis != null) {
                dis.close();
            }
        }

        return bytes;
    }

    /**
     * Reads the content of a given stream and returns it in a byte array
     *
     * @param stream The stream to read content from
     * @param bufferSize The size of the buffer
     *
     * @return The content of the given stream in a byte array
     *
     * @throws IOException
     */
    public static byte[] readStreamBytes(InputStream stream, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int c;

        // Reads until end of stream, and the caller still owns and closes the stream. bufferSize
        // must be at least 1, because a zero-length buffer makes read return 0 and the loop never
        // ends.
        while ((c = stream.read(buffer)) != -1) {
            os.write(buffer, 0, c);
        }

        return os.toByteArray();
    }

    /**
     * Copies a file.
     *
     * @param source File to read from
     * @param dest File to write to
     *
     * @throws IOException
     */
    public static void copyFile(File source, File dest) throws IOException {
        // 128 * 1024 = 131072 bytes.
        copyFileWithBuffer(source, dest, 128 * 1024); // 128K default buffer
    }

    /**
     * Copies a file with a given buffered size.
     *
     * @param source File to read from
     * @param dest File to write to
     * @param bufferSize The size of the buffer
     *
     * @throws IOException
     */
    public static void copyFileWithBuffer(File source, File dest, int bufferSize) throws IOException {
        InputStream input = new FileInputStream(source);
        try {
            // createNewFile does nothing if dest already exists. Opening the FileOutputStream then
            // truncates it.
            dest.createNewFile();
            OutputStream output = new FileOutputStream(dest);
            try {
                // Passes -1 as the total size and no listener, so no progress is reported.
                copyStreamWithProgressBuffered(input, output, bufferSize, false, -1, null);
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
    }

    /**
     * Writes given byte arrays content to a file
     *
     * @param file File to write to
     * @param contents Bytes content
     *
     * @throws IOException
     */
    public static void writeFileBytes(File file, byte[] contents) throws IOException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(contents);
            out.close();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Read from the given stream and writes to the target stream.
     *
     * @param in The input stream
     * @param out The output stream
     *
     * @throws IOException
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        copyStreamWithProgressBuffered(in, out, 128 * 1024, false, -1, null);
    }

    /**
     * Read from the given stream and writes to the target stream with progress listener.
     *
     * @param in The input stream
     * @param out The output stream
     * @param listener The progress listener
     *
     * @throws IOException
     */
    public static void copyStreamWithProgress(InputStream in, OutputStream out, boolean returnPositionOnly, ProgressListener listener)
            throws IOException {
        copyStreamWithProgressBuffered(in, out, 128 * 1024, returnPositionOnly, -1, listener); // 128K buffer by default
    }

    /**
     * Read from the given stream and writes to the target stream with progress listener.
     * User can specify the size to be used when writing to buffer.
     *
     * @param in The input stream
     * @param out The output stream
     * @param bufferSize The size of the buffer
     * @param listener The progress listener
     *
     * @throws IOException
     */
    public static void copyStreamWithProgressBuffered(InputStream in, OutputStream out, int bufferSize, boolean returnPositionOnly
            ,long totalSize, ProgressListener listener) throws IOException {
        // Neither stream is closed here. With the wrappers' totalSize of -1, onProgressChanged
        // receives -1 as the total. onFinished is called only when an IOException ends the copy,
        // not on normal completion.
        byte[] buffer = new byte[bufferSize];
        int len;
        int total = 0;
        try {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                total += len;
                if (listener != null) {
                    if (returnPositionOnly) {
                        listener.onPosition(total);
                    }
                    else {
                        listener.onProgressChanged(total, totalSize);
                    }
                }
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onFinished();
            }
            throw e;
        }
    }

    /**
     * Check if there is a file or folder at the given path.
     *
     * @param path The given path to check
     *
     * @return True if a file exists at the given path
     */
    public static boolean exists(String path) {
        // This is also true for a directory.
        File file = new File(path);
        return file.exists();
    }

    /**
     * A single read may return fewer bytes than requested, so this loops. It throws if the stream
     * ends before size bytes arrive, and a size of 0 returns an empty array.
     */
    private static byte[] readExactly(InputStream in, int size) throws IOException {
        int bytesRead = 0;
        byte[] data = new byte[size];
        int len;
        while (bytesRead < size && (len = in.read(data, bytesRead, size - bytesRead)) != -1) {
            bytesRead += len;
        }

        if (bytesRead != size) {
            throw new IOException("Expected " + size + " bytes, read " + bytesRead + " bytes");
        }

        return data;
    }

    /**
     * Writes an integer to the given output stream in little-endian order
     *
     * @param out The stream to write to
     * @param value The integer to write
     *
     * @throws IOException
     */
    public static void writeInt(OutputStream out, int value) throws IOException {
        // Writes 4 bytes, least significant first. For example, 1 is written as 01 00 00 00.
        final ByteBuffer b = ByteBuffer.allocate(Integer.SIZE / 8);
        b.order(ByteOrder.LITTLE_ENDIAN);

        byte[] buf = b.putInt(value).array();
        out.write(buf);
    }

    /**
     * Reads an integer from the given inputstream
     *
     * @param inputStream The inputstream to read from
     *
     * @throws IOException
     */
    public static int readInt(InputStream inputStream) throws IOException {
        // Decodes with the same little-endian order that writeInt uses.
        byte[] buffer = readExactly(inputStream, Integer.SIZE / 8);

        final ByteBuffer b = ByteBuffer.wrap(buffer);
        b.order(ByteOrder.LITTLE_ENDIAN);

        return b.getInt();
    }

    /**
     * Writes a long to the given output stream in little-endian order
     *
     * @param out The stream to write to
     * @param value The long to write
     *
     * @throws IOException
     */
    public static void writeLong(OutputStream out, long value) throws IOException {
        // Writes 8 bytes, least significant first. For example, 1 is written as 01 followed by
        // seven 00 bytes.
        final ByteBuffer b = ByteBuffer.allocate(Long.SIZE / 8);
        b.order(ByteOrder.LITTLE_ENDIAN);

        byte[] buf = b.putLong(value).array();
        out.write(buf);
    }

    /**
     * Reads a long from the given inputstream
     *
     * @param inputStream The inputstream to read from
     *
     * @throws IOException
     */
    public static long readLong(InputStream inputStream) throws IOException {
        // Decodes with the same little-endian order that writeLong uses.
        byte[] buffer = readExactly(inputStream, Long.SIZE / 8);

        final ByteBuffer b = ByteBuffer.wrap(buffer);
        b.order(ByteOrder.LITTLE_ENDIAN);

        return b.getLong();
    }

    /**
     * Writes a string to the given output stream, prefixed with its UTF-8 length as a long
     *
     * @param out The stream to write to
     * @param value The string to write
     *
     * @throws IOException
     */
    public static void writeString(OutputStream out, String value) throws IOException {
        // The prefix is the UTF-8 byte count, not the char count. For example, "é" is one char but
        // two bytes, so its prefix is 2, written as an 8-byte long.
        byte[] utf8 = value.getBytes("UTF-8");
        FileUtils.writeLong(out, utf8.length);
        out.write(utf8, 0, utf8.length);
    }

    /**
     * Reads a string from the given inputstream
     *
     * @param inputStream The inputstream to read from
     *
     * @throws IOException
     */
    public static String readString(InputStream inputStream) throws IOException {
        // Reads the 8-byte prefix written by writeString, and negative sizes are rejected.
        int size = (int) readLong(inputStream);
        if (size < 0) {
            throw new IOException("String size should be positiv value");
        }

        byte[] utf8 = readExactly(inputStream, size);
        return new String(utf8, "UTF-8");
    }

    /**
     * Writes a map to the given output stream, prefixed with its size
     *
     * @param map The map to write
     * @param out The stream to write to
     *
     * @throws IOException
     */
    public static void writeMap(Map<String, String> map, final OutputStream out) throws IOException {
        // The format is a 4-byte count followed by key and value strings in pairs. A null map is
        // written as count 0, so it reads back as an empty map.
        if (map != null) {
            FileUtils.writeInt(out, map.size());

            for (Map.Entry<String, String> entry : map.entrySet()) {
                FileUtils.writeString(out, entry.getKey());

                FileUtils.writeString(out, entry.getValue());
            }
        } else {
            FileUtils.writeInt(out, 0);
        }
    }

    /**
     * Reads a map from the given inputstream
     *
     * @param inputStream The inputstream to read from
     *
     * @throws IOException
     */
    public static Map<String, String> readMap(final InputStream inputStream) throws IOException {
        Map<String, String> ret;
        int size = readInt(inputStream);
        if (size < 0) {
            throw new IOException("Map size should be positiv value");
        }

        if (size == 0) {
            // The loop below does not run for size 0, so put is never called on this immutable
            // map.
            ret = Collections.emptyMap();
        } else {
            ret = new HashMap<String, String>(size);
        }

        for (int i = 0; i < size; i++) {
            // Strings are interned so equal keys and values share one instance. If a key repeats,
            // the later value replaces the earlier one.
            final String key = readString(inputStream).intern();
            final String value = readString(inputStream).intern();
            ret.put(key, value);
        }

        return ret;
    }

}
