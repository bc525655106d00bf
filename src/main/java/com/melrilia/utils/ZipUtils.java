/*
 * Packs a set of files into a new zip archive at dest, writing one entry per file named by its
 * bare file name and copying each file's bytes through a 1024-byte buffer.
 */
package com.melrilia.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
  private static final int BUFFER_SIZE = 1024;
  
  public static File zip(File[] src, File dest) throws IOException {
      ZipOutputStream zipOutputStream;
      // Any existing dest is deleted first, so its old contents are gone even if zipping later
      // fails.
      if (dest.exists()) {
          dest.delete();
      }
      dest.createNewFile();
      
      OutputStream out = new FileOutputStream(dest);
      BufferedOutputStream buffer = new BufferedOutputStream(out);
      zipOutputStream = new ZipOutputStream(buffer);
      
      try {
          for (File file : src) {
              // Only the bare name is used, so two sources with the same name in different folders
              // collide, and putNextEntry rejects the second with a ZipException.
              String fileName = file.getName();
              ZipEntry zipEntry = new ZipEntry(fileName);
              zipOutputStream.putNextEntry(zipEntry);
              
              FileInputStream in = new FileInputStream(file);
              BufferedInputStream origin = new BufferedInputStream(in, BUFFER_SIZE);
              
              int count;
              byte data[] = new byte[BUFFER_SIZE];
              
              try {
                  while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                      zipOutputStream.write(data, 0, count);
                  }
              } finally {
                  in.close();
              }
              zipOutputStream.closeEntry();
          }
      } finally {
        // Closing the zip stream writes the archive's central directory and closes the buffered
        // and file streams beneath it.
        zipOutputStream.close();
      }
      return dest;
  }
}
