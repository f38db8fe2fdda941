/*
 * Loads and stores a bitmap for one image URL, keyed by AlrorexUserManager.stringToMD5 of that
 * URL. getBitmap looks in the in-memory AlrorexCacheManager first, then in a PNG file under
 * SAVE_DIR on external storage, and puts a file hit back into memory. saveToLocal always fills the
 * memory cache and writes the file only when none exists yet.
 */
package co.alrorex.comm.reconstruction.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import co.alrorex.comm.reconstruction.config.AlrorexUserManager;
import co.alrorex.comm.reconstruction.data.AlrorexCacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AlrorexPicture {
    public static final String SAVE_DIR = ".wolaidai";
    public static final String PNG = ".png";

    private boolean needSaveToLocal = true;

    /** 图片服务器路径 */
    private String url;

    /** 保存到本地的图片名字 */
    private String localName;

    public AlrorexPicture(String url) {
        this.url = url;
        localName = AlrorexUserManager.stringToMD5(url);
    }

    public String getFileKey() {
        return localName;
    }

    public String getFileLocalName() {
        return localName + PNG;
    }

    public Bitmap getBitmap() {
        Bitmap bitmap = AlrorexCacheManager.getInstance().getPictureCache(getFileKey());
        if (bitmap == null) {
            bitmap = getBitmapFromLocal();
            if (bitmap != null) {
                // A file hit is stored in memory so the next call skips decoding; a null result
                // means neither place has the image.
                AlrorexCacheManager.getInstance().setPictureCache(getFileKey(), bitmap);
            }
        }
        return bitmap;
    }

    private Bitmap getBitmapFromLocal() {
        // 缓存中找不到，从本地取
        String newStatePath = getSaveDir();
        Bitmap bitmap = null;
        File fileDir = new File(newStatePath, getFileLocalName());
        // A directory with the same name does not count, and decodeFile returns null for a file it
        // cannot decode.
        if (fileDir.exists() && fileDir.isFile()) {
            bitmap = BitmapFactory.decodeFile(fileDir.getPath());
        }
        return bitmap;
    }

    public void saveToLocal(Bitmap bitmap) {
        AlrorexCacheManager.getInstance().setPictureCache(getFileKey(), bitmap);
        String newStatePath = getSaveDir();
        File fileDir = new File(newStatePath, getFileLocalName());
        // An existing file is never overwritten: saving the same URL twice writes to disk once,
        // and the second call only refreshes the memory cache.
        if (this.needSaveToLocal && (!fileDir.exists() || !fileDir.isFile())) {
            saveToLocalRom(fileDir, bitmap);
        }
    }

    private void saveToLocalRom(File fileDir, Bitmap bitmap) {
        // Without mounted external storage the image stays only in memory, and no error is
        // reported.
        if (!hasSDCard()) {
            return;
        }

        File path = fileDir.getParentFile();
        if (!path.exists() || !path.isDirectory()) {
            // Creates the SAVE_DIR folder on the first save.
            path.mkdirs();
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileDir);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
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

    public boolean hasSDCard() {
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so storage mounted read-only is treated like no card.
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    public String getSaveDir() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + SAVE_DIR;
    }

    public String getUrl() {
        return url;
    }
}
