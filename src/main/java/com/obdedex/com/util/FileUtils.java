/*
 * Static file helpers for writing and reading UTF-8 text, copying streams and files, creating a
 * directory with a .nomedia marker, deleting files and trees, and measuring sizes. File writes go
 * through writeBytes, which syncs to storage before closing. Text reads go through readStream,
 * which closes the stream it reads.
 */
package com.obdedex.com.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.List;

/**
 * 文件操作助手
 */
public class FileUtils {

    private static final String CHARSET_UTF8 = "UTF-8";

    /**
     * 将字符串写到文本文件
     */
    public static void writeString(String str, File file) throws IOException {
        // A null string or file writes nothing and raises no error.
        if(str == null || file == null) return;
        writeBytes(str.getBytes(CHARSET_UTF8), file);
    }

    public static void writeBytes(byte[] bytes, File file) throws IOException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(bytes);
            out.flush();
            // sync forces the bytes onto storage before close, so a file written just before the
            // process dies, such as a crash log, is already on disk.
            out.getFD().sync();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * 将字符串写到流
     */
    public static void writeString(String str, OutputStream outputStream) throws IOException {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(
                    new OutputStreamWriter(outputStream, CHARSET_UTF8));
            writer.write(str);
        } finally {
            // Closing the writer also closes the caller's stream.
            if(writer != null) writer.close();
        }
    }

    /**
     * 读取文件内容
     */
    public static String readFile(File file) throws IOException {
        FileInputStream inputStream = new FileInputStream(file);
        return readStream(inputStream);
    }

    /**
     * 读取文本文件中的字符串
     */
    public static String readStream(InputStream inputStream) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(
                    new InputStreamReader(inputStream, CHARSET_UTF8));
            String line = null;
            // Lines are rejoined with \n and the last newline is dropped, so "a\r\nb\n" reads back
            // as "a\nb".
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
        } finally {
            if (reader != null) reader.close();
        }

        return builder.toString();
    }


    /**
     * 关闭流
     */
    public static void closeQuietly(Closeable is) {
        if (is == null) return;
        try {
            is.close();
        } catch (IOException e) {

            LogHelper.Logger.i("IOUtils", "error while close", e);
        }
    }

    /**
     * 保证目录存在，并且存在.nomedia
     */
    public static boolean ensureNoMediaDir(File dir) {
        // Returns true when the directory and its .nomedia file already exist or are created; the
        // .nomedia file keeps Android's media scanner from indexing the directory.
        if (!dir.exists() && !dir.mkdirs()) return false;
        try {
            File nomediaFile = new File(dir, ".nomedia");
            if (!nomediaFile.exists() && !nomediaFile.createNewFile()) return false;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断文件是否存在
     *
     * @param path 文件路径
     * @return true/false
     */
    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean delete(File file) {
        deleteRecursive(file);
        // Always true, whatever deleteRecursive managed to remove.
        return true;
    }


    /**
     * 真正的删除逻辑<br/>. 逻辑是:<br/>
     * 1.目录:顺序迭代逐个处理(删除文件和子目录), 再删除目录本身.<br/>
     * 2.文件:先重命名, 再删除重命名后的文件.
     */
    public static void deleteRecursive(File file) {
        // Children go before their directory because only an empty directory can be removed; a
        // path that does not exist is neither file nor directory and is skipped.
        if (file.isFile()) {
            deleteByRename(file);
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length != 0) {
                for (File f : files) {
                    deleteRecursive(f);
                }
                deleteByRename(file);
            } else {
                deleteByRename(file);
            }
        }

    }


    private static boolean deleteByRename(File f) {
        boolean successfulRename = false;

        if (f != null) {
            // The new name is the current time in ms in the same parent. If the rename fails, that
            // name does not exist, delete returns false and the original stays.
            String fName = f.getParent() + File.separator
                    + System.currentTimeMillis();

            File newFile = new File(fName);
            f.renameTo(newFile);
            successfulRename = newFile.delete();

        }
        return successfulRename;
    }

    public static boolean deleteTree(File dir) {
        // Only plain files are deleted: a directory's children are removed but the directory
        // itself stays. The walk stops with false at the first file that cannot be deleted, and an
        // empty directory gives true.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteTree(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return true;
        }
        return dir.delete();
    }

    /**
     * 流拷贝
     */
    public static void copy(InputStream is, OutputStream os)
            throws IOException {
        byte[] buf = new byte[1024];
        int readCount;

        // Reads until -1 and leaves both streams open for the caller.
        while ((readCount = is.read(buf)) >= 0) {
            os.write(buf, 0, readCount);
        }
    }

    /**
     * 文件拷贝
     *
     * @param source 源文件
     * @param target 目的文件
     * @throws IOException
     */
    public static void copyFile(File source, File target) throws IOException {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            copy(in, out);
        } finally {
            // Both streams are closed even when opening or copying fails; a null one is skipped.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * 获取大小
     */
    public static long getSize(File file) {
        return computeSize(file);
    }

    private static long getSizeByDu(File file) {

        if (file.isFile())
            return file.length();
        long sizeInteger = 0;
        if (file.isDirectory()) {
            try {
                // du -d 0 prints one total for the directory in KB, so "4\t./a.out" gives 4 * 1024
                // = 4096 bytes; the exit line is written to its standard input.
                java.lang.Process process = Runtime.getRuntime().exec(
                        "du -d 0 " + file.getAbsolutePath() + "\n");

                DataOutputStream dos = new DataOutputStream(
                        process.getOutputStream());
                dos.writeBytes("exit\n");
                dos.flush();

                process.getErrorStream().close();

                String size = readStream(process.getInputStream());

                if (TextUtils.isEmpty(size))
                    return -1l;

                LogHelper.Logger.d("IOUtils", "getFileSizeDU=" + size);

                // 示例:4	./a.out
                String[] lines = size.split("[\\n|\\r]");
                for (String line : lines) {
                    LogHelper.Logger.d("IOUtils", "line=" + line);

                    try {
                        String[] strings = line.split("\\t");
                        String str1 = strings.length > 0 ? strings[0] : "";
                        String str2 = strings.length > 1 ? strings[1] : "";

                        // Lines whose first tab-separated field is not a number are skipped by the
                        // catch below.
                        sizeInteger += Integer.parseInt(str1) * 1024;
                        LogHelper.Logger.d("IOUtils", str2 + " size=" + sizeInteger);

                    } catch (Exception e) {
                        // 忽略无法解析的行
                    }
                }

                process.waitFor();

            } catch (IOException e) {
                e.printStackTrace();
                // An IOException before any size was parsed gives -1; after that, the partial sum
                // is returned.
                if (sizeInteger == 0) {
                    return -1l;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return sizeInteger;
    }

    /**
     * Null or missing gives 0, and a plain file gives its length.
     */
    private static long computeSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }

        if (!file.isDirectory()) {
            return file.length();
        }

        // Walks breadth first with a queue of directories and adds length() of every entry below
        // the root, directories included; the root's own length is not counted.
        List<File> dirs = new LinkedList<>();
        dirs.add(file);
        long size = 0;
        while (!dirs.isEmpty()) {
            File dir = dirs.remove(0);
            if (!dir.exists()) {
                continue;
            }
            File[] listFiles = dir.listFiles();
            if (listFiles == null || listFiles.length == 0) {
                continue;
            }
            for (File child : listFiles) {
                size += child.length();
                if (child.isDirectory()) {
                    dirs.add(child);
                }
            }
        }
        return size;
    }

}
