/*
 * Extracts one zip entry on its own thread. The constructor opens the entry's stream, run copies
 * it to a file under the output directory, and the shared latch is counted down on every outcome,
 * so a waiter is released even after a failure. Failures go to unzipFailed and the byte count to
 * getUnzipSize.
 */
package com.dravaren.vtbrsdk.download;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class MultiThreadEntry implements Runnable {
    public static final int BUFFER_SIZE = 8192;
    private BufferedInputStream bis;
    private ZipFile zipFile;
    private ZipEntry zipEntry;
    private long sumLength = 0;
    private String outputDirectory;
    private ZipUtils.UnzipCallBack unzipCallBack;
    private CountDownLatch _latch;

    public MultiThreadEntry(CountDownLatch countDownLatch, ZipFile file, ZipEntry entry, String directory, ZipUtils.UnzipCallBack callBack) throws IOException {
        this.unzipCallBack = callBack;
        this.zipEntry = entry;
        this.outputDirectory = directory;
        this._latch = countDownLatch;
        // Opened eagerly, so a failing getInputStream makes the constructor throw, and the stream
        // stays open until run closes it.
        this.bis = new BufferedInputStream(file.getInputStream(entry));
    }

    @Override
    public void run() {
        try {
            unzipFiles(zipEntry, outputDirectory);
        } catch (IOException e) {
            e.printStackTrace();
            if (null != unzipCallBack) {
                unzipCallBack.unzipFailed(e);
            }
            try {
                bis.close();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        } finally {
            // Counted down before the size is reported, so a waiter may resume before getUnzipSize
            // runs.
            _latch.countDown();
            try {
                if (null != unzipCallBack) {
                    unzipCallBack.getUnzipSize(sumLength);
                }
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void unzipFiles(ZipEntry zipEntry, String outputDirectory) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];

        if (!zipEntry.isDirectory()) {

            String name = zipEntry.getName();
            // Encoding and decoding with the same charset keeps GBK-mappable characters and turns
            // any others into '?'.
            name = new String(name.getBytes("GBK"), "GBK");

            // The entry's parent folder must already exist; otherwise FileOutputStream throws and
            // run reports the failure.
            File outputFile = resolveEntryFile(outputDirectory, name);
            FileOutputStream fos = new FileOutputStream(outputFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);
            int curr = 0;

            while ((curr = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                sumLength += curr;
                bos.write(buffer, 0, curr);
            }
            bos.flush();
            bos.close();
            bis.close();
        }
    }

    private static File resolveEntryFile(String outputDirectory, String name) throws IOException {
        // The trailing separator makes the prefix test match whole folder names: base /data/out
        // becomes /data/out/, so /data/outside/x fails it while ../ names throw.
        String basePath = new File(outputDirectory + File.separator).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        File target = new File(outputDirectory + File.separator + name);
        if (!target.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Zip entry is outside of the target dir: " + name);
        }
        return target;
    }
}
