/*
 * Tests a file-transfer server and client over loopback. Before each test the server is started on
 * a free port in a daemon thread and the client is pointed at it, and after each test the server
 * is stopped. The tests check that stopping frees the port, that a file survives an upload and
 * download byte for byte, that paths outside the server's folder are refused, and that a missing
 * server or missing remote file fails with an IOException.
 */
package com.rallario.util.ft;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FileTransferTest {

	int port;
	Thread server;

	@Before
	public void startServer() throws Exception {
		// Binding port 0 lets the system pick a free port; the socket is closed at once so the
		// server can bind that same port.
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
		server = new Thread() {
			public void run() {
				FileTransferServer.startServer(port);
			}
		};
		server.setDaemon(true);
		server.start();
		FileTransferClient.initFileTransferClient("127.0.0.1", port);
		// Gives the server thread time to bind before any test connects to it.
		Thread.sleep(300);
	}

	@After
	public void stopServer() {
		// This also runs after tests that have already stopped the server themselves.
		FileTransferServer.stopServer();
	}

	@Test
	public void stopServerEndsTheServerAndFreesItsPort() throws Exception {
		FileTransferServer.stopServer();
		server.join(1000);
		assertFalse(server.isAlive());
		// Binding the same port again throws if the server still holds it, so this line proves the
		// port was freed.
		new ServerSocket(port).close();
	}

	/**
	 * Each call opens a new connection, and every transfer in these tests uses its own.
	 */
	static FileTransferClient connected() throws IOException {
		FileTransferClient client = new FileTransferClient();
		client.setUpConnection();
		return client;
	}

	@Test
	public void aFileIsUploadedAndDownloadedByteForByte() throws Exception {
		new File("target/ft").mkdirs();
		byte[] data = new byte[5000];
		new Random(7).nextBytes(data);
		File local = new File("target/ft/local.bin");
		Files.write(local.toPath(), data);
		connected().uploadFile(local.getPath(), "target/ft/remote.bin");
		// Polls up to 50 times, 50 ms apart (2.5 s in all), until the remote copy has all 5000
		// bytes, and only then downloads it.
		for (int i = 0; i < 50 && new File("target/ft/remote.bin").length() < data.length; i++) {
			Thread.sleep(50);
		}
		connected().downloadFile("target/ft/remote.bin", "target/ft/back.bin");
		assertArrayEquals(data, Files.readAllBytes(new File("target/ft/back.bin").toPath()));
	}

	@Test
	public void pathsOutsideTheServersFolderAreRefused() throws Exception {
		File outside = File.createTempFile("ftout", ".bin");
		try {
			connected().downloadFile(outside.getPath(), "target/ft/outside.bin");
			fail("outside the server's folder");
		} catch (IOException expected) {
		}
		// With the temp file deleted, the check below can show that the refused upload created
		// nothing under that name in the parent folder.
		outside.delete();
		try {
			connected().uploadFile("pom.xml", "../" + outside.getName());
			fail("outside the server's folder");
		} catch (IOException expected) {
		}
		assertFalse(new File("../" + outside.getName()).exists());
	}

	@Test(expected = IOException.class)
	public void aServerThatIsNotThereFailsTheConnection() throws Exception {
		FileTransferServer.stopServer();
		server.join(1000);
		connected();
	}

	@Test
	public void aMissingRemoteFileIsRefused() throws IOException {
		try {
			connected().downloadFile("target/ft/none.bin", "target/ft/none-back.bin");
			fail("no such remote file");
		} catch (IOException expected) {
		}
	}
}
