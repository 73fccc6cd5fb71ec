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
     * Static, so all instances share one count of icons written toward the three needed.
     */
    private static int downloadedCount = 0;
    private String localVersion;
    private String remoteVersion;

    ResourceCache()
    {
        // "0" when no version file exists or it cannot be read.
        this.localVersion = readLocalVersion();
        Logger.log("local resouce version:" + this.localVersion);
    }

    public static ResourceCache getInstance()
    {
        return ResourceCacheHolder.instance;
    }

    private void saveLocalVersion(String paramString)
    {
        // Reset so the next update counts its three icons from zero.
        downloadedCount = 0;
        String str = getCacheDir() + File.separator + "ResourceVersion";
        try
        {
            File localFile = new File(str);
            if (!localFile.exists())
            {
                String str2 = localFile.getParent();
                new File(str2).mkdirs();
                localFile.createNewFile();
            }
            FileOutputStream localFileOutputStream = new FileOutputStream(localFile);
            // Written with the platform default charset. If any step throws, localVersion keeps
            // its old value.
            try
            {
                localFileOutputStream.write(paramString.getBytes());
            }
            finally
            {
                localFileOutputStream.close();
            }
            this.localVersion = paramString;
            String str1 = "local resouce version update to:" + this.localVersion;
            Logger.log(str1);
        }
        catch (Exception localException)
        {
        }
    }

    final String getCacheDir()
    {
        String localObject = StorageUtils.getStorageRoot();
        return localObject == null ? null : localObject + File.separator + "ImageCache";
    }

    /**
     * Deletes every file in the cache directory, the version file included, so the re-read version
     * falls back to "0".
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
     * Falls back to the name "appx_download" when there is no cache directory or no cached file
     * for the key.
     */
    public String getDownloadIconPath()
    {
        String str1 = "appx_download";
        String str2 = getCacheDir();
        String str3;
        if (str2 != null)
        {
            str3 = findFileContaining(str2, downloadIconKey);
            if (str3 != null)
                str1 = str2 + File.separator + str3;
        }
        return str1;
    }

    public String getCloseIconPath()
    {
        String str1 = "appx_close";
        String str2 = getCacheDir();
        String str3;
        if (str2 != null)
        {
            str3 = findFileContaining(str2, closeIconKey);
            if (str3 != null)
                str1 = str2 + File.separator + str3;
        }
        return str1;
    }

    public String getCornerIconPath()
    {
        String str1 = "appx_logo";
        String str2 = getCacheDir();
        String str3;
        if (str2 != null)
        {
            str3 = findFileContaining(str2, cornerIconKey);
            if (str3 != null)
                str1 = str2 + File.separator + str3;
        }
        return str1;
    }

    /**
     * Matches by substring and returns the last match in listing order, an order File.list does
     * not fix. Returns null when the directory is missing.
     */
    private String findFileContaining(String paramString1, String paramString2)
    {
        String localObject = null;
        File localFile = new File(paramString1);
        if ((localFile.exists()) && (localFile.isDirectory()))
        {
            String[] arrayOfString = localFile.list();
            for (int i = 0; i < arrayOfString.length; i++)
                if (arrayOfString[i].contains(paramString2))
                    localObject = arrayOfString[i];
        }
        return localObject;
    }

    String getImageExtension(String paramString)
    {
        String str = "";
        if (paramString.endsWith(gifExtension))
            str = gifExtension;
        else if (paramString.endsWith(jpgExtension))
            str = jpgExtension;
        else if (paramString.endsWith(pngExtension))
            str = pngExtension;
        return str;
    }

    void checkVersion(HashMap<String, String> paramHashMap)
    {
        this.remoteVersion = ((String)paramHashMap.get("Version"));
        // Versions compare as floats: "1.2" beats "1.10" because 1.2 > 1.1. A value that does not
        // parse throws NumberFormatException out of this method.
        if (Float.parseFloat(this.localVersion) < Float.parseFloat(this.remoteVersion))
        {
            // Clearing first removes the old version file, so the local version reads "0" until
            // all three new icons are written.
            clearCache();
            downloadIcons(paramHashMap);
        }
    }

    private void downloadIcon(String paramString1, String paramString2)
    {
        NetworkClient.getInstance().download(paramString1, new IconDownloadCallback(this, paramString2));
    }

    private void downloadIcons(HashMap<String, String> paramHashMap)
    {
        // Each round counts its own three icons, whatever an earlier, incomplete round stored.
        downloadedCount = 0;
        downloadIcon((String)paramHashMap.get("downIconUrl"), downloadIconKey);
        downloadIcon((String)paramHashMap.get("closeIconUrl"), closeIconKey);
        downloadIcon((String)paramHashMap.get("cornerIconUrl"), cornerIconKey);
    }

    private String readLocalVersion()
    {
        // Returns "0" when the file is missing or reading fails.
        String str1 = getCacheDir() + File.separator + "ResourceVersion";
        String str2 = "0";
        try
        {
            File localFile = new File(str1);
            if (!localFile.exists())
                return str2;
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
                        str2 = localByteArrayOutputStream.toString();
                        localByteArrayOutputStream.close();
                        return str2;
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
        return str2;
    }

    void writeStreamToFile(InputStream paramInputStream, String paramString)
    {
        try
        {
            // Creates the parent directories and the file if absent. Any exception is swallowed
            // before the count advances.
            File localFile1 = new File(paramString);
            if (!localFile1.exists())
            {
                String str = localFile1.getParent();
                new File(str).mkdirs();
                localFile1.createNewFile();
            }
            BufferedOutputStream localBufferedOutputStream = new BufferedOutputStream(new FileOutputStream(localFile1));
            try
            {
                byte[] arrayOfByte = new byte[1024];
                while (true)
                {
                    int i = paramInputStream.read(arrayOfByte);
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
            paramInputStream.close();
            // the new version is recorded once all three icons are stored
            downloadedCount = 1 + downloadedCount;
            if (downloadedCount == 3)
                saveLocalVersion(this.remoteVersion);
        }
        catch (Exception localException)
        {
            // No part of a failed icon stays for the icon-path lookups to return.
            new File(paramString).delete();
        }
    }
}
