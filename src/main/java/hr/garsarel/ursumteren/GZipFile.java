/*
 * Compresses one file into a gzip file by copying it through a GZIPOutputStream. An I/O failure is
 * printed and not passed on, so the caller cannot tell success from failure.
 */
package hr.garsarel.ursumteren;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GZipFile {
	
	static void gzipIt(String zipFile, String gzipFile) {
        byte[] buffer = new byte[1024];
        
         try (GZIPOutputStream gzos = 
                         new GZIPOutputStream(new FileOutputStream(gzipFile));
                 FileInputStream in =
                         new FileInputStream(zipFile)) {
                 int len;
                 // Copies in 1024-byte chunks until read returns -1 at the end of the file.
                 while ((len = in.read(buffer)) > 0) {
                	 gzos.write(buffer, 0, len);
                 }
                 // finish writes the gzip trailer before the streams are closed.
                 gzos.finish();
         } catch(IOException e){
        	 e.printStackTrace();
         }
	}

}
