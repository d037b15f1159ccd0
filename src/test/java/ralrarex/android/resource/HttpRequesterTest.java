/*
 * Runs a JDK HttpServer on a free loopback port and checks how HttpRequester.request reads its
 * replies. An OK reply returns the body after its first line. An NG reply throws IOException and
 * leaves a code and a message for the static getters. A request to PathNormalizer.registUrl fails
 * with code -1.
 */
package ralrarex.android.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ralrarex.android.ui.TestApplication;
import ralrarex.common.config.PathNormalizer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest
{
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws IOException
	{
		Robolectric.setupActivity(TestApplication.class);
		// Port 0 lets the system pick a free port. base is built from the port actually bound,
		// after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		reply("/ok", "OK\nhello".getBytes("UTF-8"));
		// NG reply layout: the status line, the code line, then the message with a bar between its
		// parts. The body is encoded in Shift_JIS.
		reply("/ng", "NG\n-7\n保存できません|もう一度".getBytes("Shift_JIS"));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void reply(String path, byte[] body)
	{
		server.createContext(path, exchange -> {
			// Each handler reads the request body in full, then answers with status 200 and the
			// exact body length.
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	@Test
	public void okReplyLosesItsHeader() throws IOException
	{
		// "OK\nhello" comes back as "hello": the status line is dropped.
		assertEquals("hello", new String(HttpRequester.request(base + "/ok?a=1", "x".getBytes(), true)));
	}

	@Test
	public void ngReplyGivesCodeAndMessage()
	{
		try
		{
			HttpRequester.request(base + "/ng?a=1", null, true);
			fail("an NG reply passed");
		}
		catch (IOException expected)
		{
			assertEquals(-7, HttpRequester.getErrorCode());
			// The bar in the reply turns into a line break in the message.
			assertEquals("保存できません\nもう一度", HttpRequester.getErrorMessage());
		}
	}

	@Test
	public void registIsRefusedByTheLicenceCheck()
	{
		// initUrls must run first so that registUrl is filled in.
		PathNormalizer.initUrls();
		try
		{
			HttpRequester.request(PathNormalizer.registUrl, null, true);
			fail("the licence check passed");
		}
		catch (IOException expected)
		{
			assertEquals(-1, HttpRequester.getErrorCode());
		}
	}
}
