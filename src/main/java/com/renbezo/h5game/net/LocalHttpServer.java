/*
 * Serves files from the same game directory using AsyncHttpServer, through one shared instance.
 * getInstance must set the context before start, because onRequest resolves every path against
 * that context's files directory. start registers this object for OPTIONS, GET and POST on any
 * path and listens on a fixed port, but only on its first call.
 */
package com.renbezo.h5game.net;

import android.content.Context;
import android.util.Log;

import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.renbezo.h5game.util.ZipUtil;

import java.io.File;
import java.io.IOException;

/**
 * Custom Http server.
 */
public class LocalHttpServer implements HttpServerRequestCallback {
	private AsyncHttpServer server = new AsyncHttpServer();
	private Context mContext;
	// 端口号
	private static final int PORT = 2603;
	private static LocalHttpServer sInstance = new LocalHttpServer();
	/**
	 * This static guard stops repeated start calls from registering the routes or binding the port
	 * a second time.
	 */
	private static boolean running = false;

	@Override
	public void onRequest(AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {
		String path = request.getPath();
		String filePathName = mContext.getFilesDir() + ZipUtil.GAME_DIRECTORY + path;
		Log.v("jun.li", "2324:" + filePathName);
		File file = new File(filePathName);
		// Paths that escape the directory and missing files both get a bare 404, so a client
		// cannot tell them apart.
		if (!isInsideDirectory(new File(mContext.getFilesDir() + ZipUtil.GAME_DIRECTORY), file) || !file.exists()) {
			response.code(404);
			response.end();
		} else {
			response.sendFile(file);
		}
	}

	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public static LocalHttpServer getInstance(Context context) {
		// Each call replaces the context on the single shared instance, and the latest caller's
		// context serves all later requests.
		sInstance.mContext = context;
		return sInstance;
	}

	/*
	 * 开启服务器
	 */
	public void start() {
		if (running) {
			return;
		}
		// 监听任何请求
		server.addAction("OPTIONS", "[\\d\\D]*", this);
		server.get("[\\d\\D]*", this);
		server.post("[\\d\\D]*", this);
		server.listen(PORT);
		running = true;
	}
}
