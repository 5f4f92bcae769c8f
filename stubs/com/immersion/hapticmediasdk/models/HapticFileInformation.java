// Stand-in for Immersion's com.immersion.hapticmediasdk.models.HapticFileInformation: the header facts of one haptic file (obfuscated member names as the app calls them).
package com.immersion.hapticmediasdk.models;

import android.os.Parcel;
import android.os.Parcelable;

public class HapticFileInformation implements Parcelable {
    private String filePath;
    private int totalFileLength;
    private byte majorVersion;
    private byte minorVersion;
    private byte encoding;
    private int sampleRate;
    private int formatCode;
    private int channelCount;
    private int[] inputLayout;
    private byte bitsPerSample;
    private int dataLength;
    private int dataOffset;

    private HapticFileInformation() {
    }

    public HapticFileInformation(Parcel in) {
        filePath = in.readString();
        totalFileLength = in.readInt();
        majorVersion = in.readByte();
        minorVersion = in.readByte();
        encoding = in.readByte();
        sampleRate = in.readInt();
        formatCode = in.readInt();
        channelCount = in.readInt();
        inputLayout = in.createIntArray();
        bitsPerSample = in.readByte();
        dataLength = in.readInt();
        dataOffset = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(filePath);
        out.writeInt(totalFileLength);
        out.writeByte(majorVersion);
        out.writeByte(minorVersion);
        out.writeByte(encoding);
        out.writeInt(sampleRate);
        out.writeInt(formatCode);
        out.writeInt(channelCount);
        out.writeIntArray(inputLayout);
        out.writeByte(bitsPerSample);
        out.writeInt(dataLength);
        out.writeInt(dataOffset);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Offset of the haptic data in the file. */
    public int ˊ() {
        return dataOffset;
    }

    /** Number of channels. */
    public int ˋ() {
        return channelCount;
    }

    /** Samples per second. */
    public int ˎ() {
        return sampleRate;
    }

    /** Bits per sample. */
    public int ˏ() {
        return bitsPerSample;
    }

    /** Length of the haptic data in bytes. */
    public int ॱ() {
        return dataLength;
    }

    /** Builder of HapticFileInformation. */
    public static class if_ {
        private final HapticFileInformation info = new HapticFileInformation();

        public if_() {
        }

        /** File path. */
        public if_ ˏ(String filePath) {
            info.filePath = filePath;
            return this;
        }

        /** Total file length in bytes. */
        public if_ ॱ(int totalFileLength) {
            info.totalFileLength = totalFileLength;
            return this;
        }

        /** Major version. */
        public if_ ˋ(byte majorVersion) {
            info.majorVersion = majorVersion;
            return this;
        }

        /** Minor version. */
        public if_ ˊ(byte minorVersion) {
            info.minorVersion = minorVersion;
            return this;
        }

        /** Encoding. */
        public if_ ˏ(byte encoding) {
            info.encoding = encoding;
            return this;
        }

        /** Samples per second. */
        public if_ ˎ(int sampleRate) {
            info.sampleRate = sampleRate;
            return this;
        }

        /** Format code. */
        public if_ ʻ(int formatCode) {
            info.formatCode = formatCode;
            return this;
        }

        /** Number of channels. */
        public if_ ˊॱ(int channelCount) {
            info.channelCount = channelCount;
            return this;
        }

        /** Actuator input of each channel. */
        public if_ ˋ(int[] inputLayout) {
            info.inputLayout = inputLayout;
            return this;
        }

        /** Bits per sample. */
        public if_ ʼ(byte bitsPerSample) {
            info.bitsPerSample = bitsPerSample;
            return this;
        }

        /** Length of the haptic data in bytes. */
        public if_ ᐝ(int dataLength) {
            info.dataLength = dataLength;
            return this;
        }

        /** Offset of the haptic data in the file. */
        public if_ ʽ(int dataOffset) {
            info.dataOffset = dataOffset;
            return this;
        }

        /** Builds the information. */
        public HapticFileInformation ˏ() {
            return info;
        }
    }
}
