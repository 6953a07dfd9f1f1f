/*
 * Runs a local AudioServer over a temporary folder on port 8631 and drives the More audio screens
 * as a user reaches them, through the licence agreement. It checks the catalogue listing, a
 * streamed preview, a download through the phone's download manager, playing that download in the
 * temple with its lyric fetched, folder and keyword search, and the empty and unreachable-server
 * errors. Media players report a fixed duration, and every created player is collected in mPlayers
 * so tests can inspect the one they caused. waitFor bridges the server's real threads and
 * Robolectric's simulated main looper.
 */
package bys.widgets.lordvenkateshwara;

import static bys.widgets.lordvenkateshwara.TempleMainActivityTest.writeFile;
import static bys.widgets.lordvenkateshwara.TempleMainActivityTest.writeLyric;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import audioserver.AudioServer;
import bys.apps.components.audiodownloader.AudioListManager;
import bys.apps.components.audiodownloader.AudioListUpdateListeners;
import bys.customviews.lyricview.LyricDownloaderView;
import bys.libs.customuiwidgets.downloaderview.FileDownloaderView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioListActivityTest {
	/**
	 * A fresh folder per test serves as the server root.
	 */
	@Rule
	public TemporaryFolder serverRoot = new TemporaryFolder();
	private Application app;
	private AudioServer mServer;
	private File mdirServerAudio;
	private List<ShadowMediaPlayer> mPlayers = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() throws IOException {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every data source reports 6000 ms of duration with no preparation delay, so players
		// reach the started state without real media.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(6000, 0));
		// Players are added in creation order, so index 0 is the first player made after the list
		// was last cleared.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
		mdirServerAudio = serverRoot.newFolder(app.getPackageName());
	}

	// on the port that R.string.RouterUrl names
	private void startServer() throws IOException {
		mServer = new AudioServer(serverRoot.getRoot(), 8631);
		mServer.start();
	}

	@After
	public void tearDown() {
		// Only the tests that call startServer have a server to stop; the unreachable-server test
		// never starts one.
		if (mServer != null)
			mServer.stop();
	}

	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 rounds. Each round sleeps 25 ms of real time for server threads, then advances
		// the main looper by 100 ms of simulated time so posted callbacks run. The worst case is
		// about 5 s of real time before the final assert fails.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(condition.getAsBoolean());
	}

	// More audio as the user reaches it: through the licence agreement's Accept
	private Activity openMoreAudio() {
		Activity license = Robolectric.buildActivity(LicenseAgreementActivity.class).setup().get();
		license.findViewById(R.id.btnAccept).performClick();
		// Accept has already started AudioListActivity; building from that recorded intent
		// reproduces what the user would get.
		return Robolectric.buildActivity(AudioListActivity.class, shadowOf(license).getNextStartedActivity()).setup().get();
	}

	private View listedItem(Activity activity, int intPosition) throws InterruptedException {
		GridView grid = (GridView) activity.findViewById(R.id.gridAudioList);
		waitFor(() -> grid.getAdapter() != null);
		// A null convertView makes the adapter build a fresh row for that position.
		return grid.getAdapter().getView(intPosition, null, grid);
	}

	private String text(View view, int intId) {
		return ((TextView) view.findViewById(intId)).getText().toString();
	}

	private String status(Activity activity) {
		return text(activity.getWindow().getDecorView(), R.id.txtStatus);
	}

	@Test
	public void listShowsTheCatalogueAndAPreviewStreams() throws Exception {
		writeFile(new File(mdirServerAudio, "Govinda_Namalu.mp3"), new byte[5000]);
		writeFile(new File(mdirServerAudio, "Venkatesa_Suprabhatam.mp3"), new byte[3000]);
		startServer();
		Activity activity = openMoreAudio();
		View item = listedItem(activity, 0);
		assertEquals(2, ((GridView) activity.findViewById(R.id.gridAudioList)).getAdapter().getCount());
		assertEquals("Govinda Namalu", text(item, R.id.txtTitle));
		// Underscores in the file name become spaces in the title, and a 5000-byte file is shown
		// as "5 KB".
		assertEquals("5 KB", text(item, R.id.txtSize));
		assertEquals("Venkatesa Suprabhatam", text(listedItem(activity, 1), R.id.txtTitle));

		item.findViewById(R.id.imgPlay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowMediaPlayer player = mPlayers.get(0);
		// A preview streams straight from the server URL instead of downloading the file first.
		assertEquals(DataSource.toDataSource("http://localhost:8631/audio/" + app.getPackageName() + "/Govinda_Namalu.mp3"),
				player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
	}

	@Test
	public void downloadedAudioPlaysInTheTempleWithItsLyricFetched() throws Exception {
		writeFile(new File(mdirServerAudio, "Govinda_Namalu.mp3"), new byte[5000]);
		writeLyric(new File(mdirServerAudio, "Govinda_Namalu.lyr"), "Srinivasa Govinda", "Sri Venkatesa Govinda",
				"Bhakta vatsala Govinda", "Bhagavatha priya Govinda", "Nitya nirmala Govinda", "Neelamegha shyama Govinda");
		startServer();
		Activity activity = openMoreAudio();
		View item = listedItem(activity, 0);
		item.findViewById(R.id.imgDownload).performClick();

		ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
		assertEquals(1, downloads.getRequestCount());
		DownloadManager.Request request = null;
		// The request id is not known, so ids are scanned from 0 until one holds a request. This
		// ends because exactly one request was asserted above.
		for (long lngId = 0; request == null; lngId++)
			request = downloads.getRequest(lngId);
		String strUrl = "http://localhost:8631/audio/" + app.getPackageName() + "/Govinda_Namalu.mp3";
		File fileAudio = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/Govinda_Namalu.mp3");
		assertEquals(Uri.parse(strUrl), shadowOf(request).getUri());
		assertEquals(Uri.fromFile(fileAudio), shadowOf(request).getDestination());
		// the phone's download manager leaves no fragments of its own to resume
		assertEquals(0, ((FileDownloaderView) item.findViewById(R.id.viewDownloader)).checkIfPartiallyDownloaded(fileAudio, 5000));

		// the phone's download manager fetches the file and reports it done
		try (InputStream in = new URL(strUrl).openStream()) {
			// The test plays the download manager's part: it copies the file from the server, then
			// reports the sizes and success on the request.
			Files.copy(in, fileAudio.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		shadowOf(request).setTotalSize(fileAudio.length());
		shadowOf(request).setBytesSoFar(fileAudio.length());
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The row switches to the Downloaded text once the app sees the successful status.
		waitFor(() -> text(item, R.id.txtDesc).equals(app.getString(R.string.Downloaded)));

		// Cleared so that index 0 is the temple's own player.
		mPlayers.clear();
		Activity temple = Robolectric.buildActivity(TempleMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The temple picks the downloaded file from external storage and plays it.
		assertEquals(DataSource.toDataSource(fileAudio.getAbsolutePath()), mPlayers.get(0).getDataSource());
		// Only the .mp3 was downloaded, so the temple must fetch the .lyr from the server before
		// its first line "Srinivasa Govinda" can show.
		waitFor(() -> text(temple.getWindow().getDecorView(), R.id.txtTitleEnglish).equals("Srinivasa Govinda"));
		// The lyric download has finished, not merely started.
		assertFalse(((LyricDownloaderView) temple.findViewById(R.id.lyricDownlaoderView)).IsDownloading());
	}

	@Test
	public void searchListsTheFolderThenTheKeywordAsked() throws Exception {
		writeFile(new File(mdirServerAudio, "Govinda_Namalu.mp3"), new byte[5000]);
		File dirBhajans = serverRoot.newFolder("bhajans");
		writeFile(new File(dirBhajans, "Govinda_Bhajan.mp3"), new byte[3000]);
		writeFile(new File(dirBhajans, "Srinivasa_Bhajan.mp3"), new byte[3000]);
		startServer();
		AudioListManager manager = new AudioListManager(app);
		BlockingQueue<String> titlesFound = new LinkedBlockingQueue<String>();
		manager.setInfcAudioListUpdateListeners(new AudioListUpdateListeners() {
			public void onUpdateAvailable() {
				String strTitles = "";
				for (String[] strRow : manager.getAudioInfoList())
					strTitles += strRow[0] + ";";
				titlesFound.add(strTitles);
			}

			public void onSearchFailed() {
				titlesFound.add("none");
			}

			public void onNeworkError(String strError) {
				titlesFound.add("error");
			}
		});
		// The folder search lists both files in the folder and skips the one in the package
		// folder.
		manager.SearchInFolder("bhajans");
		// poll returns null after 10 s with no callback, which fails the comparison.
		assertEquals("Govinda Bhajan;Srinivasa Bhajan;", titlesFound.poll(10, TimeUnit.SECONDS));
		manager.SearchWithKyeword("srinivasa");
		// Lowercase "srinivasa" matches "Srinivasa_Bhajan" and nothing else in the folder.
		assertEquals("Srinivasa Bhajan;", titlesFound.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void emptyCatalogueShowsTheFailure() throws Exception {
		// The server is up but holds no audio, which the screen reports as NoAudioFound rather
		// than as a network error.
		startServer();
		Activity activity = openMoreAudio();
		waitFor(() -> status(activity).equals(app.getString(R.string.NoAudioFound)));
	}

	@Test
	public void unreachableServerShowsTheNetworkError() throws Exception {
		// No server was started, so every request fails. The grid still exists even though nothing
		// was listed.
		Activity activity = openMoreAudio();
		waitFor(() -> status(activity).equals(app.getString(R.string.NetworkError)));
		assertNotNull(activity.findViewById(R.id.gridAudioList));

		// the router known from before, the catalogue's own fetch fails: not an empty catalogue
		app.getSharedPreferences(app.getString(R.string.AppIdentifier), 0).edit()
				.putString("Key_ServerInfo", "{\"router\":\"http://localhost:8631\",\"url1\":\"http://localhost:8631/audio\"}").commit();
		// The second open starts with router and catalogue URLs already stored, skipping the
		// router step.
		Activity again = openMoreAudio();
		waitFor(() -> status(again).equals(app.getString(R.string.NetworkError)));
		// and the router is asked again next time
		assertEquals("", app.getSharedPreferences(app.getString(R.string.AppIdentifier), 0).getString("Key_ServerInfo", null));
	}
}
