/*
 * Downloads a URL into a temporary file by splitting it into threadCount byte ranges. Each range
 * is fetched by a DownloadThread over its own HTTP Range request and written through its own
 * RandomAccessFile at its offset. download() blocks on a CountDownLatch until every range finishes
 * or fails, then renames the temp file to fileName and reports through the callback. The cancelled
 * flag is shared: cancel() or any failing thread sets it, the other threads stop at their next
 * buffer, and download() then skips the rename.
 */
package com.tellarix.app.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadFileUtils {

    private final String tag = "DownloadFileUtils";

    /**
     * Caps how many ranges are fetched at once; when threadCount is above 5, the extra ranges wait
     * in the queue until a worker is free.
     */
    private final int threadPoolSize = 5;
    /**
     * Used both as the buffered stream size and as the read buffer, so each read moves at most 100
     * KiB.
     */
    private final int bufferSize = 100 * 1024;

    URL url;
    private String sourceUrl;
    private String saveDir;
    private String fileName;
    private String tempFileName;
    DownloadFileCallback callback;

    private int threadCount;
    private long contentLength;
    volatile long downloadedBytes;

    private HttpURLConnection connection;
    private ExecutorService executor;
    private RandomAccessFile file;
    private long blockSize;

    public long getContentLength() {
        return contentLength;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    volatile boolean cancelled = false;

    public DownloadFileUtils(String sourceUrl, String saveDir, String fileName,
                             String tempFileName, int threadCount, DownloadFileCallback callback) {
        this.sourceUrl = sourceUrl;
        this.saveDir = saveDir;
        this.fileName = fileName;
        this.tempFileName = tempFileName;
        this.threadCount = threadCount;
        this.callback = callback;
    }

    public boolean download() {
        boolean result = false;
        try {
            url = new URL(sourceUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // This first request is only used for the status code and the total length, and its
            // body is never read. Any status other than 200 returns false without calling the
            // callback.
            int returnCode = connection.getResponseCode();
            if (returnCode == 200) {
                File temp = new File(saveDir, tempFileName);
                if (!temp.getParentFile().exists()) {
                    temp.getParentFile().mkdirs();
                }
                contentLength = connection.getContentLength();
                // The +1 makes the blocks cover every byte despite integer division. Example: 1000
                // bytes over 3 threads gives blockSize 334 and the ranges 0-333, 334-667 and
                // 668-1001; the last range runs past the end, which a Range request allows.
                blockSize = (contentLength / threadCount) + 1;

                executor = Executors.newFixedThreadPool(threadPoolSize);

                CountDownLatch countDownLatch = new CountDownLatch(threadCount);

                for (int i = 0; i < threadCount; i++) {
                    long startPosition = i * blockSize;
                    long endPosition = (i + 1) * blockSize - 1;
                    // Each thread gets its own handle, opened in "rwd" mode so content is written
                    // synchronously and positioned at the start of its range, and the thread
                    // closes it when done. The field only keeps the last handle.
                    file = new RandomAccessFile(temp, "rwd");
                    file.seek(startPosition);
                    executor.execute(new DownloadThread(this, i + 1, startPosition,
                            endPosition, file, countDownLatch));
                    // 使用start和end表示下载的文件块，就可以实现断点续传下载。这里没做断点续传
                }

                // Failed threads also count down, so this returns once every task has ended.
                countDownLatch.await();
                executor.shutdown();

                // After a cancel nothing is reported here, because cancel() or the failing thread
                // has already called downloadError.
                if (!cancelled) {
                    result = temp.renameTo(new File(saveDir, fileName));
                    // A false result from renameTo is reported as an error with a null exception.
                    if (result) {
                        callback.downloadSuccess(null);
                    } else {
                        callback.downloadError(null, "");
                    }
                }
            }
        } catch (Exception e) {
            callback.downloadError(e, "");
            e.printStackTrace();
        }
        return result;
    }

    static class DownloadThread implements Runnable {

        private int threadIndex;

        private long startByte;
        private long endByte;

        private RandomAccessFile file;
        private CountDownLatch countDownLatch;

        final DownloadFileUtils owner;

        public DownloadThread(DownloadFileUtils downloadFileUtils, int threadIndex,
                              long startByte, long endByte, RandomAccessFile file,
                              CountDownLatch countDownLatch) {
            this.owner = downloadFileUtils;
            this.threadIndex = threadIndex;
            this.startByte = startByte;
            this.endByte = endByte;
            this.file = file;
            this.countDownLatch = countDownLatch;
        }

        @Override
        public void run() {
            try {
                HttpURLConnection connection = (HttpURLConnection) owner.url
                        .openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Connection", "Keep-Alive");
                // Five minutes.
                connection.setConnectTimeout(5 * 60 * 1000);
                connection.setAllowUserInteraction(true);
                connection.setRequestProperty("Range", "bytes=" + startByte
                        + "-" + endByte);
                InputStream inputStream = new BufferedInputStream(
                        connection.getInputStream(), owner.bufferSize);

                byte[] bytes = new byte[owner.bufferSize];

                int length = -1;

                while (!owner.cancelled
                        && (length = inputStream.read(bytes)) != -1) {
                    file.write(bytes, 0, length);
                    // Using += on a volatile long is not atomic, so the lock serialises updates
                    // from the worker threads and getDownloadedBytes can read progress from
                    // another thread.
                    synchronized (owner) {
                        owner.downloadedBytes += length;
                    }
                }

                inputStream.close();
                file.close();
                connection.disconnect();

                // Counting down only after closing means download() never renames a file that is
                // still open for writing.
                countDownLatch.countDown();
            } catch (Exception e) {
                // Setting cancelled stops the sibling threads and keeps download() from renaming a
                // partial file. Each failing thread reports its own error, so the callback may see
                // several.
                owner.cancelled = true;
                e.printStackTrace();
                owner.callback.downloadError(e, "");
                // release the waiting download() call
                countDownLatch.countDown();
            }
        }
    }

    public void cancel() {
        cancelled = true;
        // Reports the cancel as an error right away, before the worker threads have stopped.
        callback.downloadError(null, "");
    }

}
