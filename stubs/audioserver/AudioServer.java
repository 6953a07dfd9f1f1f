/*
 * Stand-in for the app's audio server, which is its maker's and can't be had. It serves, on this
 * machine only, from a folder it is given:
 *   /server_info.php?version=..&package=..  -> JSON with "router" and "url1" (its own address);
 *   <url1>/?folder=<package>                 -> the catalogue: an audio-info row per mp3 in <folder>/<package>/;
 *   <url1>/?folder=<name>&keyword=<words>     -> the same for <folder>/<name>/, only the titles holding the words;
 *   <url1>/<package>/<file>                  -> the file, honouring "Range: bytes=a-b" and "bytes=a-".
 * Start it with: java stubs/audioserver/AudioServer.java <folder> [port]
 */
package audioserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Executors;

public class AudioServer {
	private final File mdirRoot;
	private final HttpServer mServer;
	private final String mstrAddress;

	public AudioServer(File dirRoot, int intPort) throws IOException {
		mdirRoot = dirRoot;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", intPort), 0);
		mServer.setExecutor(Executors.newCachedThreadPool());
		mstrAddress = "http://localhost:" + intPort;
		mServer.createContext("/server_info.php", exchange -> send(exchange, 200,
				("{\"router\":\"" + mstrAddress + "\",\"url1\":\"" + mstrAddress + "/audio\"}").getBytes(StandardCharsets.UTF_8)));
		mServer.createContext("/audio", this::serveAudio);
	}

	public void start() {
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void serveAudio(HttpExchange exchange) throws IOException {
		String strPath = exchange.getRequestURI().getPath().substring("/audio".length());
		String strQuery = exchange.getRequestURI().getRawQuery();
		if ((strPath.isEmpty() || strPath.equals("/")) && strQuery != null && strQuery.startsWith("folder=")) {
			String[] strParams = strQuery.substring("folder=".length()).split("&keyword=", 2);
			String strKeyword = strParams.length > 1 ? URLDecoder.decode(strParams[1], StandardCharsets.UTF_8) : "";
			send(exchange, 200, catalogue(URLDecoder.decode(strParams[0], StandardCharsets.UTF_8), strKeyword).getBytes(StandardCharsets.UTF_8));
			return;
		}
		File file = new File(mdirRoot, URLDecoder.decode(strPath, StandardCharsets.UTF_8));
		if (strPath.contains("..") || !file.isFile()) {
			send(exchange, 404, new byte[0]);
			return;
		}
		long lngLength = file.length();
		long lngStart = 0;
		long lngEnd = lngLength - 1;
		String strRange = exchange.getRequestHeaders().getFirst("Range");
		if (strRange != null && strRange.startsWith("bytes=")) {
			String[] strBounds = strRange.substring("bytes=".length()).split("-", -1);
			lngStart = Long.parseLong(strBounds[0]);
			if (!strBounds[1].isEmpty())
				lngEnd = Math.min(Long.parseLong(strBounds[1]), lngLength - 1);
			exchange.getResponseHeaders().set("Content-Range", "bytes " + lngStart + "-" + lngEnd + "/" + lngLength);
		}
		byte[] bytContent = new byte[(int) (lngEnd - lngStart + 1)];
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(lngStart);
			in.readFully(bytContent);
		}
		send(exchange, strRange == null ? 200 : 206, bytContent);
	}

	private String catalogue(String strFolder, String strKeyword) {
		StringBuilder sbXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<audio-list>\n");
		File[] files = new File(mdirRoot, strFolder).listFiles((dir, name) -> name.endsWith(".mp3")
				&& name.replace('_', ' ').toLowerCase().contains(strKeyword.toLowerCase()));
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				String strTitle = file.getName().substring(0, file.getName().length() - 4).replace('_', ' ');
				sbXml.append("<audio-info><title>").append(strTitle)
						.append("</title><desc>").append(file.getName())
						.append("</desc><url>").append(mstrAddress).append("/audio/").append(strFolder).append('/').append(file.getName())
						.append("</url><size>").append((file.length() + 1023) / 1024).append(" KB")
						.append("</size><version>").append(file.lastModified() / 1000)
						.append("</version></audio-info>\n");
			}
		}
		return sbXml.append("</audio-list>\n").toString();
	}

	private static void send(HttpExchange exchange, int intStatus, byte[] bytBody) throws IOException {
		exchange.sendResponseHeaders(intStatus, bytBody.length == 0 ? -1 : bytBody.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytBody);
		}
	}

	public static void main(String[] args) throws IOException {
		int intPort = args.length > 1 ? Integer.parseInt(args[1]) : 8631;
		new AudioServer(new File(args[0]), intPort).start();
		System.out.println("Audio server on http://localhost:" + intPort + ", serving " + new File(args[0]).getAbsolutePath());
	}
}
