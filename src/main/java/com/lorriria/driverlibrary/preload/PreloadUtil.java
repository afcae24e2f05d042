/*
 * Downloads a game resource zip and unpacks it into a folder under preloadPath that is derived
 * from the start URL. It then tells PreloadCallback which HTML file to open. preloadGame stores
 * the zip URL, callback and target folder in fields, then asks SPUtil whether this zip URL was the
 * last one unpacked; if so it answers at once on the caller's thread. Otherwise it wipes
 * preloadPath and hands off to downloadGameRes, which runs downRes and then unzip on a new thread,
 * where the callback then fires. unzip stores the zip URL in SPUtil only after every entry is
 * written, and that stored value is what the next check reads.
 */
package com.lorriria.driverlibrary.preload;

import android.content.Context;

import com.lorriria.driverlibrary.util.LogUtil;
import com.lorriria.driverlibrary.util.SPUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PreloadUtil {

    private final String TAG = PreloadUtil.class.getSimpleName();
    private final String ZIP_URL = "zipUrl";
    /**
     * Root for all unpacked games; deleteCache removes everything under it. It ends with a slash
     * because paths are built by plain string concatenation.
     */
    public static String preloadPath = "/sdcard/egretGame/hsjx/";
    private Context mContext;
    private StringBuffer mStringBuffer;
    private PreloadCallback mPreloadCallback;
    private String zipUrl;
    private String localDir;


    /**
     * Affects later calls only. The path must end with a separator, since localDir is built as
     * preloadPath plus a relative path with no leading slash.
     */
    public static void setPreloadPath(String path) {
        preloadPath = path;
    }

    public PreloadUtil(Context context) {
        mContext = context;
    }


    /**
     * @param zipUrl
     * @param url          开始的访问地址
     * @param preloadCallback
     */
    public void preloadGame(String zipUrl, String url, PreloadCallback preloadCallback) {
        // These fields are read later by downloadGameRes and by unzip on the worker thread.
        this.zipUrl = zipUrl;
        mPreloadCallback = preloadCallback;
        localDir = preloadPath + getFileDirByUrl(url);
        // Only the zip URL stored by the last successful unzip is compared; the folder contents
        // are not looked at.
        if (checkVersionExist(zipUrl, localDir)) {
            String indexHtmlString = getIndexHtml(localDir);
            if (mPreloadCallback != null) {
                mPreloadCallback.downloadFinish(true, "已经存在了ZIP包了啊", indexHtmlString);
            }
            return;
        }
        //有新的版本就删之前的
        deleteCache();
        // Recreates the target folder after the wipe so that downRes can create the zip file
        // inside it.
        File file = new File(localDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        downloadGameRes(zipUrl, localDir);
    }

    /**
     * 获取文件名
     *
     * @param savePath
     * @return
     */
    public String getIndexHtml(String savePath) {
        // Returns only the name, not a path, of the first plain file directly in savePath whose
        // name contains "html". Order follows listFiles, and subfolders are not searched. With no
        // match, "index.html" is the fallback.
        File file = new File(savePath);
        File[] files = file.listFiles();
        for (File f : files) {
            if (f.isFile()) {
                if (f.getName().contains("html")) {
                    return f.getName();
                }
            }
        }
        return "index.html";
    }

    public void deleteCache() {
        // Removes the whole preloadPath tree, so every game cached there goes, not just the
        // current one.
        File file = new File(preloadPath);
        deleteDirWihtFile(file);

    }

    /**
     * 通过sp去实现
     * 检查版本。sp中已记录该zip地址就返回true，否则返回false
     *
     * @param zipUrl
     * @param localGameRes
     * @return
     */
    private boolean checkVersionExist(String zipUrl, String localGameRes) {
        // Matches only when the stored string equals zipUrl exactly; localGameRes plays no part.
        if (zipUrl.equals(SPUtil.getInstance(mContext).getString(ZIP_URL))) {
            LogUtil.i(TAG, "sp:zip已经存在");
            return true;
        }
        return false;
    }

    private static String getFileDirByUrl(String url) {
        // Keeps everything up to and including the last '/', dropping the file name. A URL with no
        // '/' gives an empty string, because lastIndexOf returns -1.
        String resourceName = url.substring(0, url.lastIndexOf('/') + 1);
        resourceName = resourceName.replaceFirst("://", "/");
        // Colons left after the scheme (ports) are replaced with "#0A", so
        // "http://host:8080/game/index.html" gives "http/host#0A8080/game/".
        resourceName = resourceName.replace(":", "#0A");
        return resourceName;
    }

    private void downloadGameRes(final String zipUrl, String saveDir) {
        // The last path segment becomes the local file name, so ".../res/game.zip" is saved as
        // saveDir + "game.zip".
        String fileNames[] = zipUrl.split("/");
        final File file = new File(saveDir + fileNames[fileNames.length - 1]);
        // A zip file already on disk counts as done. It is not unzipped again and SPUtil is not
        // updated, and the HTML name comes from whatever saveDir already holds.
        if (file != null && file.exists()) {
            LogUtil.i(TAG, "zip包已经存在");
            if (mPreloadCallback != null) {
                String indexHtml = getIndexHtml(saveDir);
                mPreloadCallback.downloadFinish(true, "zip包已经存在", indexHtml);
            }
            return;
        }
        // Android forbids network I/O on the main thread, so the download and unzip run here and
        // the callback is invoked from this thread.
        Runnable netTask = new Runnable() {
            @Override
            public void run() {
                if (downRes(zipUrl, file)) {
                    unzip(file);
                } else {
                    if (mPreloadCallback != null) {
                        mPreloadCallback.downloadFinish(false, "", "error.html");
                    }
                }
            }
        };
        new Thread(netTask).start();
    }

    /**
     * Streams the response body to file in 4 KB chunks. It returns false only when connecting,
     * reading, writing or closing throws an exception.
     */
    private boolean downRes(String downloadUrl, File file) {
        int BUFFER_SIZE = 4 * 1024;
        int responseCode;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(downloadUrl);
            connection = (HttpURLConnection) url.openConnection();
            responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
                // Opened in append mode, so bytes go after any content the file already has.
                fileOutputStream = new FileOutputStream(file, true);
                byte[] buffer = new byte[BUFFER_SIZE];
                int bytesRead = 0;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, bytesRead);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // A failure while closing also makes the result false, since this return replaces the
            // one below.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }


    /**
     * 解压
     *
     * @param file
     */
    private void unzip(File file) {
        // Entries go next to the zip file, which downloadGameRes saved in localDir.
        String destDirPath = file.getParent() + "/";
        int size;
        int BUFFER = 4 * 1024;
        try {
            String destCanonicalPath = new File(destDirPath).getCanonicalPath();
            FileInputStream fis = new FileInputStream(file.getAbsolutePath());
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                FileOutputStream fos = null;
                try {
                    byte data[] = new byte[BUFFER];
                    String entryName = entry.getName();
                    File currentPathFile = new File(destDirPath + entryName);
                    String entryCanonicalPath = currentPathFile.getCanonicalPath();
                    // Rejects any entry whose resolved path leaves the destination. For example,
                    // "../x" resolves above destDirPath, which aborts extraction through the error
                    // callback.
                    if (!entryCanonicalPath.equals(destCanonicalPath)
                            && !entryCanonicalPath.startsWith(destCanonicalPath + File.separator)) {
                        throw new IOException("Zip entry is outside of the target dir: " + entryName);
                    }
                    // In zip format, names ending in '/' are directory entries, so only the folder
                    // is made.
                    if (entryName.endsWith("/")) {
                        currentPathFile.mkdirs();
                        continue;
                    }
                    // Parent folders are made here because a zip may list a file before its folder
                    // entry or leave folder entries out.
                    File dest = new File(currentPathFile.getParent());
                    if (!dest.exists()) {
                        dest.mkdirs();
                    }

                    //如果不是目录就创建文件 然后写入数据
                    fos = new FileOutputStream(currentPathFile);
                    BufferedOutputStream bufferedOut = new BufferedOutputStream(fos, BUFFER);
                    while ((size = zis.read(data, 0, BUFFER)) != -1) {
                        bufferedOut.write(data, 0, size);
                    }
                    bufferedOut.flush();
                    bufferedOut.close();
                } catch (Exception e) {
                    if (fos != null) {
                        fos.close();
                    }
                    zis.close();
                    if (mPreloadCallback != null) {
                        mPreloadCallback.downloadFinish(false, e.getMessage(), "error.html");
                    }
                    e.printStackTrace();
                    return;
                }
            }
            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (mPreloadCallback != null) {
                mPreloadCallback.downloadFinish(false, e.getMessage(), "error.html");
            }
            return;
        }
        // The zip URL is recorded, so the next run with it answers from the cache.
        SPUtil.getInstance(mContext).putString(ZIP_URL, zipUrl);
        if (mPreloadCallback != null) {
            // Same folder as destDirPath, because downloadGameRes saved the zip under localDir.
            String indexHtml = getIndexHtml(localDir);
            mPreloadCallback.downloadFinish(true, "", indexHtml);

        }
    }


    /**
     * Builds a newline-separated list of every file under path, with each directory's name after
     * its contents. mStringBuffer is only created once, so repeated calls append to earlier
     * results.
     */
    public StringBuffer loopDir(String path) {
        loopDir(new File(path));
        return mStringBuffer;
    }

    private void loopDir(File file) {
        if (mStringBuffer == null) {
            mStringBuffer = new StringBuffer();
        }
        if (file != null && file.exists() && file.isDirectory()) {
            for (File childFile : file.listFiles()) {
                if (childFile.isFile()) {

                    mStringBuffer.append(childFile.getName() + "\n");
                } else if (childFile.isDirectory()) {
                    loopDir(childFile);
                }
            }

            mStringBuffer.append(file.getName() + "\n");
        }
    }


    /**
     * Deletes depth-first, files first and then subfolders recursively, then the folder itself,
     * because File.delete fails on a non-empty directory. An argument that is not a directory is
     * deleted directly.
     */
    public void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            dir.delete();
        else {
            for (File file : dir.listFiles()) {
                if (file.isFile())
                    file.delete(); // 删除所有文件
                else if (file.isDirectory())
                    deleteDirWihtFile(file); // 递规的方式删除文件夹
            }
            dir.delete();
            // 删除目录本身
        }
    }

    /**
     * Receives the outcome of preloadGame: a success flag, a message and the HTML file name to
     * open, which is "error.html" when the download or unzip fails.
     */
    public interface PreloadCallback {
        public void downloadFinish(boolean isSuccess, String msg, String indexHml);
    }
}
