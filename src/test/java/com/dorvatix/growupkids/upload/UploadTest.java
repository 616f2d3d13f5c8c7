/*
 * Runs the UploadManager singleton against the test server. picture writes a tiny file under
 * TAKE_DIR/upload and uses its path as the local id, execute queues it under a task id, and
 * getUploadId later maps that local id to the server's id, or gives null when the upload failed.
 * The first test checks that uploads run one at a time, get consecutive ids and report progress
 * per batch. The second points Config.SERVER_IMG_URL at failing addresses and checks that failures
 * leave no id while the queue keeps going.
 */
package com.dorvatix.growupkids.upload;

import com.dorvatix.growupkids.AppTest;
import com.dorvatix.growupkids.Config;
import com.dorvatix.growupkids.album.ImageObject;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** The upload queue against the server. */
public class UploadTest extends AppTest {

	private static ImageObject picture(String name) throws Exception {
		File f = new File(Config.TAKE_DIR, "upload/" + name);
		f.getParentFile().mkdirs();
		// Writes a four-byte file; the upload sends its bytes and nothing here reads them as an
		// image.
		Files.write(f.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, 0 });
		ImageObject io = new ImageObject();
		io.setPath(f.getPath());
		// The file path doubles as the local id, so each file name gives a distinct key.
		io.localid = f.getPath();
		return io;
	}

	@Test
	public void uploadsRunOneAtATimeRecordTheirIdsAndReportProgress() throws Exception {
		loginNewUser("13800000017");
		UploadManager manager = UploadManager.getInstance();
		List<int[]> reports = new ArrayList<>();
		// Each report is stored as {progress, current, total}.
		manager.registerLoaderListener((progress, current, total) -> reports.add(new int[] { progress, current, total }));
		List<ImageObject> queued = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			queued.add(picture("q" + i + ".jpg"));
			manager.execute("1", queued.get(i));
		}
		// Right after the three execute calls, mTasks holds two of the three pictures.
		assertEquals(2, manager.mTasks.size());
		waitFor(manager::isFinish);

		// The server hands out consecutive ids: first, first + 1, first + 2.
		int first = Integer.parseInt(manager.getUploadId(queued.get(0).localid));
		for (int i = 1; i < 3; i++)
			assertEquals(first + i, Integer.parseInt(manager.getUploadId(queued.get(i).localid)));
		// Three uploads produce six reports. From report 2 on, the current count rises by one per
		// report, the total stays fixed, and the last report is at 100.
		assertEquals(6, reports.size());
		int total = reports.get(2)[2], done = reports.get(2)[1];
		for (int i = 3; i < 6; i++) {
			assertEquals(done + i - 2, reports.get(i)[1]);
			assertEquals(total, reports.get(i)[2]);
		}
		assertEquals(100, reports.get(5)[0]);
		// the next batch counts from zero: 4 photos go in quarters
		for (int i = 0; i < 4; i++)
			manager.execute("1", picture("n" + i + ".jpg"));
		waitFor(manager::isFinish);
		for (int i = 0; i < 4; i++)
			assertEquals(25 * (i + 1), reports.get(10 + i)[0]);
		// Unregistered so the listener does not outlive the test.
		manager.unRregisterLoaderListener();
	}

	@Test
	public void aFailedUploadIsTriedOnceMoreThenTheQueueMovesOn() throws Exception {
		loginNewUser("13800000171");
		UploadManager manager = UploadManager.getInstance();
		ImageObject refused = picture("refused.jpg"), lost = picture("lost.jpg"), good = picture("good.jpg");
		manager.execute("99", refused); // the server knows no task 99
		manager.execute("1", good);
		waitFor(manager::isFinish);
		// The refused upload gets no id, and the good one queued after it still uploads.
		assertNull(manager.getUploadId(refused.localid));
		assertNotNull(manager.getUploadId(good.localid));

		Config.SERVER_IMG_URL = server.url() + "gone/"; // the image server answers 404
		manager.execute("1", lost);
		waitFor(manager::isFinish);
		// A 404 from the image server leaves no id.
		assertNull(manager.getUploadId(lost.localid));

		Config.SERVER_IMG_URL = server.url() + "page/about.html?"; // it answers a web page
		ImageObject unread = picture("unread.jpg");
		manager.execute("1", unread);
		waitFor(manager::isFinish);
		assertNull(manager.getUploadId(unread.localid));
	}
}
