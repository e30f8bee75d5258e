package com.drateto.util;

/** Zstandard compression of message bodies, through the zstd-jni library. */
public class Zstd {
    public static byte[] compress(byte[] data) {
        return com.github.luben.zstd.Zstd.compress(data);
    }

    /** Decompresses one frame; its header must state the original size. */
    public static byte[] decompress(byte[] data) {
        return com.github.luben.zstd.Zstd.decompress(data, (int) com.github.luben.zstd.Zstd.getFrameContentSize(data));
    }
}
