/*
 * Sends HTTP requests and returns the response body, answering two endpoints locally: a score
 * query gets a fixed reply, and a registration URL runs a license check that yields a fixed
 * success reply or an error. Other URLs go out as GET, or as a form POST when a body is given, and
 * a reply starting with "NG" becomes an error. Failures set the static errorCode, errorMessage and
 * lastUrl, which callers read through the getters after an IOException; every path except the
 * score shortcut resets them first.
 */
package ralrarex.android.resource;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import ralrarex.android.licensing.LicenseChecker;
import ralrarex.android.resource2.DataStreams;
import ralrarex.android.resource2.ItemList;
import ralrarex.android.resource2.Language;
import ralrarex.android.resource2.StringCodec;
import ralrarex.android.ui.IApplication;

public final class HttpRequester
{
	/**
	 * Held only for one request; the finally block disconnects and clears it.
	 */
	protected static HttpURLConnection connection;
	protected static int errorCode;
	protected static String errorMessage;
	protected static String lastUrl;

	public static int getErrorCode()
	{
		return errorCode;
	}

	public static byte[] request(String url, byte[] body, boolean checkHeader) throws IOException
	{
		byte[][] chunks = requestRaw(url, body, checkHeader);
		// Only the first chunk is returned; an empty body yields a zero-length array, not null.
		return chunks[0];
	}

	public static String getErrorMessage()
	{
		return errorMessage;
	}

