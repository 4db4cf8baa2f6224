/*
 * Robolectric tests of the launch path. Launching the activity must load the local index page, and
 * the server on port 2603 must serve the unzipped page. That server must answer 404 for missing
 * and escaping paths, and unzipping must be skipped while the copied zip remains.
 */
package com.renbezo.h5game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.renbezo.h5game.net.LocalHttpServer;
import com.renbezo.h5game.util.ZipUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * openConnection sends nothing; the request goes out when getResponseCode or getInputStream is
	 * first called.
	 */
	private static HttpURLConnection get(String path) throws IOException {
		return (HttpURLConnection) new URL("http://localhost:2603" + path).openConnection();
	}

	@Test
	public void launchUnzipsServesAndShowsTheGame() throws IOException {
		// setup() runs onCreate, so the game is unzipped and the server started before any of the
		// checks below.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView webView = (WebView) shadowOf(activity).getContentView();
		assertEquals("http://localhost:2603/index.html", shadowOf(webView).getLastLoadedUrl());
		HttpURLConnection connection = get("/index.html");
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>H5 Game</h1>"));
		}
	}

	@Test
	public void localServerAnswers404ForMissingFilesAndPathsOutsideTheGame() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		new File(context.getFilesDir() + ZipUtil.GAME_DIRECTORY).mkdirs();
		// A file in the parent of the game directory, reachable only through "/../x", so the 404
		// below covers a path that names a real file.
		assertTrue(new File(context.getFilesDir(), "x").createNewFile());
		LocalHttpServer.getInstance(context).start();
		assertEquals(404, get("/missing.html").getResponseCode());
		assertEquals(404, get("/../x").getResponseCode());
	}

	@Test
	public void unzipRunsAgainOnlyOnceTheCopiedZipIsGone() {
		Context context = RuntimeEnvironment.getApplication();
		ZipUtil.unzipFile(context);
		File page = new File(context.getFilesDir() + ZipUtil.GAME_DIRECTORY + "index.html");
		// With index.html deleted but the copied zip still in the game directory, the second call
		// restores nothing; only after the zip is deleted does the third call extract the page
		// again.
		assertTrue(page.delete());
		ZipUtil.unzipFile(context);
		assertFalse(page.exists());
		assertTrue(new File(context.getFilesDir() + ZipUtil.GAME_DIRECTORY + ZipUtil.sGameName).delete());
		ZipUtil.unzipFile(context);
		assertTrue(page.exists());
	}
}
