/*
 * Downloads a url into a temporary file next to the target, resuming from the temp file's length
 * with a Range header and renaming it to the target once complete. prepareRequest adds the header,
 * handleResponse writes the body and reports progress at most every 500 ms, and onSuccess gets the
 * final path. setStopped can be called from another thread; the volatile flag is checked after
 * each buffer, and a stopped download keeps its temp file so a later run resumes from it.
 */
package com.garsadex.pocket.download.http;

import android.os.SystemClock;
import android.text.TextUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectionReleaseTrigger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 把url下载到path/fileName：先写入临时文件(fileName + ".download")，支持断点续传，完成后改名
 */
public class FileDownloadTask extends DownloadResponseHandler implements DownloadJob {
    private static final int BUFFER_SIZE = 8 * 1024;
    /**
     * 进度回调的最小间隔(毫秒)
     */
    private static final long PROGRESS_INTERVAL = 500;

    private final String url;
    private final File file;
    private final File tempFile;
    private volatile boolean stopped;

    public FileDownloadTask(String url, String path, String fileName) throws MalformedURLException {
        // The URL object only checks the address and throws MalformedURLException for a bad one;
        // it is not kept.
        new URL(url);
        this.url = url;
        // With an empty path both files are plain file names with no parent directory.
        File dir = TextUtils.isEmpty(path) ? null : new File(path);
        this.file = new File(dir, fileName);
        this.tempFile = new File(dir, fileName + ".download");
    }

    /**
     * 任务的key就是下载地址
     */
    public String getKey() {
        return url;
    }

    public File getFile() {
        return file;
    }

    public File getTempFile() {
        return tempFile;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * @param totalSize   文件总大小
     * @param currentSize 已下载大小
     * @param speed       下载速度(字节/秒)
     */
    public void onProgress(long totalSize, long currentSize, long speed) {
    }

    @Override
    protected void prepareRequest(HttpUriRequest request) {
        // 临时文件已有内容时从断点处继续
        if (tempFile.exists() && tempFile.length() > 0) {
            request.addHeader("Range", "bytes=" + tempFile.length() + "-");
        }
    }

    @Override
    protected void handleResponse(HttpResponse response) throws IOException {
        int code = response.getStatusLine().getStatusCode();
        // A 416 means the resume offset is no good, so the temp file is deleted and the next
        // request goes out without a Range header and starts at zero.
        if (code == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
            // 断点无效：丢掉临时文件，下次重新下载
            tempFile.delete();
            throw new HttpResponseException(code, response.getStatusLine().getReasonPhrase());
        }
        if (code >= 300) {
            throw new HttpResponseException(code, response.getStatusLine().getReasonPhrase());
        }
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            throw new IOException("empty response");
        }
        File parent = tempFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // 只有206才是续传，否则从头写
        long previous = code == HttpStatus.SC_PARTIAL_CONTENT ? tempFile.length() : 0;
        long length = entity.getContentLength();
        // Example: 4000 bytes already in the temp file and a 206 with Content-Length 6000 give a
        // total of 10000; an unknown length of -1 keeps the total at -1.
        long total = length < 0 ? -1 : previous + length;

        RandomAccessFile out = new RandomAccessFile(tempFile, "rw");
        InputStream in = entity.getContent();
        try {
            // setLength cuts the file to previous: on a 200 it empties the old partial file, and
            // on a 206 it keeps exactly the bytes the Range header started after.
            out.setLength(previous);
            out.seek(previous);
            byte[] buffer = new byte[BUFFER_SIZE];
            long current = previous;
            long startTime = SystemClock.elapsedRealtime();
            // Starting at 0 makes the first buffer report progress at once.
            long lastNotify = 0;
            int read;
            while (!stopped && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                current += read;
                long now = SystemClock.elapsedRealtime();
                if (now - lastNotify >= PROGRESS_INTERVAL) {
                    lastNotify = now;
                    // Speed counts only this session's bytes, so 64000 bytes in 2000 ms gives
                    // 32000 bytes/s; the minimum of 1 ms prevents division by zero.
                    long elapsed = Math.max(1, now - startTime);
                    onProgress(total, current, (current - previous) * 1000 / elapsed);
                }
            }
            // A stopped download returns without renaming or calling onSuccess, so the temp file
            // stays for resuming.
            if (stopped) {
                return;
            }
            // The final report uses speed 0, and it uses current as the total when the length was
            // unknown.
            onProgress(total < 0 ? current : total, current, 0);
        } finally {
            out.close();
            if (stopped && in instanceof ConnectionReleaseTrigger) {
                // 暂停时断开连接，不再读完剩下的内容
                ((ConnectionReleaseTrigger) in).abortConnection();
            } else {
                in.close();
            }
        }
        // An existing target file is removed first so the rename can put the download in its
        // place; a failed rename throws IOException, which ends up in onError.
        if (file.exists()) {
            file.delete();
        }
        if (!tempFile.renameTo(file)) {
            throw new IOException("rename failed: " + tempFile.getPath());
        }
        onSuccess(file.getPath());
    }
}
