package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the maker's save server (save.php), on loopback. It takes the game's uploads, an
 * info text and a save container sent in chunks, and keeps them in a folder; it serves the latest
 * container back by size and by range. Errors are answered as "NG\n<code>\n<message>" in
 * Shift_JIS. Start: java -cp target/classes server.SaveServer [port] [folder].
 */
public class SaveServer
{
	/** The four bytes the game appends to every upload body (int 1234567890). */
	private static final byte[] TRAILER = {0x49, (byte)0x96, 0x02, (byte)0xD2};

	private final HttpServer http;
	private final File folder;
	private final Map<String, TreeMap<Integer, byte[]>> saves = new HashMap<String, TreeMap<Integer, byte[]>>();
	private String latest;

	public SaveServer(int port, File folder) throws IOException
	{
		this.folder = folder;
		folder.mkdirs();
		this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.http.createContext("/", this::handle);
		this.http.start();
	}

	public int getPort()
	{
		return this.http.getAddress().getPort();
	}

	public void stop()
	{
		this.http.stop(0);
	}

	/** The latest save container received whole, or null. */
	public synchronized byte[] latestSave()
	{
		return this.latest == null ? null : join(this.saves.get(this.latest));
	}

	private synchronized void handle(HttpExchange exchange) throws IOException
	{
		byte[] body = exchange.getRequestBody().readAllBytes();
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		byte[] reply;
		if (!exchange.getRequestURI().getPath().endsWith("save.php"))
		{
			reply = ng(-404, "unknown path");
		}
		else if (exchange.getRequestMethod().equals("POST"))
		{
			reply = upload(query, body);
		}
		else
		{
			reply = download(query);
		}
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private byte[] upload(Map<String, String> query, byte[] body) throws IOException
	{
		int length = body.length - TRAILER.length;
		if (length < 0 || !Arrays.equals(Arrays.copyOfRange(body, length, body.length), TRAILER))
		{
			return ng(-1, "broken data");
		}
		byte[] data = Arrays.copyOf(body, length);
		String date = query.get("date");
		String file = query.get("file");
		if (date == null || query.get("index") == null)
		{
			return ng(-2, "missing date or index");
		}
		String name = date.replaceAll("[^0-9A-Za-z._]", "");
		if ("info".equals(file))
		{
			Files.write(new File(this.folder, "info-" + name + ".txt").toPath(), data);
		}
		else if ("save".equals(file))
		{
			TreeMap<Integer, byte[]> chunks = this.saves.get(name);
			if (chunks == null)
			{
				chunks = new TreeMap<Integer, byte[]>();
				this.saves.put(name, chunks);
			}
			chunks.put(Integer.parseInt(query.get("index")), data);
			this.latest = name;
			Files.write(new File(this.folder, "save-" + name + ".bin").toPath(), join(chunks));
		}
		else
		{
			return ng(-3, "unknown file");
		}
		return "OK\n".getBytes("UTF-8");
	}

	private byte[] download(Map<String, String> query) throws IOException
	{
		byte[] save = latestSave();
		if (!"save.bin".equals(query.get("load")) || save == null)
		{
			return ng(-4, "no save data");
		}
		if (query.containsKey("size"))
		{
			return String.valueOf(save.length).getBytes("UTF-8");
		}
		int position = Integer.parseInt(query.get("pos"));
		int length = Integer.parseInt(query.get("len"));
		if (position < 0 || length < 0 || position + length > save.length)
		{
			return ng(-5, "range out of data");
		}
		return Arrays.copyOfRange(save, position, position + length);
	}

	private static byte[] join(TreeMap<Integer, byte[]> chunks)
	{
		int size = 0;
		for (byte[] chunk : chunks.values())
		{
			size += chunk.length;
		}
		byte[] whole = new byte[size];
		int offset = 0;
		for (byte[] chunk : chunks.values())
		{
			System.arraycopy(chunk, 0, whole, offset, chunk.length);
			offset += chunk.length;
		}
		return whole;
	}

	private static byte[] ng(int code, String message) throws IOException
	{
		return ("NG\n" + code + "\n" + message).getBytes("Shift_JIS");
	}

	private static Map<String, String> parse(String query) throws IOException
	{
		Map<String, String> values = new HashMap<String, String>();
		if (query != null)
		{
			for (String pair : query.split("&"))
			{
				int equals = pair.indexOf('=');
				String key = equals < 0 ? pair : pair.substring(0, equals);
				values.put(key, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return values;
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		SaveServer server = new SaveServer(port, new File(args.length > 1 ? args[1] : "target/server"));
		System.out.println("save server on 127.0.0.1:" + server.getPort());
	}
}
