/*
 * Fetches a URL's body as UTF-8 text through one static helper.
 */
package bys.apps.components.audiodownloader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class HttpUtils
{
	// Body of an HTTP GET, or "" when it fails
	public static String getContents(String strUrl)
	{
		StringBuilder sbContents = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(strUrl).openConnection().getInputStream(), "UTF-8")))
		{
			String strLine;
			while ((strLine = reader.readLine()) != null)
			{
				// readLine drops each line ending, so one newline is added back after every line;
				// a reply of "a\r\nb" comes back as "a\nb\n".
				sbContents.append(strLine).append('\n');
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return "";
		}
		return sbContents.toString();
	}
}
