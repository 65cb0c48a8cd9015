package com.rallario.util;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * To send email in JAVA.
 * No authentication provided (Authenticator other than
 * SMTPAuthenticator)
 * 
 */
public class Mail {


    /**
     * Send html mail with no attachment.
     *
     * @param host SMTP host, eg smtp.mail.example
     * @param port SMTP port, eg 25
     * @param username username to login, eg sender@mail.example
     * @param password password to login, eg ********
     * @param from mail from, eg sender@mail.example
     * @param recipients email recipients, eg {"recipient@mail.example"}
     * @param subject email subject, eg "test"
     * @param html content of html email, eg "<h1>Hello!<a>google</a></f1>"
     * @throws Exception if failure
     */
    public static void sendHtmlMail(String host, int port, String username, String password,
                             String from, String[] recipients, String subject, String html)
            throws Exception {
        // Every send builds a new session from the given host, port and credentials.
        Session session = getSession(host, port, username, password);
        Message msg = getBasicMessage(session, from, recipients, subject);
        
        msg.setHeader("X-Mailer", "Html Mail"); // mailer indicator
        msg.setSentDate(new Date());
        // content
        DataSource ds = new ByteArrayDataSource(html, "text/html");
        DataHandler dhHtml = new DataHandler(ds);
        msg.setDataHandler(dhHtml);

        // send
        Transport.send(msg);
    }


    /**
     * Send mail with an attachment.
     *
     * @param host SMTP host, eg smtp.mail.example
     * @param port SMTP port, eg 25
     * @param username username to login, eg sender
     * @param password password to login, eg ********
     * @param from mail from, eg sender@mail.example
     * @param recipients email recipients, eg {"recipient@mail.example"}
     * @param subject email subject, eg "next version"
     * @param attachment full path of file to attach, eg "/data/summary.txt"
     * @param body text content of the email body, eg ...
     * @throws Exception if failure
     */
    public static void sendAttachmentMail(String host, int port, String username, String password,
                                   String from, String[] recipients, String subject,
                                   String attachment, String body) throws Exception {

        Session session = getSession(host, port, username, password);
        Message msg = getBasicMessage(session, from, recipients, subject);
        
        // content
        MimeBodyPart mbpBody = new MimeBodyPart(); // for body content
        mbpBody.setText(body);

        // attachment
        MimeBodyPart mbpAttachment = new MimeBodyPart();
        // FileDataSource does not open the file here. A missing or unreadable file only fails when
        // the message is written during send.
        FileDataSource fds = new FileDataSource(attachment);
        mbpAttachment.setDataHandler(new DataHandler(fds)); // file content
        // Only the file's base name is sent, never its directory path.
        mbpAttachment.setFileName(fds.getName());           // file name

        // combine body and attachment
        Multipart mp = new MimeMultipart();
        // The body part is added before the attachment, so it is the first part of the multipart
        // message.
        mp.addBodyPart(mbpBody);
        mp.addBodyPart(mbpAttachment);
        msg.setContent(mp);
        msg.setSentDate(new Date());

        // send
        Transport.send(msg);
    }


    /**
     * Sending Plain Text Mail.
     *
     * @param host SMTP host, eg smtp.mail.example
     * @param port SMTP port, eg 25
     * @param username username to login, eg sender
     * @param password password to login, eg ********
     * @param from mail from, eg sender@mail.example
     * @param recipients email recipients, eg {"recipient@mail.example"}
     * @param subject email subject, eg "next version"
     * @param text mail content, eg "test"
     * @throws Exception if failure
     */
    public static void sendPlainTextMail(String host, int port, String username,
                                         String password, String from, String[] recipients,
                                         String subject, String text) throws Exception {
        Session session = getSession(host, port, username, password);
        Message msg = getBasicMessage(session, from, recipients, subject);

        msg.setHeader("X-Mailer", "Plain Mail"); // mailer indicator
        msg.setSentDate(new Date());

        // content
        DataSource ds = new ByteArrayDataSource(text, "text/plain");
        DataHandler dh = new DataHandler(ds);
        msg.setDataHandler(dh);

        // send
        Transport.send(msg);
    }


    private static Session getSession(String host, int port, String username, String password) {
        // set properties
        Properties props = System.getProperties(); // property for mail
        props.put("mail.smtp.host", host); // smtp host
        // The port is stored as a String, because Properties.getProperty ignores non-String
        // values.
        props.put("mail.smtp.port", "" + port); // smtp port
        // Auth is always on, so the authenticator's username and password are always used.
        props.put("mail.smtp.auth", "true"); // set auth true, for authenticator to send


        Authenticator auth = new SMTPAuthenticator(username, password);
        Session session = Session.getInstance(props, auth);

        return session;
    }

    // get a mail entity with basic info, for further process
    private static Message getBasicMessage(Session session, String from, String[] recipients,
                                           String subject) throws Exception {

        Message msg = new MimeMessage(session);

        // from
        InternetAddress addressFrom = parseAddress(from);
        // Unlike recipients, a bad sender address is not caught and aborts the send.
        msg.setFrom(addressFrom);

        // to
        for (int i = 0; i < recipients.length; i++) {
            // An unparsable recipient is printed to System.out and skipped. The message goes to
            // the rest, and if none remain, Transport.send fails for lack of recipients.
            try {
                InternetAddress addressTo = parseAddress(recipients[i]);
                msg.addRecipient(Message.RecipientType.TO, addressTo);
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        }

        // subject
        msg.setSubject(subject);

        return msg;
    }

    // "personal name,address" or a plain address
    private static InternetAddress parseAddress(String address) throws Exception {

        InternetAddress iaAddress;
        int index = address.indexOf(",");
        if (index > -1) {
        	iaAddress = new InternetAddress(address.substring(index + 1), address.substring(0,
                  index));
        } else {
        	iaAddress = new InternetAddress(address);
        }

        return iaAddress;
    }
}
