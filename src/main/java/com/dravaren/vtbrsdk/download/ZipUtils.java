/*
 * Extracts a zip archive into a target directory and reports progress as an integer percentage
 * through ZipProgressCallback. There are two ways to do it: a static path that reads entries one
 * after another from a stream, and an instance path that extracts entries in parallel from a
 * ZipFile. Both compute progress as bytes extracted × 100 / the sum of the entries' uncompressed
 * sizes. Both also resolve each entry path through entryFile, which rejects names whose canonical
 * path falls outside the target directory. In the parallel path, the public method checks every
 * entry, creates folders and fills the shared entries list before the private overload submits
 * tasks and waits on the latch.
 */
package com.dravaren.vtbrsdk.download;

import com.dravaren.vtbrsdk.download.listener.ZipProgressCallback;
import com.dravaren.vtbrsdk.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    private static final String TAG = ZipUtils.class.getSimpleName();

    public static int threadCount;

    private List<ZipEntry> entries = new ArrayList<>();    //未解压缩的文件目录

    /**
     * Grows by each entry's getSize() in unzipMultiThread and is the divisor for progress; a total
     * of zero or less turns progress updates off.
     */
    private long totalsize = 0;  //总解压缩文件的大小
    private long sumsize = 0;      //解压缩文件总大小

    /**
     * Holds one count per collected entry. It is released by the tasks it is passed to, or by the
     * path that handles a failed submission.
     */
    private CountDownLatch latch;   //控制解压是否完毕

    /**
     * Static, so progress updates from every instance share one lock, not only those of a single
     * extraction.
     */
    static Lock lock = new ReentrantLock();

    public int fileCounts = 0;

    //线程异常终止标志
    private boolean listen = true;
    private int num = 0;

    /**
     * Reads entries in archive order with ZipInputStream, copying each file through a 1 KB buffer.
     * A ZipException or IOException reaches the caller after the finally block has tried to close
     * the streams.
     */
    public static void unzipSingleThread(String zipFile, String descDir, ZipProgressCallback callback)
            throws IOException {
        // Opens the archive a second time as a ZipFile; it yields 0 if that fails, which turns
        // progress reporting off below.
        long totalSize = ZipUtils.getZipTrueSize(zipFile);
        ZipInputStream zin = null;
        FileOutputStream out = null;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(zipFile);
            zin = new ZipInputStream(fin);
            ZipEntry entry = null;
            File file = null;
            long sum = 0; //解压缩文件总大小
            while ((entry = zin.getNextEntry()) != null) {
                String entryName = entry.getName();
                if (entry.isDirectory()) {
                    // Directory names end with '/', which is dropped before resolving, e.g. "img/"
                    // becomes "img".
                    entryName = entryName.substring(0, entryName.length() - 1);
                    file = entryFile(descDir, entryName);
                    file.mkdirs();
                } else {
                    file = entryFile(descDir, entryName);
                    // createNewFile needs the parent folder to exist already; in this method it
                    // exists only if an earlier directory entry created it.
                    file.createNewFile();
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int length = 0;
                    // read returns -1 at the end of the current entry, not of the whole archive.
                    while ((length = zin.read(buffer)) != -1) {
                        sum += length;
                        if (callback != null && totalSize > 0) {
                            // The product is taken in long, so 3,000 of 12,000 bytes gives 300,000
                            // / 12,000 = 25 without int overflow.
                            int progress = (int) (sum * 100 / totalSize);
                            callback.progressUpdate(progress);
                        }
                        out.write(buffer, 0, length);
                        out.flush();
                    }
                    out.close();
                }
            }
        } catch (ZipException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                fin.close();
                zin.close();
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Compares canonical paths, so a name such as "../x" that resolves outside descDir raises
     * ZipException. The trailing separator added to basePath keeps a sibling like "/data/out2"
     * from matching "/data/out", and the second test accepts a name that resolves to descDir
     * itself. The File returned is the joined path, not the canonical one.
     */
    private static File entryFile(String descDir, String entryName) throws IOException {
        File file = new File(descDir + File.separator + entryName);
        String basePath = new File(descDir + File.separator).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        String filePath = file.getCanonicalPath();
        if (!filePath.startsWith(basePath) && !(filePath + File.separator).equals(basePath)) {
            throw new ZipException("Entry is outside of the target dir: " + entryName);
        }
        return file;
    }

    /**
     * Adds up the uncompressed sizes recorded in the archive; an entry of unknown size adds -1. On
     * IOException the trace is printed and the sum so far is returned, which is 0 if the file
     * could not be opened.
     */
    public static long getZipTrueSize(String filepath) {
        long size = 0;
        Enumeration entries;
        try (ZipFile zipFile = new ZipFile(filepath)) {
            entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                size += entry.getSize();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return size;
    }

    /*
     * 解压压缩包
     */
    public void unzipMultiThread(String zipFile, String descDir, ZipProgressCallback callback) throws IOException {
        // Resets per-call state. The ZipFile opened below stays open until the private overload
        // closes it after the latch is released.
        entries.clear();
        num = 0;
        listen = true;
        File pathFile = new File(descDir);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        ZipFile zip = new ZipFile(zipFile);
        // First pass: every entry name is checked before anything is extracted. On a rejection the
        // ZipFile is closed and the exception rethrown, but folders made for earlier entries
        // remain.
        for (Enumeration<?> zipEntries = zip.entries(); zipEntries.hasMoreElements(); ) {
            ZipEntry entry = (ZipEntry) zipEntries.nextElement();
            try {
                entryFile(descDir, entry.getName());
            } catch (IOException e) {
                zip.close();
                throw e;
            }
            totalsize += entry.getSize();
            if (entry.isDirectory()) {
                String name = entry.getName().substring(0, entry.getName().length() - 1);
                String outPath = (descDir + File.separator + name);
                // mkdir makes only one level; missing parents are made by the loop below.
                new File(outPath).mkdir();
            }
            // For "a/b/c.txt" this builds "a/" and then "a/b/", checks each one and creates it if
            // it is missing. The last segment is skipped because it is the entry itself.
            if (entry.getName().length() > 0) {
                String[] fileName = entry.getName().split("/");
                String folder = "";
                for (int i = 0; i < fileName.length; i++) {
                    if (i == fileName.length - 1) {
                        break;
                    }
                    folder += fileName[i] + "/";
                    File fileFolder;
                    try {
                        fileFolder = entryFile(descDir, folder);
                    } catch (IOException e) {
                        zip.close();
                        throw e;
                    }
                    if (!fileFolder.exists()) {
                        fileFolder.mkdir();
                    }
                }
            }
            entries.add(entry);
        }
        // Every entry, directories included, is submitted below and must release one count.
        latch = new CountDownLatch(entries.size());
        unzipMultiThread(zip, descDir, callback);
        // listen is cleared by a failed task or a rejected submission, and is only checked after
        // the latch has been awaited.
        if (!listen) {
            throw new ZipException("Unzip failed: " + zipFile);
        }
    }

    /**
     * Runs a pool of exactly two threads with a queue of three. When both threads are busy and the
     * queue is full, CallerRunsPolicy runs the task on the calling thread, which also slows
     * submission. The latch, not pool termination, decides when extraction is over, and only then
     * is the ZipFile closed.
     */
    private void unzipMultiThread(final ZipFile zipFile, final String descDir, final ZipProgressCallback callback) {
        ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(3);
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(2, 2, 1, TimeUnit.HOURS, queue,
                new ThreadPoolExecutor.CallerRunsPolicy());
        for (int i = 0; i < entries.size(); i++) {
            final ZipEntry zipEntry = entries.get(i);
            try {
                threadPool.execute(new MultiThreadEntry(latch, zipFile, zipEntry, descDir, new UnzipCallBack() {

                    @Override
                    public void getUnzipSize(long size) {
                        // Progress is sumsize * 100 / totalsize, e.g. 6,000 of 24,000 bytes
                        // reports 25. The callback runs on the reporting worker thread while the
                        // lock is held.
                        lock.lock();
                        sumsize += size;
                        if (callback != null && totalsize > 0) {
                            int progress = (int) (sumsize * 100 / totalsize);
                            callback.progressUpdate(progress);
                        }
                        lock.unlock();
                    }

                    @Override
                    public void unzipFailed(IOException e) {
                        // Only records the failure; the exception is not kept, so the caller's
                        // ZipException carries just the archive path.
                        listen = false;
                    }
                }));
            } catch (Exception e) {
                // If submission throws, the entry's count is released so await() does not wait for
                // a task that never ran, and the run is marked failed.
                e.printStackTrace();
                listen = false;
                latch.countDown();
            }
        }
        // shutdown lets queued tasks finish but does not wait for them.
        threadPool.shutdown();
        try {
            latch.await();
            LogUtils.e(TAG, "解压完成");
            Thread.sleep(200);
            zipFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Given to each MultiThreadEntry task. Here getUnzipSize adds to the shared progress total and
     * unzipFailed marks the run failed.
     */
    public interface UnzipCallBack {
        void getUnzipSize(long size);

        void unzipFailed(IOException e);
    }
}
