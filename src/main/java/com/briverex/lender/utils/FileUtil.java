package com.briverex.lender.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import com.briverex.lender.application.LoanApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The app's folders and file helpers. Every folder lies under the app's own storage
 * (getExternalFilesDir, or getFilesDir when there is no external storage) and its path ends with
 * a separator, so callers append names directly.
 */
public class FileUtil {

    private static String getRootPath() {
        Context context = LoanApplication.getInstance();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return root.getAbsolutePath() + File.separator;
    }

    /**
     * Downloaded React Native bundles, one folder per bundle.
     */
    public static String getBundlePath() {
        return getRootPath() + "bundle" + File.separator;
    }

    /**
     * Debug log files (request/, statistic/, other/, error/ below it).
     */
    public static String getLogPath() {
        return getRootPath() + "log" + File.separator;
    }

    /**
     * Images the app writes for itself: crops, copies, captures, shares.
     */
    public static String getCacheImagePath() {
        return getRootPath() + "image" + File.separator;
    }

    /**
     * Downloaded app updates.
     */
    public static String getApkPath() {
        return getRootPath() + "apk" + File.separator;
    }

    /**
     * Camera shots and saved pictures: the app's own DCIM/Camera folder.
     */
    public static String getDCIMCameraPath() {
        Context context = LoanApplication.getInstance();
        File dcim = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        String dcimPath = dcim != null ? dcim.getAbsolutePath() + File.separator : getRootPath() + Environment.DIRECTORY_DCIM + File.separator;
        return dcimPath + "Camera" + File.separator;
    }

    /**
     * Logs the folders above (debug mode only).
     */
    public static void logPaths() {
        L.v("FileUtil=====> bundle: " + getBundlePath());
        L.v("FileUtil=====> log: " + getLogPath());
        L.v("FileUtil=====> image: " + getCacheImagePath());
        L.v("FileUtil=====> apk: " + getApkPath());
        L.v("FileUtil=====> DCIM: " + getDCIMCameraPath());
    }

    /**
     * Creates the folder and its missing parents; true when it exists afterwards.
     */
    public static boolean createDir(String dirPath) {
        File dir = new File(dirPath);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * The file fileName in dirPath, created (with missing folders) when absent; null when it
     * cannot be created.
     */
    public static File createFile(String dirPath, String fileName) {
        try {
            if (!createDir(dirPath)) {
                return null;
            }
            File file = new File(dirPath, fileName);
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes text as UTF-8, appended or replacing the content; false when it fails.
     */
    public static boolean writeFile(File file, String content, boolean append) {
        if (content == null) return false;
        return writeFile(file, content.getBytes(Charset.forName("UTF-8")), append);
    }

    public static boolean writeFile(File file, byte[] content, boolean append) {
        if (file == null || content == null) return false;
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The whole file as UTF-8 text.
     */
    public static String readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return new String(readAll(in), Charset.forName("UTF-8"));
        }
    }

    /**
     * Copies srcPath over dstPath; false when it fails.
     */
    public static boolean copyFile(String srcPath, String dstPath) {
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dstPath)) {
            copy(in, out);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String filePath) {
        if (filePath == null) return false;
        File file = new File(filePath);
        return file.isFile() && file.delete();
    }

    /**
     * Deletes the folder with everything below it; false when something stayed.
     */
    public static boolean deleteDirectory(String dirPath) {
        if (dirPath == null) return false;
        return delete(new File(dirPath));
    }

    private static boolean delete(File file) {
        if (!file.exists()) return false;
        boolean ok = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                ok &= delete(child);
            }
        }
        return file.delete() && ok;
    }

    /**
     * Absolute paths of the files in dirPath, and with includeSubDir of the files in every folder
     * below it too; empty when the folder does not exist.
     */
    public static List<String> getAllFile(String dirPath, boolean includeSubDir) {
        List<String> paths = new ArrayList<>();
        if (dirPath != null) {
            listFiles(new File(dirPath), includeSubDir, paths);
        }
        return paths;
    }

    private static void listFiles(File dir, boolean includeSubDir, List<String> paths) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isFile()) {
                paths.add(child.getAbsolutePath());
            } else if (includeSubDir && child.isDirectory()) {
                listFiles(child, includeSubDir, paths);
            }
        }
    }

    /**
     * Extracts zipFile into dirPath, keeping the zip's folder layout (the bundle zip's
     * index.android.bundle lands in dirPath itself). Returns 1 on success, -1 when the zip cannot
     * be read or written out, or an entry would land outside dirPath.
     */
    public static int unzip(String dirPath, File zipFile) {
        try (ZipFile zip = new ZipFile(zipFile)) {
            File dir = new File(dirPath);
            String dirCanonical = dir.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(dirCanonical)) {
                    return -1;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    copy(in, os);
                }
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * The rotation in degrees (0, 90, 180, 270) that the picture's EXIF orientation asks for.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Decodes the picture at path, scaled down to fit width x height (keeping its proportions);
     * width or height 0 decodes it at full size. null when it cannot be decoded.
     */
    public static Bitmap getLoacalBitmap(String path, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (width > 0 && height > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int sample = 1;
                while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                    sample *= 2;
                }
                options.inSampleSize = sample;
                options.inJustDecodeBounds = false;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null || width <= 0 || height <= 0) {
                return bitmap;
            }
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            if (scale >= 1) {
                return bitmap;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            return scaled;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The bitmap turned clockwise by degree; the original is recycled when a new one is made.
     */
    public static Bitmap rotaingImageView(Bitmap bitmap, int degree) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Writes the bitmap into file as JPEG at quality (0-100); its absolute path, or null when it
     * fails.
     */
    public static String saveBitmapToSDCard(Bitmap bitmap, File file, int quality) {
        if (bitmap == null || file == null) return null;
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves the bitmap into the DCIM camera folder as fileName (null: "IMG" + time + ".jpg");
     * its path, or null when it fails.
     */
    public static String saveBitmapToDCIM(Bitmap bitmap, String fileName) {
        if (fileName == null) {
            fileName = "IMG" + System.currentTimeMillis() + ".jpg";
        }
        return saveBitmapToSDCard(bitmap, createFile(getDCIMCameraPath(), fileName), 100);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
