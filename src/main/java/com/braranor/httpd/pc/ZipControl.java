/*
 * Writes one or more files or folder trees into a ZIP archive on a caller-supplied stream.
 * writeZip resets the shared entry-name list, stacks a CRC32 checksum stream, a best-compression
 * ZipOutputStream and a buffer over the target, then works out a base path for each source and
 * hands it to writeRecursive. writeRecursive walks directories, adds folder entries and copies
 * file bytes into new entries. When only file names are kept, uniqueEntryName checks the static
 * entryNames list and appends _1, _2 and so on to clashing names. Since that list is static, every
 * instance shares it.
 */
package com.braranor.httpd.pc;

import com.braranor.log.ASlog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipControl {
    private static boolean stripRootDir = true;
    private static String logTag = "ZipControl";
    private static List entryNames;

    /**
     * Tries the plain name first, then name_1, name_2 and so on before the extension until
     * containsName finds no match; with "a.txt" and "a_1.txt" already present, the loop tests
     * "a.txt", then "a_1.txt", then returns "a_2.txt".
     */
    private static String uniqueEntryName(List entryNames, String input) {
        String name = input;
        int count = 0;
        String theName;
        String theExtension;
        boolean dupe = true; // start out assuming the field entry is a duplicate to get this process going

        // A dot at index 0, as in ".bashrc", is not taken as an extension, so the whole name is
        // kept and suffixes go at the end.
        int ixExtension = name.lastIndexOf(".");

        if (ixExtension > 0) {
            theName = name.substring(0, name.lastIndexOf("."));
            theExtension = name.substring(name.lastIndexOf("."));
        } else {
            theName = name;
            theExtension = "";
        }

        if (theName.equals(".")){
            return name;
        }

        while (dupe == true) {
            if (count > 0){
                name = theName + "_" + Integer.toString(count) + theExtension;
            }
            dupe = containsName(entryNames, name); // check for duplicate
            count++;
        }

        return name;
    }

    private static boolean containsName(List<String> lst, String name) {
        for (String s : lst) {
            if (s.equals(name)) {
                return true;
            }
        }
        return false;
    }


    private static void writeRecursive(ZipOutputStream zos,BufferedOutputStream dest, File directory,String basePath,boolean zipFileNameOnly) throws IOException{
        ASlog.errorTagged(logTag,"writeRecursive");

        // The replaceAll patterns are regexes that squash runs of four or two slashes, and
        // directories get exactly one trailing slash before the base path is cut out. With
        // basePath "/sdcard/", "/sdcard/DCIM" becomes "DCIM/" and then "DCIM", so its entry is
        // "DCIM/".
        String normalizedName = directory.getAbsolutePath().replaceAll("////","/").replaceAll("//","/");
        if(directory.isDirectory()){
            normalizedName=normalizedName.replaceAll("/$","")+"/";
        }
        // The base path is removed by literal text match against getAbsolutePath(), so names only
        // get shorter when the source was given in that same absolute form.
        normalizedName=normalizedName.replace(basePath,"");
        normalizedName=normalizedName.replaceAll("/$","");
        if(directory.isDirectory()){
            File[] files = directory.listFiles();

            // An empty name means this directory is the base itself, so it gets no entry of its
            // own and only its contents are added. Folder entries are still added when
            // zipFileNameOnly is set.
            if(!"".equals(normalizedName)) {
                ASlog.errorTagged(logTag,"正在创建目录 - "+directory.getAbsolutePath()+" entryName="+normalizedName);
                ZipEntry entry = new ZipEntry(normalizedName+"/");
                zos.putNextEntry(entry);
            }

            for(int i = 0; i < files.length; i++){
                writeRecursive(zos,dest,files[i],basePath,zipFileNameOnly);
            }
        }else{
            BufferedInputStream origin = new BufferedInputStream(new FileInputStream(directory));
            try {
            String entryName = normalizedName;
            ZipEntry entry = null;
            // In name-only mode the folder path is dropped and each file name is recorded in
            // entryNames, so later files with the same name get a numbered suffix.
            if (zipFileNameOnly) {
                entryName = uniqueEntryName(entryNames, directory.getName());
                entry = new ZipEntry(entryName);
                entryNames.add(entryName);
            } else {
                entry = new ZipEntry(entryName);
            }

            zos.putNextEntry(entry);
            int count;
            byte data[] = new byte[8096];
            while ((count = origin.read(data)) != -1) {
                dest.write(data, 0, count);
            }
            // Bytes go through the BufferedOutputStream that sits over zos, so they must be
            // flushed before the next putNextEntry closes this entry; without the flush they would
            // land in the following entry.
            dest.flush();
            } finally {
                origin.close();
            }
        }
    }

    /**
     * Closes the caller's stream when it finishes, because closing the buffer closes the
     * ZipOutputStream and everything beneath it.
     */
    public void writeZip(String[] sources, OutputStream os,String comments,boolean zipFileNameOnly) throws IOException {
        ASlog.errorTagged(logTag,"writeByApacheZipOutputStream");
        entryNames = new ArrayList();
        // The CRC32 is taken over the compressed archive bytes as they reach os; it is only logged
        // at the end.
        CheckedOutputStream checksum = new CheckedOutputStream( os, new CRC32());
        ZipOutputStream zos = new ZipOutputStream( checksum );

        zos.setComment(comments);
        zos.setMethod(ZipOutputStream.DEFLATED);
        zos.setLevel(Deflater.BEST_COMPRESSION);
        BufferedOutputStream dest = new BufferedOutputStream(zos);

        try {
        for(int i=0;i<sources.length;i++){
            String source = sources[i];
            File src = new File(source);
            // A missing source or an empty folder throws and stops the loop, but sources already
            // written stay in the archive, which is then closed by the finally block.
            if (!src.exists() || ( src.isDirectory() && src.list().length == 0 )) {
                throw new FileNotFoundException( "File must exist and ZIP file must have at least one entry." );
            }

            String normalizedSource = source.replaceAll("////","/");
            String basePath;

            // Worked case: "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM/", a folder "/sdcard/DCIM"
            // gives the same, and the step below cuts the last segment to "/sdcard/", so entries
            // start with "DCIM/".
            if(src.isFile()){
                basePath = normalizedSource.substring(0,normalizedSource.lastIndexOf("/")+1);
            }else{
                basePath = normalizedSource.replaceAll("/$","")+"/";
            }
            // The last segment is kept when the first slash is already the final character, as in
            // "x/", so a single-segment base is not cut down to nothing.
            if(basePath.indexOf("/")!=basePath.length()-1&&stripRootDir)
                basePath = basePath.replaceAll("[^/]+/$","");
            writeRecursive(zos,dest,src, basePath,zipFileNameOnly);
        }
        } finally {
        dest.close();
        }

        ASlog.errorTagged(logTag,"Checksum: " + checksum.getChecksum().getValue());



    }
}
