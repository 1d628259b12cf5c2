package com.obdedex.com.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	/**
	 * Only reads entry names and extracts nothing. The returned paths are relative as stored in
	 * the archive. Directory entries lose their trailing slash, so "a/b/" becomes "a/b".
	 */
	public static List<File> listZipEntries(String path,boolean dir,boolean file)throws Exception{
		List<File> list=new ArrayList<File>();
		ZipInputStream zis=new ZipInputStream(new FileInputStream(path));
		ZipEntry entry=null;
		while((entry=zis.getNextEntry())!=null){
			
			String name=entry.getName();
			if(entry.isDirectory()){
				File f=new File(name.substring(0, name.length()-1));
				if(dir){
					list.add(f);
				}
			}else{
				File f=new File(name);
				if(file){
					list.add(f);
				}
			}
		}
		zis.close();
		return list;
	}
	
	/**
	 * entryName must match the stored name exactly, including '/' separators.
	 */
	public static InputStream openZipEntry(String zipPath,String entryName)throws Exception{
		ZipFile f=new ZipFile(zipPath);
		ZipEntry entry=f.getEntry(entryName);
		return f.getInputStream(entry);
	}
	
	public static void unzip(String zipPath,String destinationPath)throws Exception{
		FileInputStream fi=new FileInputStream(zipPath);
		
		ZipInputStream zis=new ZipInputStream(fi);
		// entries must stay inside this directory
		String destDir=new File(destinationPath+File.separator).getCanonicalPath();
		if(!destDir.endsWith(File.separator)){
			destDir+=File.separator;
		}
		ZipEntry entry=null;
		while((entry=zis.getNextEntry())!=null){
			File f=null;
			String name=entry.getName();
			if(entry.isDirectory()){

				File dir=new File(destinationPath+File.separator+name.substring(0,name.length()-1));
				// The separator is appended before comparing, so an entry that resolves to the
				// destination directory itself is accepted.
				if(!(dir.getCanonicalPath()+File.separator).startsWith(destDir)){
					throw new IOException("Zip entry outside of target directory: "+name);
				}
				dir.mkdirs();
			}else{
				f=new File(destinationPath+File.separator+name);
				if(!f.getCanonicalPath().startsWith(destDir)){
					throw new IOException("Zip entry outside of target directory: "+name);
				}
				File parent=new File(f.getParent());
				if(!parent.exists()){
					parent.mkdirs();
				}
				f.createNewFile();
				FileOutputStream fo=new FileOutputStream(f);
				
				byte[] buff=new byte[1024];
				int n=0;

				// read returns -1 at the end of the current entry, not at the end of the archive.
				while((n=zis.read(buff))!=-1){
					fo.write(buff,0,n);
					fo.flush();
				}
				fo.close();
			}
			
		}

		zis.close();
	}
	
    public static void zipPath(String originPath,String zipFile) throws Exception{
        zipFile(new File(originPath),new File(zipFile));
    }
	
	/**
	 * Entry names are relative to originFile's parent. Zipping "/data/logs" gives entries such as
	 * "logs/a.txt".
	 */
	public static void zipFile(File originFile,File zipFile) throws Exception{
		ZipOutputStream zipOut=new ZipOutputStream(new FileOutputStream(zipFile));
		String basePath="";
		basePath=originFile.getParent()+File.separator;
		addToZip(basePath, originFile.getName(), zipOut);
		zipOut.finish();
		zipOut.close();
	}
	
	private static void addToZip(String basePath,String name,ZipOutputStream zipOut) throws Exception{
		if(zipOut==null){
			return ;
		}
		File originFile=new File(basePath+name);
		if(originFile.isFile()){
			ZipEntry entry=new ZipEntry(name);
			FileInputStream fi=new FileInputStream(originFile);
			zipOut.putNextEntry(entry);
			int n=0;
			byte[] buff=new byte[4096];
			while((n=fi.read(buff))!=-1){
				zipOut.write(buff,0,n);
			}
			fi.close();
			zipOut.closeEntry();
		}else{
			String[] list=originFile.list();
			// Adds an explicit entry for an empty directory; otherwise that directory would be
			// missing from the archive.
			if(list.length<=0){
		
				zipOut.putNextEntry(new ZipEntry(name+File.separator));
				zipOut.closeEntry();
			}
			for(int k=0;k<list.length;k++){
				addToZip(basePath,name+File.separator+list[k],zipOut);
			}
		}
	}

}
