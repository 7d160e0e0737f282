package com.braranor.share.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.braranor.base.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ASbitmapFactory {
    /**
     * Keys are lowercase extension fragments matched by substring in getFileIconRes, and several
     * keys share the generic "others" icon.
     */
    private static final HashMap<String, Integer> extensionIconMap = new HashMap<String, Integer>();

    static {
        extensionIconMap.put("doc", R.drawable.cp_main_office_doc);
        extensionIconMap.put("xls", R.drawable.cp_main_office_xlsx);
        extensionIconMap.put("ppt", R.drawable.cp_main_office_ppt);
        extensionIconMap.put("txt", R.drawable.cp_main_txt);
        extensionIconMap.put("vcs", R.drawable.cp_main_vcs);
        extensionIconMap.put("vcf", R.drawable.cp_main_contact);
        extensionIconMap.put("htm", R.drawable.cp_main_html);
        extensionIconMap.put("pdf", R.drawable.cp_main_office_pdf);
        extensionIconMap.put("rtf", R.drawable.cp_main_others);
        extensionIconMap.put("webarchivexml", R.drawable.cp_main_others);
    }

    public static int getFileIconRes(String _fileExtension) {
        if (_fileExtension == null)
            return R.drawable.cp_main_others;
        // Each key is tested with contains rather than equality, and the input is lowercased
        // first. So "docx" and "XLSX" hit the "doc" and "xls" entries, "html" hits "htm", and a
        // null or unmatched extension gets the generic icon.
        for (Map.Entry<String, Integer> entry : extensionIconMap
                .entrySet()) {
            String key = entry.getKey();
            if (_fileExtension.toLowerCase().contains(key))
                return entry.getValue().intValue();
        }
        return  R.drawable.cp_main_others;
    }

    /**
     * fileType is expected to be a code from ASfileType.getFileTypeCode, for example 3 for image,
     * 6 for apk or 10 for document. Any unlisted code, including 0 for unknown, falls through to
     * the generic file drawable.
     */
    public static void displayFileThumbnail(ImageView imageView, String fileExtension, int fileType, String filePath) {
        if(fileType == 6){ //apk file
            // Only APK and image paths are checked for existence on disk; a missing file shows a
            // fixed drawable instead of a load attempt.
            if (new File(filePath).exists()) {
                ImageLoader.getInstance().displayImage("apps://" + filePath, imageView, apkDisplayOptions);
            } else {
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.cp_main_apps, imageView);
            }
        }else if (fileType == 3) {// image file
            if (new File(filePath).exists()) {
                ImageLoader.getInstance().displayImage("file://" + filePath, imageView, imageDisplayOptions);
            } else {
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.cp_main_image, imageView);
            }
        } else if (fileType == 2) { // audio file
            // Audio and video paths are always sent to the loader; if no thumbnail can be
            // produced, the showImageOnFail icon of the chosen options appears.
            ImageLoader.getInstance().displayImage("file://" + filePath, imageView, musicDisplayOptions);
        } else if (fileType == 4) { // video file
            ImageLoader.getInstance().displayImage("file://" + filePath, imageView, videoDisplayOptions);
        } else if (fileType == 10) { //document file
            // These options are built on every call because the failure icon depends on the file's
            // own extension. For example, "report.pdf" falls back to the PDF icon through
            // getFileIconRes.
            ImageLoader.getInstance().displayImage("file://" + filePath, imageView, new DisplayImageOptions.Builder()
            .cacheInMemory(true).showImageOnLoading(R.drawable.sel_bg_picloading).showImageOnFail(getFileIconRes(ASfileType.getFileExtension(filePath))).build());
        } else if(fileType == 5) { // vcs file
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.cp_main_vcs, imageView);
        } else if(fileType == 8) { // zip file
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ico_compress, imageView);
        } else if(fileType == 1) { // vcf file
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ico_contact, imageView);
        }else { // other type file
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.cp_main_file, imageView);
        }
    }
    /**
     * These shared option sets are static finals initialised with the class, so they exist before
     * displayFileThumbnail can run. Each of them shows the same loading drawable while decoding.
     */
    public final static DisplayImageOptions videoDisplayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).showImageOnLoading(R.drawable.sel_bg_picloading).showImageOnFail(R.drawable.cp_main_video).build();

    public final static DisplayImageOptions musicDisplayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).showImageOnLoading(R.drawable.sel_bg_picloading).showImageOnFail(R.drawable.cp_main_music).build();

    /**
     * Unlike the audio and video sets, no failure image is set here. EXACTLY_STRETCHED scales to
     * the view's size, and considerExifParams applies the EXIF orientation.
     */
    public  final static DisplayImageOptions imageDisplayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .showImageOnLoading(R.drawable.sel_bg_picloading)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).considerExifParams(true).build();

    /**
     * Only this set also caches on disk, and it decodes as ARGB_8888, keeping the alpha channel of
     * app icons.
     */
    public  final static DisplayImageOptions apkDisplayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.sel_bg_picloading)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();

}
