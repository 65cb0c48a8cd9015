/*
 * Sends mail through Mail's static helpers to a GreenMail SMTP server started on a free local port
 * before each test and stopped after it, then inspects what the server received. The server holds
 * one account, so the helpers must log in with its name and password; a wrong password surfaces as
 * AuthenticationFailedException.
 */
package com.rallario.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MailTest {
	/**
	 * A new server per test, so received messages never carry over between tests.
	 */
	GreenMail server;
	int port;
	/**
	 * Every message in these tests goes to this one recipient.
	 */
	static final String[] TO = { "reader@localhost" };

	@Before
	public void startServer() throws Exception {
		// Port 0 picks a free port; it is released so the server can bind it.
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
		server = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		server.start();
		// The account the helpers authenticate against.
		server.setUser("sender@localhost", "sender", "secret");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void plainHtmlAndAttachmentMailsAreDelivered() throws Exception {
		Mail.sendPlainTextMail("127.0.0.1", port, "sender", "secret", "sender@localhost", TO, "plain", "hello");
		Mail.sendHtmlMail("127.0.0.1", port, "sender", "secret", "sender@localhost", TO, "html", "<h1>hi</h1>");
		new File("target/mail").mkdirs();
		// The attachment must be a real file, since sendAttachmentMail takes it by path.
		Files.write(new File("target/mail/report.txt").toPath(), "figures".getBytes("UTF-8"));
		Mail.sendAttachmentMail("127.0.0.1", port, "sender", "secret", "sender@localhost", TO, "report",
				"target/mail/report.txt", "see attached");
		// Waits up to 5000 ms for all three messages; the indexes below expect them in the order
		// they were sent.
		assertTrue(server.waitForIncomingEmail(5000, 3));
		MimeMessage[] mails = server.getReceivedMessages();
		assertEquals("plain", mails[0].getSubject());
		assertEquals("hello", GreenMailUtil.getBody(mails[0]).trim());
		assertTrue(mails[1].getContentType().startsWith("text/html"));
		// The attachment mail is multipart: part 0 holds the text and part 1 the file, named
		// without its directory.
		MimeMultipart parts = (MimeMultipart) mails[2].getContent();
		assertEquals("see attached", parts.getBodyPart(0).getContent());
		assertEquals("report.txt", parts.getBodyPart(1).getFileName());
	}

	@Test
	public void aWrongLoginIsRefused() throws Exception {
		try {
			Mail.sendPlainTextMail("127.0.0.1", port, "sender", "wrong", "sender@localhost", TO, "plain", "hello");
			fail("a wrong password");
		} catch (javax.mail.AuthenticationFailedException expected) {
		}
	}
}
