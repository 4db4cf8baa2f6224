/*
 * Tests AppNanoHTTPD on its own, against a game directory seeded with a script, a file of unknown
 * extension and a file just outside it. setUp starts a fresh server before each test and tearDown
 * stops it. The tests check content types, 403 for escaping paths and 404 for missing files and
 * directories.
 */
package com.renbezo.h5game.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.renbezo.h5game.util.ZipUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppNanoHTTPDTest {

	private AppNanoHTTPD server;

	@Before
	public void setUp() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		File gameDir = new File(context.getFilesDir() + ZipUtil.GAME_DIRECTORY);
		gameDir.mkdirs();
		Files.write(new File(gameDir, "game.js").toPath(), "var a = 1;".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(gameDir, "notes.xyz").toPath(), "notes".getBytes(StandardCharsets.UTF_8));
		// Sits in the parent of the game directory, so the 403 test points at a file that really
		// exists outside the game.
		Files.write(new File(context.getFilesDir(), "x").toPath(), "secret".getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the system pick a free port, which get reads back through getListeningPort,
		// so this server never contends with the one on 2603.
		server = new AppNanoHTTPD(0, context);
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private HttpURLConnection get(String path) throws IOException {
		return (HttpURLConnection) new URL("http://localhost:" + server.getListeningPort() + path).openConnection();
	}

	@Test
	public void servesGameFilesWithTheirContentType() throws IOException {
		HttpURLConnection connection = get("/game.js");
		assertEquals(200, connection.getResponseCode());
		assertEquals("application/javascript", connection.getContentType());
		try (InputStream in = connection.getInputStream()) {
			assertArrayEquals("var a = 1;".getBytes(StandardCharsets.UTF_8), in.readAllBytes());
		}
		// An extension the server does not map falls back to text/plain.
		assertEquals("text/plain", get("/notes.xyz").getContentType());
	}

	@Test
	public void forbidsPathsOutsideTheGameDirectory() throws IOException {
		assertEquals(403, get("/../x").getResponseCode());
	}

	@Test
	public void answers404ForMissingFilesAndDirectories() throws IOException {
		assertEquals(404, get("/missing.js").getResponseCode());
		// "/" names the game directory itself, which gets 404 rather than a listing or an index
		// page.
		assertEquals(404, get("/").getResponseCode());
	}
}
