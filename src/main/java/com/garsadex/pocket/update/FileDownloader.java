/*
 * Downloads one URL into a named file in a directory and resumes an interrupted transfer with an
 * HTTP Range request. Bytes go into baseName.DOWNLOADING, and the expected total length is kept in
 * a separate baseNameINFO file; on success the partial file is renamed to the final name and the
 * info file is deleted. Callers construct the object, set a listener, then call download() on a
 * worker thread. doDownload posts numbered messages to the Handler, which calls the listener on
 * the thread whose looper it took at construction. cancel() only sets a flag that the read loop
 * checks.
 */
package com.garsadex.pocket.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.MimeTypes;
import com.garsadex.pocket.utils.StorageUtils;
import com.garsadex.pocket.utils.ToastUtils;
import com.garsadex.procuratorate.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    private static final String TAG = FileDownloader.class.getSimpleName();

    /**
     * onStarted receives the response's content length; onProgress receives the absolute bytes on
     * disk and the stored total; onCompleted receives the final path.
     */
    public static interface DownloadListener {
        public void onStarted(long maxValue);

        /**
         * @param progress 当前进度
         * @param max 最大值
         */
        public void onProgress(long progress, long max);

        public void onCompleted(String path);
        public void onFailed();
    }

    // 实例内容
    protected boolean cancelled;
    /**
     * Current write offset and Range start: the bytes already in the .DOWNLOADING file plus those
     * read since.
     */
    protected long downloadedBytes;
    protected String url;
    protected DownloadListener listener;
    protected String filePath;
    protected String fileName;
    protected String baseName;
    protected String extension;
    /**
     * Full file size, 0 until saved or loaded; passed as max to onProgress.
     */
    protected long totalLength;
    protected File downloadingFile;
    protected String downloadingPath;
    protected File infoFile;
    protected String infoPath;
    protected File directory;

    /**
     * Created with no explicit looper, so it takes the looper of the thread that constructs this
     * object. Message codes are 1 started, 2 progress, 3 completed and 4 failed.
     */
    protected Handler handler = new Handler() {

        /* (non-Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (listener == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    Long length1 = (Long) msg.obj;
                    // A null payload becomes 0, so the listener never receives null.
                    length1 = length1 == null ? 0 : length1;
                    listener.onStarted(length1);
                    break;
                case 2:
                    Long len = (Long) msg.obj;
                    len = len == null ? 0 : len;
                    // The payload is the total bytes on disk, resumed part included, so progress
                    // against totalLength stays correct after a resume.
                    listener.onProgress(len, totalLength);
                    break;
                case 3:
                    String file = (String) msg.obj;
                    listener.onCompleted(file);
                    break;
                case 4:
                    listener.onFailed();
                    break;

            }
        }

    };

    public FileDownloader(File parent, String name, String url) {
        if (!parent.exists()) {
            parent.mkdirs();
        }
        directory = parent;
        fileName = name;
        File f = new File(parent, name);
        filePath = f.getAbsolutePath();
        this.url = url;
        // "update.apk" gives baseName "update" and extension ".apk", so the partial file is
        // "update.DOWNLOADING" and the info file "updateINFO", both in the same directory; with no
        // dot, extension stays null.
        int lastDotIndex = name.lastIndexOf('.');
        if (lastDotIndex != -1) {
            baseName = name.substring(0, lastDotIndex);
            extension = name.substring(lastDotIndex);
        } else {
            baseName = name;
        }
        downloadingFile = new File(parent, baseName + ".DOWNLOADING");
        downloadingPath = downloadingFile.getAbsolutePath();
        infoFile = new File(parent, baseName + "INFO");
        infoPath = infoFile.getAbsolutePath();
    }

    /**
     * 断点续传的代码，是否已有记录，可以继续断点
     */
    public boolean isResumable(){
        // Both the partial data and the recorded total length must exist before resuming.
        return infoFile != null && downloadingFile != null && infoFile.exists() && downloadingFile.exists();
    }

    /**
     * 记录和读取下载的文件大小，用于断点续传相关的
     */
    public long loadTotalLength(){
        // A positive cached value skips the file; if the read fails, the field keeps its previous
        // value, which is 0 on a fresh object.
        if (totalLength > 0) {
            return totalLength;
        }
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new FileInputStream(infoFile));
            // Reads the 8-byte big-endian long that saveTotalLength wrote.
            totalLength = dis.readLong();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return totalLength;
    }

    /**
     * Caches the length and overwrites the info file with it as a single long.
     */
    public void saveTotalLength(long length){
        this.totalLength = length;
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(infoFile));
            out.writeLong(totalLength);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 即使是断点下载功能，因为该变量是下载一开始置为当前已下载文件大小的，只有第一次从0，还能累加该变量
     */
    public void addDownloadedBytes(long bytes){
        // Called once per chunk in doDownload, so it also moves the position used by the next
        // seek.
        downloadedBytes += bytes;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes){
        this.downloadedBytes = downloadedBytes;
    }

    public String getUrl(){
        return url;
    }

    public void setListener(DownloadListener listener){
        this.listener = listener;
    }

    public Handler getHandler(){
        return this.handler;
    }

    public File getDownloadingFile(){
        return downloadingFile;
    }

    public boolean isCancelled(){
        return this.cancelled;
    }

    /**
     * Checks only the final name; a partial .DOWNLOADING file does not count.
     */
    public boolean isDownloaded() {
        File f = new File(filePath);
        return f.exists();
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Blocking, so it must not run on the main thread. When resume records exist, the offset
     * starts at the partial file's length (for example 4,194,304 bytes), and doDownload requests
     * only the rest.
     */
    public void download(){
        if (isResumable()) {
            setDownloadedBytes(downloadingFile.length());
        }

        doDownload(this);
    }

    public void cancel() {
        // Takes effect at the next loop check; no message is sent, and the partial and info files
        // stay in place for a later resume.
        cancelled = true;
    }

    protected void renameToFinal(){
        // Rebuilds the final name from its parts, then removes the info file so that a later run
        // is not treated as resumable.
        File fin = new File(directory, baseName + extension);
        downloadingFile.renameTo(fin);
        if (infoFile != null && infoFile.exists()) {
            infoFile.delete();
        }
    }

    /**
     * try to open downloaded file
     * @return true if successful, false otherwise
     */
    public boolean openDownloadedFile() {
        // True only when external storage is mounted, the file exists and startActivity did not
        // throw.
        boolean isFileExist = false;
        if (StorageUtils.isExternalStorageMounted()) {
            final Intent i2 = new Intent();
            File f = new File(directory, fileName);
            if (f.exists()) {
                i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i2.setAction(Intent.ACTION_VIEW);
                String type = MimeTypes.getMimeType(f.getName());
                i2.setDataAndType(Uri.fromFile(f), type);
                try {
                    MoaApplication.getInstance2().suppressBackgroundSwitch();
                    MoaApplication.getInstance2().startActivity(i2);
                    isFileExist = true;
                } catch (Exception ex) {
                    MoaApplication.getInstance2().resumeBackgroundSwitch();
                    ToastUtils.show(MoaApplication.getInstance2(), MoaApplication.getInstance2().getString(R.string.can_not_open_attachment));
                }
            }
        }
        return isFileExist;
    }

    public static void doDownload(FileDownloader downloader){
        try {
            URL resourceUrl = new URL(downloader.getUrl());
            HttpURLConnection conn = (HttpURLConnection) resourceUrl.openConnection();
            // Requests everything from the current offset: bytes=0- on a fresh start, or
            // bytes=4194304- after 4 MiB were kept.
            conn.addRequestProperty("Range", "bytes=" + downloader.getDownloadedBytes() + "-");
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(false);
            int resCode = conn.getResponseCode();
            // A 200 response means the server sent the whole file, for example after ignoring
            // Range, so the offset is reset and the partial file is truncated below; a 206 keeps
            // both and continues from the offset.
            if (resCode == 200 || resCode == 206) {
                if (resCode == 200) {
                    downloader.setDownloadedBytes(0);
                }
                // For a 206 this is the remaining length, not the file size, so a resumed run
                // loads the total instead of saving it. Example: a 10 MiB file with 4 MiB kept
                // gives a content length of 6 MiB and a totalLength of 10 MiB.
                int length = conn.getContentLength();
                if (downloader.getDownloadedBytes() <=0) {
                    downloader.saveTotalLength(length);
                } else {
                    downloader.loadTotalLength();//给downloader的totalLength赋值
                }

                //通知开始下载
                Message startDownLoadMsg = Message.obtain();
                startDownLoadMsg.what = 1;
                // After a resume, onStarted therefore receives the remaining byte count, not the
                // full size.
                startDownLoadMsg.obj = (long) length;
                downloader.getHandler().sendMessage(startDownLoadMsg);

                RandomAccessFile raf = new RandomAccessFile(downloader.getDownloadingFile(), "rw");
                if (resCode == 200) {
                    // A full response writes from byte 0, so leftover bytes from an earlier
                    // partial file are cut off first.
                    raf.setLength(0);
                }
                InputStream is = conn.getInputStream();

                //1.读取网络文件放到sd文件
                int bufferSize = 64 * 1024;
                byte[] buffer = new byte[bufferSize];
                int read = -1;

                long lastProgress = 0;
                long lastTs = 0;

                // Cancellation is checked before each read; the loop otherwise ends at end of
                // stream.
                while (!downloader.isCancelled() && (read = is.read(buffer)) != -1) {
                    // Each chunk is written at the running offset, which equals the file's size
                    // after a resume or a truncation.
                    raf.seek(downloader.getDownloadedBytes());
                    raf.write(buffer, 0, read);

                    downloader.addDownloadedBytes(read);

                    long total = downloader.getDownloadedBytes();
                    long curTs = System.currentTimeMillis();
                    // Progress is throttled to updates with more than 1024 new bytes and at least
                    // 1000 ms since the last report. Because lastTs starts at 0, the first update
                    // that passes the byte threshold is sent at once.
                    if ((total - lastProgress) > 1024 &&  (curTs - lastTs) >= 1000) {
                        lastProgress = total;
                        lastTs = curTs;

                        Message msg = Message.obtain();
                        msg.what = 2;
                        msg.obj = total;
                        downloader.getHandler().sendMessage(msg);
                    }
                }
                // A cancelled run skips the rename and sends no message.
                if (!downloader.isCancelled()) {
                    //改名
                    downloader.renameToFinal();
                    //通知下载成功 =======================================================
                    Message successMsg = Message.obtain();
                    successMsg.what = 3;
                    successMsg.obj = downloader.filePath;
                    downloader.getHandler().sendMessage(successMsg);
                }
            } else {
                // Any other status code counts as failure, and any exception, such as a malformed
                // URL or an I/O error, also sends message 4.
                downloader.getHandler().sendEmptyMessage(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
            downloader.getHandler().sendEmptyMessage(4);
        }

    }



}
