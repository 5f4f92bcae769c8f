/*
 * Builds a Base64 fingerprint of text. Lines are lowercased and joined, each line is tokenized,
 * and ShingleHasher adds token shingles to a priority queue ordered by HashEntryComparator, with
 * the capacity passed along. Each queued shingle's digest from the Md5Digester goes to a
 * HashBuilder, which Base64-encodes the bytes as they are written.
 */
package app.core;

import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.PriorityQueue;

@Keep
public class HashManager {
    private final int shingleSize;

    private final int hashSeed;

    private final int capacity;
    private final DigesterBase digester = new Md5Digester();

    public HashManager(int lim) {
        capacity = lim;
        // Shingle length passed to ShingleHasher for every line.
        shingleSize = 6;
        hashSeed = 0;
    }

    HashBuilder newBuilder() {
        return new HashBuilder();
    }

    public String hashLines(ArrayList<String> lines) {
        StringBuffer allLines = new StringBuffer();
        for (String line : lines) {
            allLines.append(line.toLowerCase(Locale.US));
            allLines.append('\n');
        }
        // Example: ["Ab", "", "c"] becomes "ab\n\nc\n"; split drops the trailing empty piece, and
        // the empty middle line later yields no tokens.
        return hashText(allLines.toString());
    }

    String hashText(String text) {
        String[] docs = text.split("\n");
        // Reached only when the text is made of newlines alone, since split removes trailing empty
        // pieces; an empty string gives one empty piece and no digests.
        if (docs.length == 0)
            return "";
        HashBuilder output = newBuilder();
        // PriorityQueue rejects an initial capacity below 1, so capacity must be positive.
        PriorityQueue<ShingleHasher.ShingleEntry> docShingles = new PriorityQueue<>(this.capacity, new HashEntryComparator(this));
        for (int i = 0; i < docs.length; i++) {
            String[] tokens = TokenHashUtil.tokenize(docs[i]);
            if (tokens.length != 0) {
                ShingleHasher.addShingles(tokens, this.capacity, this.shingleSize, docShingles);
            }
        }
        // Iteration follows the heap's internal layout rather than full comparator order, and the
        // output bytes follow that layout.
        for (ShingleHasher.ShingleEntry value : docShingles) {
            try {
                output.write(this.digester.computeHash(value.shingle));
            } catch (IOException e) {
                AdLog.logError("Error while writing hash to byteStream", e);
                // A write failure stops encoding, but digests already written still appear in the
                // result.
                break;
            }
        }
        return output.toString();
    }

    static class HashBuilder {
        ByteArrayOutputStream bytes;
        Base64OutputStream base64;

        public HashBuilder() {
            bytes = new ByteArrayOutputStream(4096);
            base64 = new Base64OutputStream(bytes, 10);
        }

        public void write(byte[] b) throws IOException {
            base64.write(b);
        }

        // Closes both streams and returns the Base64 text; the builder is unusable afterwards.
        @Override
        public String toString() {
            try {
                // Closing the Base64 stream first flushes its last partial group into bytes before
                // they are read.
                base64.close();
            } catch (IOException e) {
                AdLog.logError("HashManager: Unable to convert to Base64.", e);
            }
            try {
                bytes.close();
                return bytes.toString();
            } catch (IOException e) {
                AdLog.logError("HashManager: Unable to convert to Base64.", e);
                return "";
            } finally {
                bytes = null;
                base64 = null;
            }
        }
    }
}
