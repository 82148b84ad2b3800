/*
 * Finds a zip file's comment by reading at most the last 22 + 65535 bytes, the largest span an end
 * record and its comment can take, and scanning them backwards for the record's signature. A match
 * counts only when its little-endian comment length, read with ZipShort, ends exactly at the
 * file's end. ZipShort also converts the other way.
 */
package com.torbenix.ejoysdk.utils.zipcomment;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Reads the comment of a zip file from its end-of-central-directory record.
 */
public final class ZipCommentHelper {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_LENGTH = 22;
    private static final int MAX_COMMENT_LENGTH = 0xFFFF;

    /**
     * @return the comment's bytes, or null when the zip file has no comment
     * @throws IOException when the file can't be read or has no end-of-central-directory record
     */
    public static byte[] readComment(String path) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long length = file.length();
            // The cast can't overflow, as the minimum is at most 65557. A file shorter than 22
            // bytes makes the loop start below zero, so it falls through to the IOException.
            int tailLength = (int) Math.min(length, EOCD_LENGTH + MAX_COMMENT_LENGTH);
            byte[] tail = new byte[tailLength];
            file.seek(length - tailLength);
            file.readFully(tail);
            // The record is the last one whose comment length reaches exactly to the end.
            for (int i = tailLength - EOCD_LENGTH; i >= 0; i--) {
                int signature = (tail[i] & 0xFF) | (tail[i + 1] & 0xFF) << 8
                        | (tail[i + 2] & 0xFF) << 16 | (tail[i + 3] & 0xFF) << 24;
                if (signature != EOCD_SIGNATURE) {
                    continue;
                }
                int commentLength = new ZipShort(Arrays.copyOfRange(tail, i + 20, i + 22)).getValue();
                if (i + EOCD_LENGTH + commentLength == tailLength) {
                    // Example: a 5-byte comment puts the record at tailLength - 27, and i + 22 + 5
                    // lands exactly on tailLength.
                    return commentLength == 0 ? null : Arrays.copyOfRange(tail, i + EOCD_LENGTH, tailLength);
                }
            }
        }
        throw new IOException("not a zip file: " + path);
    }

    /**
     * A 2-byte unsigned value, little-endian as zip stores it.
     */
    public static final class ZipShort {
        private final int value;

        public ZipShort(int value) {
            // Keeps the low 16 bits: 0x12345 becomes 0x2345 and -1 becomes 65535.
            this.value = value & 0xFFFF;
        }

        public ZipShort(byte[] bytes) {
            this.value = (bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8;
        }

        public byte[] getBytes() {
            // Low byte first: 0x1234 gives {0x34, 0x12}.
            return new byte[]{(byte) value, (byte) (value >> 8)};
        }

        public int getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ZipShort && ((ZipShort) o).value == value;
        }

        @Override
        public int hashCode() {
            return value;
        }
    }
}
