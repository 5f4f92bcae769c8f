package app.core;

public class ImageFormatUtils {

    /**
     * Check if this bitmap is a png or jpg file
     * @param bytes image in bytes
     * @return true if it is a png OR jpg, false if not
     */
    public static boolean isImage(byte[] bytes) {
        // Anything shorter than 5 bytes fails both checks below.
        if (bytes.length <= 0) {
            return false;
        }
        return isPng(bytes) || isJpeg(bytes);
    }

    /**
     * Check if the bitmap in parameter is a jpg
     * @param bytes jpg image in bytes
     * @return true if it is a jpg, false if not
     */
    public static boolean isJpeg(byte[] bytes) {
        if (bytes.length < 5) {
            return false;
        }

        // Checks the JPEG start-of-image and end-of-image markers at both ends, so a truncated
        // download fails.
        return bytes[0] == (byte) 0xFF
                && bytes[1] == (byte) 0xD8
                && bytes[bytes.length - 2] == (byte) 0xFF
                && bytes[bytes.length - 1] == (byte) 0xD9;
    }

    /**
     * Check if the bitmap in parameter is a png
     * @param bytes image in bytes
     * @return true if it is a png, false if not
     */
    public static boolean isPng(byte[] bytes) {
        if (bytes.length < 8) {
            return false;
        }

        // Checks the eight-byte PNG file signature only; the rest of the data is not validated.
        return bytes[0] == (byte) 0x89
                && bytes[1] == (byte) 0x50
                && bytes[2] == (byte) 0x4E
                && bytes[3] == (byte) 0x47
                && bytes[4] == (byte) 0x0D
                && bytes[5] == (byte) 0x0A
                && bytes[6] == (byte) 0x1A
                && bytes[7] == (byte) 0x0A;
    }
}
