package hr.garsarel.ursumteren;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GZipFile {
	
	/**
	 * Writes zipFile gzip-compressed to gzipFile. An IOException is only printed, and the method
	 * returns normally.
	 */
	static void gzipIt(String zipFile, String gzipFile) {
        byte[] buffer = new byte[1024];
        
         try{
                 GZIPOutputStream gzos = 
                         new GZIPOutputStream(new FileOutputStream(gzipFile));
                 FileInputStream in =
                         new FileInputStream(zipFile);
                 int len;
                 while ((len = in.read(buffer)) > 0) {
                	 gzos.write(buffer, 0, len);
                 }
                 in.close();
                 // finish writes the gzip trailer before the stream is closed.
                 gzos.finish();
                 gzos.close();
         } catch(IOException e){
        	 e.printStackTrace();
         }
	}

}
