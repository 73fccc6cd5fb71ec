/*
 * Keeps three icon files and a version file in an ImageCache directory under the storage root.
 * fetchVersion sends the local version to AdNetwork. checkVersion compares the local version with
 * the remote one as floats; if the remote is newer, it clears the directory and downloads the
 * three icons. writeStreamToFile stores each icon, and only after the third success does it record
 * the remote version. The icon getters return a cached file's path, or a bare name when no match
 * exists.
 */
package com.baidu.appx.a;

import com.baidu.appx.h.AdNetwork;
import com.baidu.appx.i.Logger;
import com.baidu.appx.i.NetworkClient;
import com.baidu.appx.i.StorageUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

public class ResourceCache
{
    private static final String closeIconKey = "CloseIcon";
    private static final String cornerIconKey = "CornerIcon";
    private static final String downloadIconKey = "DownloadIcon";
    private static final String gifExtension = ".gif";
    private static final String jpgExtension = ".jpg";
    private static final String pngExtension = ".png";
    private static final String versionFileName = "ResourceVersion";
    /**
     * Static, so the count is shared by every instance. It counts the icons stored in the current
     * round, and both downloadIcons and saveLocalVersion reset it to 0.
     */
    private static int downloadedCount = 0;
    private String localVersion;
    private String remoteVersion;

    /**
     * Package-private; other callers obtain the shared instance through getInstance.
     */
    ResourceCache()
    {
        this.localVersion = readLocalVersion();
        Logger.log("local resouce version:" + this.localVersion);
    }

    public static ResourceCache getInstance()
    {
        return ResourceCacheHolder.instance;
    }

    /**
     * Creates missing directories and writes the version bytes in the platform default charset.
     * localVersion changes only after the write succeeds. Any exception is swallowed, leaving the
     * old version in memory.
     */
    private void saveLocalVersion(String version)
    {
        downloadedCount = 0;
        String path = getCacheDir() + File.separator + versionFileName;
        try
        {
            File localFile = new File(path);
            if (!localFile.exists())
            {
                new File(localFile.getParent()).mkdirs();
                localFile.createNewFile();
            }
            FileOutputStream localFileOutputStream = new FileOutputStream(localFile);
            try
            {
                localFileOutputStream.write(version.getBytes());
            }
            finally
            {
                localFileOutputStream.close();
            }
            this.localVersion = version;
            Logger.log("local resouce version update to:" + this.localVersion);
        }
        catch (Exception localException)
        {
        }
    }

    /**
     * Returns null when the storage root is unknown.
     */
    final String getCacheDir()
    {
        String storageRoot = StorageUtils.getStorageRoot();
        return storageRoot == null ? null : storageRoot + File.separator + "ImageCache";
    }

    /**
     * The version file sits in the same directory and is deleted too, so readLocalVersion
     * afterwards returns "0". Only direct children are removed; a non-empty subdirectory stays,
     * because File.delete cannot remove it.
     */
    public void clearCache()
    {
        String str = getCacheDir();
        File localFile1 = str == null ? null : new File(str);
        if ((localFile1 != null) && (localFile1.exists()) && (localFile1.isDirectory()))
        {
            File[] arrayOfFile = localFile1.listFiles();
            for (int i = 0; i < arrayOfFile.length; i++)
                arrayOfFile[i].delete();
        }
        this.localVersion = readLocalVersion();
        Logger.log("clean local resource");
    }

    public void fetchVersion()
    {
        AdNetwork.getVersion(this.localVersion, new VersionCallback(this));
    }

    /**
     * Returns the full path of a cached file whose name contains "DownloadIcon". If there is none,
     * or no cache directory, it returns the bare name "appx_download".
     */
    public String getDownloadIconPath()
    {
        String path = "appx_download";
        String cacheDir = getCacheDir();
        String fileName;
        if (cacheDir != null)
        {
            fileName = findFileContaining(cacheDir, downloadIconKey);
            if (fileName != null)
                path = cacheDir + File.separator + fileName;
        }
        return path;
    }

    public String getCloseIconPath()
    {
        String path = "appx_close";
        String cacheDir = getCacheDir();
        String fileName;
        if (cacheDir != null)
        {
            fileName = findFileContaining(cacheDir, closeIconKey);
            if (fileName != null)
                path = cacheDir + File.separator + fileName;
        }
        return path;
    }

    public String getCornerIconPath()
    {
        String path = "appx_logo";
        String cacheDir = getCacheDir();
        String fileName;
        if (cacheDir != null)
        {
            fileName = findFileContaining(cacheDir, cornerIconKey);
            if (fileName != null)
                path = cacheDir + File.separator + fileName;
        }
        return path;
    }

