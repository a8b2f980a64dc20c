package com.daldeto.yixiang.utils;

import com.daldeto.yixiang.service.TApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyExceptionUtil {
	/**
	 * Prints the stack trace unless this is a release build.
	 */
	public static void exceptionPrintStackTrack(Exception e){
		if (!TApplication.isRelease) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends the stack trace to a per-day log file unless this is a release build.
	 */
	public static void exceptionPrintToFile(Exception e){
		
		PrintWriter pw = null;
		try {

			File exception_log_dir = EnvironmentUtil.getMyFileDir(
					TApplication.getinstance(), "exception");
			
			if (!exception_log_dir.exists()) { 
				exception_log_dir.mkdirs();
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String exception_log_name = sdf.format(new Date()) + ".txt";
			File exception_log_file = new File(exception_log_dir,
					exception_log_name);
			if (!exception_log_file.exists()) {
				exception_log_file.createNewFile();
			}

			pw = new PrintWriter(new FileOutputStream(exception_log_file, true));
			
			if (!TApplication.isRelease) {
				e.printStackTrace(pw);
				pw.flush();
			}
		} catch (Exception e1) {
			return;
		} finally {
			IOUtils.close(pw);
		}
		
	}
}
