/*
 * Serves files from the unpacked game directory over HTTP, mapping each request URI onto a path
 * below it. serve refuses paths that canonicalize outside that directory and answers 404 when the
 * file cannot be opened. Otherwise it streams the file with a MIME type picked by extension from a
 * static table that the constructor fills.
 */
package com.renbezo.h5game.net;

import android.content.Context;

import com.renbezo.h5game.util.ZipUtil;

import fi.iki.elonen.NanoHTTPD;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Custom Http server.
 */

public class AppNanoHTTPD extends NanoHTTPD {

	private Context mContext;
	/**
	 * Keys are lowercase extensions without the dot, and lookups are case-sensitive, so "PNG"
	 * falls back to text/plain.
	 */
	static Hashtable<String, String> mContentTypes = new Hashtable<String, String>();

	public AppNanoHTTPD(int port, Context context) {
		super(port);
		mContentTypes.put("js", "application/javascript");
        mContentTypes.put("json", "application/json");
        mContentTypes.put("png", "image/png");
        mContentTypes.put("jpg", "image/jpeg");
        mContentTypes.put("html", "text/html");
        mContentTypes.put("css", "text/css");
        mContentTypes.put("mp4", "video/mp4");
        mContentTypes.put("mov", "video/quicktime");
        mContentTypes.put("wmv", "video/x-ms-wmv");
		this.mContext = context;
	}

	public Response serve(IHTTPSession session) {
		String url = session.getUri();
		// A URI of /index.html gives <filesDir>/h5game//index.html, and File collapses the doubled
		// separator.
		String filePathName = mContext.getFilesDir() + ZipUtil.GAME_DIRECTORY + url;
		File file = new File(filePathName);
		if (!isInsideDirectory(new File(mContext.getFilesDir() + ZipUtil.GAME_DIRECTORY), file)) {
			return newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", "Forbidden");
		}
		String contentType = getContentType(file.getAbsolutePath());

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Also thrown for a directory.
			return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found");
		}

		int cacheSize = 64000;
		BufferedInputStream inputStream = new BufferedInputStream(fis, cacheSize);
		// Passing the file length gives the response a fixed size up front, so the stream is not
		// read just to measure it.
		return newFixedLengthResponse(Response.Status.OK, contentType, inputStream, file.length());
	}

	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			// Appending the separator keeps a sibling such as /h5game2 from passing as inside
			// /h5game, and canonical paths already resolve ".." and symlinks.
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public static String getContentType(String uri) {
		String contentType = tryGetContentType(uri);
		if (contentType != null) {
			return contentType;
		}

		return "text/plain";
	}

	public static String tryGetContentType(String uri) {
		String contentType = null;
		// The last dot is used, so /js/app.min.js yields "js". A URI with no dot returns null.
		int dotPos = uri.lastIndexOf(".");
		if (dotPos != -1) {
			String ext = uri.substring(dotPos + 1);
			contentType = mContentTypes.get(ext);
		}

		return contentType;
	}
}