    /**
     * When several names match, the last one in list() order wins, and that order is not defined
     * by File.list(). Returns null when nothing matches or the directory is absent.
     */
    private String findFileContaining(String dirPath, String key)
    {
        String fileName = null;
        File localFile = new File(dirPath);
        if ((localFile.exists()) && (localFile.isDirectory()))
        {
            String[] arrayOfString = localFile.list();
            for (int i = 0; i < arrayOfString.length; i++)
                if (arrayOfString[i].contains(key))
                    fileName = arrayOfString[i];
        }
        return fileName;
    }

    /**
     * The suffix match is case-sensitive and exact, so "a.PNG" and "a.png?v=2" both give "".
     */
    String getImageExtension(String url)
    {
        String str = "";
        if (url.endsWith(gifExtension))
            str = gifExtension;
        else if (url.endsWith(jpgExtension))
            str = jpgExtension;
        else if (url.endsWith(pngExtension))
            str = pngExtension;
        return str;
    }

    /**
     * remoteVersion is stored before the comparison so that writeStreamToFile can save it later.
     * Versions compare as floats, so a local "1.2" against a remote "1.10" (read as 1.1) means no
     * update. A missing or non-numeric value makes parseFloat throw, and this method does not
     * catch it.
     */
    void checkVersion(HashMap<String, String> versionInfo)
    {
        this.remoteVersion = versionInfo.get("Version");
        if (Float.parseFloat(this.localVersion) < Float.parseFloat(this.remoteVersion))
        {
            clearCache();
            downloadIcons(versionInfo);
        }
    }

    private void downloadIcon(String url, String key)
    {
        NetworkClient.getInstance().download(url, new IconDownloadCallback(this, key));
    }

    private void downloadIcons(HashMap<String, String> versionInfo)
    {
        // Each round counts its own three icons, whatever an earlier, incomplete round stored.
        downloadedCount = 0;
        downloadIcon(versionInfo.get("downIconUrl"), downloadIconKey);
        downloadIcon(versionInfo.get("closeIconUrl"), closeIconKey);
        downloadIcon(versionInfo.get("cornerIconUrl"), cornerIconKey);
    }

    /**
     * Returns "0" when the file is absent or reading fails. Otherwise it returns the file's full
     * contents, decoded with the platform default charset.
     */
    private String readLocalVersion()
    {
        String path = getCacheDir() + File.separator + versionFileName;
        String version = "0";
        try
        {
            File localFile = new File(path);
            if (!localFile.exists())
                return version;
            FileInputStream localFileInputStream = new FileInputStream(localFile);
            try
            {
                ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
                byte[] arrayOfByte = new byte[1024];
                while (true)
                {
                    int i = localFileInputStream.read(arrayOfByte);
                    if (i == -1)
                    {
                        version = localByteArrayOutputStream.toString();
                        localByteArrayOutputStream.close();
                        return version;
                    }
                    localByteArrayOutputStream.write(arrayOfByte, 0, i);
                }
            }
            finally
            {
                localFileInputStream.close();
            }
        }
        catch (Exception localException)
        {
        }
        return version;
    }

    /**
     * Copies the stream in 1024-byte chunks, and closes the input only after a successful copy.
     * Example: three successful writes raise the count to 1, 2 and 3, and the third saves
     * remoteVersion and resets the count to 0. After a failure the count does not rise, so the old
     * version stays. A later checkVersion with the same remote version then still finds it newer
     * and downloads all three again.
     */
    void writeStreamToFile(InputStream input, String path)
    {
        try
        {
            File localFile1 = new File(path);
            if (!localFile1.exists())
            {
                new File(localFile1.getParent()).mkdirs();
                localFile1.createNewFile();
            }
            BufferedOutputStream localBufferedOutputStream = new BufferedOutputStream(new FileOutputStream(localFile1));
            try
            {
                byte[] arrayOfByte = new byte[1024];
                while (true)
                {
                    int i = input.read(arrayOfByte);
                    if (i == -1)
                        break;
                    localBufferedOutputStream.write(arrayOfByte, 0, i);
                }
                localBufferedOutputStream.flush();
            }
            finally
            {
                localBufferedOutputStream.close();
            }
            input.close();
            // the new version is recorded once all three icons are stored
            downloadedCount = 1 + downloadedCount;
            if (downloadedCount == 3)
                saveLocalVersion(this.remoteVersion);
        }
        catch (Exception localException)
        {
            // No part of a failed icon stays for the icon-path lookups to return.
            new File(path).delete();
        }
    }
}
