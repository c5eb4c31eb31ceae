/*
 * Converts bytes to whole megabytes of 1,048,576 bytes, truncating toward zero, so 1,572,864 gives
 * 1.
 */
package app.collector;

class MemoryUtils {

    public static long bytesToMegabytes(long bytes) {
        return (bytes / (1024 * 1024));
    }

}
