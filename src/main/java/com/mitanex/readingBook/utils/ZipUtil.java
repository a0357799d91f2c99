/*
 * Writes zip archives from the file system. zipMutilFile packs the direct children of one folder
 * byte by byte. zipFile walks a file or folder recursively, writing through a buffered stream that
 * feeds the zip stream's current entry.
 */
package com.mitanex.readingBook.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	  /**
     * 压缩文件夹下的所有文件
     *
     * @param srcFileString 要添加文件的文件夹的绝对路径
     * @param zipFileString 压缩后的zip文件的绝对路径
     * @throws FileNotFoundException 源路径不是文件夹
     * @throws IOException 压缩失败
     */
    public static File zipMutilFile(String srcFileString, String zipFileString)
            throws IOException {

        File file = new File(srcFileString);
        if (!file.isDirectory())
            throw new FileNotFoundException("This file is not a directory.");

        File zipFile = new File(zipFileString);

        try {
            ZipOutputStream outZip = new ZipOutputStream(
                    new FileOutputStream(zipFile));
            // Only direct children are packed, each named folder name, platform separator, child
            // name; the separator is not necessarily "/".
            File[] files = file.listFiles();
            for (File f : files) {
                InputStream input = new FileInputStream(f);
                outZip.putNextEntry(new ZipEntry(file.getName() + File.separator
                        + f.getName()));
                int temp = 0;
                while ((temp = input.read()) != -1) {
                    outZip.write(temp);
                }
                input.close();
            }

            outZip.close();
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is printed and then rethrown, so callers still see the failure.
            throw e;
        }
        return zipFile;
    }
    
    public static void zipFile(String outFile, File inputFile)
            throws Exception {
        // 创建zip
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outFile));
        // 创建缓冲输出流
        BufferedOutputStream bos = new BufferedOutputStream(out);

        // 递归压缩
        zip(out, inputFile, inputFile.getName(), bos);
        // Closing the buffer flushes its last bytes into the final entry before the zip stream is
        // finished.
        bos.close();
        out.close();
    }

    private static void zip(ZipOutputStream out, File f, String base,
                            BufferedOutputStream bo) throws Exception {
        if (f.isDirectory()) { // 若传入的参数是文件夹，cd 进入下层文件夹
            File[] fl = f.listFiles();
            // An empty folder still gets an entry ending in "/", so it is kept in the archive. For
            // example, a folder docs holding a.txt and an empty img yields the entries docs/a.txt
            // and docs/img/.
            if (fl.length == 0) {

                out.putNextEntry(new ZipEntry(base + "/"));
            }
            for (int i = 0; i < fl.length; i++) {

                zip(out, fl[i], base + "/" + fl[i].getName(), bo); // 递归
            }
        } else { //否则跳出递归
            // Bytes are written through bo, which wraps out, so once flushed they land in the
            // entry opened here.
            out.putNextEntry(new ZipEntry(base));

            FileInputStream in = new FileInputStream(f);

            BufferedInputStream bi = new BufferedInputStream(in);
            int b;


            while ((b = bi.read()) != -1) {
                bo.write(b);
            }
            // 写完当前条目，避免缓冲数据落入下一个条目
            bo.flush();
            bi.close();
            in.close();
        }
    }
}