	private static byte[][] requestRaw(String url, byte[] body, boolean checkHeader) throws IOException
	{
		if (url.indexOf("get_score.php") != -1)
		{
			return new byte[][]{"OK\n0,0".getBytes()};
		}
		else
		{
			errorCode = 0;
			errorMessage = null;
			lastUrl = null;
			byte[][] result;
			if (url.indexOf("regist.php") != -1)
			{
				LicenseChecker checker = new LicenseChecker(IApplication.instance());
				checker.checkLicense();

				// Polls every 50 ms with no time limit until the checker reports completion.
				while (checker.getCompleted() != 1)
				{
					try
					{
						Thread.sleep(50L);
					}
					catch (Exception e)
					{
					}
				}

				int licenseError = checker.getErrorCode();
				// Any state other than 1 is a failure: checker error 4 maps to -98, 5 and 257 to
				// -99, anything else to -1 with the checker's reason appended when present.
				if (checker.getState() != 1)
				{
					switch (licenseError)
					{
						case 4:
							errorCode = -98;
							errorMessage = Language.localize("サーバーエラーが発生しました。");
							errorMessage += "\n";
							errorMessage += Language.localize("認証に失敗しました。購入時のアカウントを設定し、電波状態を確認してください。");
							break;
						case 5:
						case 257:
							errorCode = -99;
							errorMessage = Language.localize("通信を許可し電波状態を確認して下さい。");
							errorMessage += "\n";
							errorMessage += Language.localize("認証に失敗しました。購入時のアカウントを設定し、電波状態を確認してください。");
							break;
						default:
							errorCode = -1;
							errorMessage = Language.localize("認証に失敗しました。");
							errorMessage += "\n";
							errorMessage += Language.localize("購入時のアカウントを設定し、電波状態を確認してください。");
							String reason = checker.getReason();
							if (reason != null)
							{
								errorMessage += "\n" + reason;
							}
					}

					// A FAQ address chosen by language is appended after a tab character.
					if (errorMessage != null)
					{
						if (Language.isJapanese())
						{
							errorMessage += "\thttp://games.example/android/faq.html#licence";
						}
						else
						{
							errorMessage += "\thttp://games.example/android/en/faq.html#licence";
						}
					}

					// This throw is outside the try below, so lastUrl stays null and errorCode
					// keeps the value set here.
					throw new IOException();
				}

				result = new byte[][]{"1\n100".getBytes()};
				return result;
			}

			while (true)
			{
				// Each pass replaces one occurrence of the placeholder, so the loop runs until
				// none remain.
				int position = url.indexOf("NULLGWDOCOMO");
				if (position == -1)
				{
					break;
				}

				String head = url.substring(0, position);
				String replacement = "android_id";
				String tail = url.substring(position + "NULLGWDOCOMO".length());
				url = head + replacement + tail;
			}

			DataInputStream input = null;
			DataOutputStream output = null;

			try
			{
				URL target = new URL(url);
				if (body == null)
				{
					connection = (HttpURLConnection)target.openConnection();
					connection.setDoInput(true);
					connection.setRequestMethod("GET");
				}
				else
				{
					connection = (HttpURLConnection)target.openConnection();
					connection.setDoOutput(true);
					connection.setDoInput(true);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					output = new DataOutputStream(connection.getOutputStream());
					DataStreams.writeBytes(output, body);
					DataStreams.writeInt(output, 1234567890);
					output.flush();
					output.close();
					output = null;
				}

				if (connection == null)
				{
					throw new IOException();
				}

				connection.connect();
				int contentLength = connection.getContentLength();
				// A response without a declared Content-Length is treated as a failure.
				if (contentLength < 0)
				{
					throw new IOException();
				}

				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				{
					throw new IOException();
				}

				input = new DataInputStream(connection.getInputStream());
				ItemList chunks = new ItemList();
				int offset = 0;
				if (checkHeader && 2 <= contentLength)
				{
					byte first = DataStreams.readByte(input);
					byte second = DataStreams.readByte(input);
					offset = 2;
					// Two or three header bytes are consumed whenever checkHeader is set and the
					// body is long enough, so they never reach the returned data.
					if (3 <= contentLength)
					{
						DataStreams.readByte(input);
						offset = 3;
					}

					// an "NG" header carries an error code and message instead of data
					if (first == 78 && second == 71)
					{
						byte[] message = DataStreams.readFully(input, contentLength - offset);
						String text = new String(message, "Shift_JIS");
						String[] lines = StringCodec.splitLines(text, "\n");
						if (lines.length > 0)
						{
							// The Shift_JIS body holds the numeric code on the first line and the
							// message on the second, with '|' standing for a line break; a code of
							// 0 is later turned into -98.
							errorCode = Integer.parseInt(lines[0]);
						}

						if (1 < lines.length)
						{
							errorMessage = lines[1].replace('|', '\n');
						}

						throw new IOException();
					}
				}

				byte[] chunk;
				for (; offset < contentLength; offset += chunk.length)
				{
					// Each read asks for all remaining bytes, and offset advances by what came
					// back until contentLength is reached.
					chunk = DataStreams.readFully(input, contentLength - offset);
					chunks.add(chunk);
				}

				if (chunks.size == 0)
				{
					return new byte[1][0];
				}

				result = new byte[chunks.size][];

				for (int index = 0; index < chunks.size; ++index)
				{
					result[index] = (byte[])chunks.items[index];
				}
			}
			catch (IOException e)
			{
				lastUrl = url;
				// A code the server sent is kept; otherwise an I/O failure reports -98, while
				// other exceptions such as a non-numeric error code report -99.
				if (errorCode == 0)
				{
					errorCode = -98;
				}

				throw e;
			}
			catch (Exception e)
			{
				lastUrl = url;
				errorCode = -99;
				throw rethrow(e);
			}
			finally
			{
				if (output != null)
				{
					try
					{
						output.close();
					}
					catch (Exception e)
					{
					}
				}

				if (input != null)
				{
					try
					{
						input.close();
					}
					catch (Exception e)
					{
					}
				}

				if (connection != null)
				{
					try
					{
						connection.disconnect();
					}
					catch (Exception e)
					{
					}
				}

				connection = null;
			}

			return result;
		}
	}

	public static String getLastUrl()
	{
		return lastUrl;
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
