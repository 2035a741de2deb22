/*
 * Tests RemoteDataHandler.asyncPost against a local JDK HttpServer, which echoes the request
 * method and body back as JSON, and against a port where nothing listens. The callback stores the
 * JSON it received, and whether it ran on the main looper, in fields. waitForCallback pumps
 * Robolectric's main looper until body is set, because that is where the callback is delivered.
 */
package com.renlavex.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import com.renlavex.modle.ResponseData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteDataHandlerTest {

	/**
	 * Stays null until the callback runs; waitForCallback polls it.
	 */
	private String body;
	private boolean onMainThread;

	@Test
	public void postsFormAndCallsBackOnMainThread() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream received = new ByteArrayOutputStream();
				int b;
				while ((b = in.read()) != -1) {
					received.write(b);
				}
				// Puts for example "POST userid=7" into message, so the test sees both the method
				// used and the form body sent.
				byte[] answer = ("{\"status\":1,\"message\":\"" + exchange.getRequestMethod() + " " + received
						+ "\"}").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userid", "7");
			// A parameter with a null value is expected to be left out of the form, since the
			// reply must contain only "userid=7".
			params.put("lat", null);
			RemoteDataHandler.asyncPost("http://127.0.0.1:" + server.getAddress().getPort() + "/huodong/x.json",
					params, RuntimeEnvironment.getApplication(), true, callback());
			waitForCallback();
			assertEquals("{\"status\":1,\"message\":\"POST userid=7\"}", body);
			assertTrue(onMainThread);
		} finally {
			// stop(0) shuts the server down at once, even when an assertion has failed.
			server.stop(0);
		}
	}

	@Test
	public void givesEmptyBodyWhenNothingAnswers() throws Exception {
		// Binding and then closing a socket yields a port that is free, so the request to it is
		// refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		RemoteDataHandler.asyncPost("http://127.0.0.1:" + port + "/huodong/x.json", null,
				RuntimeEnvironment.getApplication(), false, callback());
		waitForCallback();
		// A failed connection is expected to deliver an empty string rather than null, still on
		// the main thread.
		assertEquals("", body);
		assertTrue(onMainThread);
	}

	private RemoteDataHandler.Callback callback() {
		return new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				body = data.getJson();
				onMainThread = Looper.myLooper() == Looper.getMainLooper();
			}
		};
	}

	private void waitForCallback() throws InterruptedException {
		// 500 rounds of about 10 ms give roughly five seconds. If no callback arrives, body stays
		// null and the assertions fail.
		for (int i = 0; i < 500 && body == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
