/*
 * Records failed HTTP exchanges. log() returns early when offline or when the response status is
 * 200 or 206; otherwise it builds a detailed multi-line message and a compact underscore-joined
 * one from the request, the error, the network type and the locale language. The detailed text
 * goes to every bug-report SDK as an exception message and to the log file, and the compact text
 * goes to every analytics SDK as an "HttpError" custom event. File logging needs
 * setEnableFileLog(true) before init(), which opens one file named after the current day; close()
 * releases it so a later init() can open a new one. All state is static and shared.
 */
package com.pelvotia.lib;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/*
 * Http日志工具
 * 将日志写入到本地文件
 * 将错误信息上传到BugReport, GameAnalysis
 */
public class HttpLog {
	/**
	 * Read only by init(), so turning it off after init leaves the open file still being written
	 * by writeToFile.
	 */
	public static boolean g_enableFileLog = false;
	/**
	 * Stays null when file logging is off, storage is not mounted, or opening failed; writeToFile
	 * skips writing while it is null.
	 */
	public static RandomAccessFile g_file = null;
	
	// 使用本地日志文件
	public static void init(Activity activity) {
		// 不开启文件日志
		if (!g_enableFileLog) {
			return;
		}
		
		// A second init keeps the already open file, even if the day has changed since.
		if (g_file != null) {
			return;
		}
		
		try {
			// 是否存在sdcard
			if (!isSdCardExist()) {
				return;
			}
			
			// 日志文件路径基于包路径
			File sdcard = activity.getExternalFilesDir(null);			
			// 日志文件以日期为单位记录
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			String date = formatter.format(calendar.getTime());			
			// The file name is the day formatted by the pattern above, so each calendar day gets
			// its own file.
			String path = sdcard.getAbsolutePath() + "/" + date + ".txt";
			
			// Mode "rw" creates the file if missing and keeps existing content; writeToFile
			// appends to it.
			g_file = new RandomAccessFile(path, "rw");
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	// 是否开启文件日志
	public static boolean setEnableFileLog(boolean isEnable) {
		g_enableFileLog = isEnable;
		return g_enableFileLog;
	}
	
	// 判断是否存在sdcard
	public static boolean isSdCardExist() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	// 关闭文件日志工具
	public static void close() {
		if (g_file != null) {
			try {
				g_file.close();
				g_file = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	// 通过请求信息，收到响应结果和出错信息记录日志
	public static void log(HttpRequest request, HttpResponse response, HttpError error) {
		
		// 要判断当前是否有网络，如果没有网络也就不用记日志了
		if (!Connectivity.isNetworkConnected()) {
			return;
		}
		
		// Stays 0 when there is an error, because genErrorMsg then takes the code from the error
		// instead.
		int statusCode = 0;
		
		// 请求没有出错，一定收到响应结果，响应结果是否正常
		if (error == null) {
			// With no error a response is expected, so response must be non-null here.
			statusCode = response.getStatusCode();
			// Only these two count as success; for example a 304 or 404 response is still logged,
			// with its status as the error code.
			if (200 == statusCode || 206 == statusCode) {
				return;
			}			
		}
		
		// Index 0 is the long network name for the file and BugReport, index 1 the one-letter flag
		// for GameAnalysis.
		String[] netInfo = genNetFlag();
		// Index 0 is the description, index 1 the code as text.
		String[] errorMsg = genErrorMsg(error, statusCode);
		
		// 如果有错误记录日志
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String date = formatter.format(calendar.getTime());
		String lan = Locale.getDefault().getLanguage();
		
		// 写入文件的日志
		String detailMsg = genDetailMsg(request, date, lan, errorMsg[0], errorMsg[1], netInfo[0]);
		// 上传到GameAnalysis的日志
		String smallMsg = genSmallMsg(request, date, lan, errorMsg[0], errorMsg[1], netInfo[1]);
		
		// 上传到BugReport
		uploadToBugReport(detailMsg);
		
		// 上传到GameAnalysis
		uploadToGameAnalysis(smallMsg);
		
		// 写入到文件
		writeToFile(detailMsg);
	}
	
	// 上传到BugReport
	protected static void uploadToBugReport(String report) {	
		
		// 获得所有的BugReport
		HashMap<String, ISDK> reportList = SDKCenter.bugReport();
		
		if (reportList != null) {
			
			Iterator<String> iter = reportList.keySet().iterator();
			
			// 用异常的方式进行提交
			Exception exception = new Exception(report);
			
			while (iter.hasNext()) {
				String key = iter.next();
				// Every entry in the bug-report map is cast to BugReportSDK, and the same
				// Exception object is passed to each one.
				BugReportSDK bug = (BugReportSDK)reportList.get(key);
				
				bug.reportException(exception);
			}
			
		}
	}
	
	// 上传到GameAnalasis
	protected static void uploadToGameAnalysis(String report) {
		
		// 获得所有的GameAnalysis
		HashMap<String, ISDK> analysisList = SDKCenter.gameAnalytics();
		
		// 用自定义事件的方式进行提交
		HashMap<String, String> params = new HashMap<String, String>();
		// The whole compact message travels as one parameter under the key "Message".
		params.put("Message", report);
		
		for (ISDK sdk : analysisList.values()) {
			((GameAnalyticsSDK)sdk).commitCustomEvent("HttpError", params);
		}
	}
	
	// 写入到文件末尾
	protected static void writeToFile(String report) {
		// Null when file logging was never enabled, init was not called, or close() ran.
		if (g_file == null) {
			return;
		}
		
		try {
			long fileLength = g_file.length();
			// Seeking to the current length makes every write an append, so entries written by
			// earlier runs on the same day are kept.
			g_file.seek(fileLength);
			byte[] bytes = report.getBytes("UTF-8");
			g_file.write(bytes, 0, bytes.length);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// 生成网络信息
	// result[0] 为详细网络类型("No network", "Wifi", "4G or 3G"), result[1] 为简写("N", "W", "G")
	protected static String[] genNetFlag() {
		
		String netFlag;
		String smallFlag;
		
		// log() has already returned when offline, so from there the "No network" branch is taken
		// only if connectivity drops between the two checks.
		if (Connectivity.isNetworkConnected()) {
			if (Connectivity.isWifiConnected()) {
				netFlag = "Wifi";
				smallFlag = "W";
			} else {
				netFlag = "4G or 3G";
				smallFlag = "G";
			}
			
		} else {
			netFlag = "No network";
			smallFlag = "N";
		}
		
		String[] result = { netFlag, smallFlag };		
		return result;		
	}
	
	// 获得错误信息
	// 如果是Exception result[0]是class.getName, result[1]是-1
	// 否则result[0]是HttpError中的Description, result[1]是Status Code
	protected static String[] genErrorMsg(HttpError httpError, int statusCode) {
		// Without an error the description stays empty; for example a 500 response gives {"",
		// "500"}.
		String description = "";
		String code = "0";
		
		// 判断是否是运行异常
		if (httpError != null) {
			Exception exception = httpError.getException();
			// An exception wins over the error's own fields: the result is the exception's class
			// name with code "-1".
			if (exception != null) {
				description = exception.getClass().getName();
				code = "-1";
			} else {
				description = httpError.getDescription();
				code = String.valueOf(httpError.getCode());			
			}
			
		} else {
			code = String.valueOf(statusCode);
		}
		
		String[] result = { description, code };
		return result;
	}
	
	// 生成详细的日志信息，用于写入文件或者BugReport
	protected static String genDetailMsg(HttpRequest request, String date, String language, 
											String description, String code, String network) {
		String postBody = "";
		
		byte[] bodyBytes = request.getHttpBody();
		String url = request.getURL();
		String method = request.getHttpMethod();
		
		if (bodyBytes != null) {
			try {
				// If decoding fails the body is logged as empty.
				postBody = new String(bodyBytes, 0, bodyBytes.length, "UTF-8");
			} catch (UnsupportedEncodingException e) {}			
		}
		
		StringBuffer sb = new StringBuffer();
		// Eight lines, each ending in "\n", led by the timestamp and a colon, so consecutive
		// entries in the file are separated by their date lines.
		sb.append( date + ":\n" ).
		   append( "Url:" + url + "\n" ).
		   append( "Method:" + method + "\n" ).
		   append( "HttpBody:" + postBody + "\n" ).
		   append( "Error:" + description + "\n" ).
		   append( "ErrorCode:" + code + "\n" ).
		   append( "NetType:" + network + "\n" ).
		   append( "Lan:" + language + "\n" );
		
		return sb.toString();
	}
	
	// 生成简的日志信息，用于上传到GameAnalasis
	protected static String genSmallMsg(HttpRequest request, String date, String language, 
			String description, String code, String network) {
		
		String url = request.getURL();
		HttpURL httpUrl = new HttpURL();
		httpUrl.parse(url);
		
		StringBuffer sb = new StringBuffer();
		// Fields are joined by "_"; for example a 404 response on Wifi with an English locale
		// gives date_host_port_W__404_en, where the empty description leaves a double underscore.
		sb.append( date + "_" ).
		   append( httpUrl.getHost() + "_" ).
		   append( httpUrl.getPort() + "_" ).
		   append( network + "_" ).
		   append( description + "_" ).
		   append( code + "_" ).
		   append( language );
		
		return sb.toString();
	}
} // end of HttpLog
