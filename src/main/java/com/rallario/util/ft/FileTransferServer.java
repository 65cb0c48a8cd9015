/*
 * Serves file uploads and downloads over TCP, one request per connection. startServer binds the
 * port and blocks the calling thread in an accept loop until stopServer closes the shared static
 * ServerSocket; each accepted socket gets its own FileTransferThread. The thread reads the request
 * in a single read, answers with one of the message constants, then saves the incoming bytes or
 * sends the file through RawDataHelper, and closes the socket. Paths resolve against the process's
 * working folder and must lie inside it.
 */
package com.rallario.util.ft;

import com.rallario.util.RawDataHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileTransferServer {
	private static Log logger = LogFactory.getLog(FileTransferServer.class);

	private static int listenPort = -1;

	private static ServerSocket server = null;

	/**
	 * Size in bytes of the buffer for the request read in run; a longer request is cut at this
	 * size.
	 */
	public final static int COMMAND_MSG_SIZE = 500;

	public final static String MSG_READTITLE_ERROR = "Cannot read filename.";

	public final static String MSG_FILE_NOTEXISTED = "File not existed.";

	public final static String MSG_FILE_SAVE_ERROR = "File saved error.";

	public final static String MSG_FILE_SEND_ERROR = "File send error.";

	/**
	 * The only reply that lets a transfer proceed; the client sizes its confirmation read to this
	 * string's byte length.
	 */
	public final static String MSG_SAY_HELLO_OK = "Start transfer file.";

	/**
	 * 设置监听端口，开始在本机上进行文件服务
	 * 
	 * @param port 接收FileTransferClient连接请求的端口
	 */
	public static void startServer(int port) {

		listenPort = port;
		// acceptConnections returns only when binding fails or the server socket is closed.
		new FileTransferServer().acceptConnections();
	}

	public static void stopServer() {
		if (server != null) {
			try {
				server.close();
			} catch (IOException e) {
				e.printStackTrace();
				logger.error("关闭文件传输服务器出错："
						+ e);
			}
		}
	}

	/**
	 * 在指定的端口上为其他客户端提供服务。
	 * <p>
	 * 对每个文件传输客户端的连接，单创建一个线程类FileTransferThread来处理。
	 */
	public boolean acceptConnections() {

		Socket socket = null;
		try {
			server = new ServerSocket(listenPort);

			logger.info("文件传输服务器启动侦听。监听端口"
							+ listenPort + "。");

		} catch (BindException e) {
			logger.error("绑定端口 " + listenPort + "失败!");
			return false;
		} catch (IOException e) {
			logger.error("初始化SOCKET出错!端口: " + listenPort);
			return false;
		}

		while (true) {
			try {
				// A failed thread setup is logged and the loop goes on accepting.
				socket = server.accept();
				(new FileTransferThread(socket)).start();
			} catch (IOException e) {
				// stopServer closed the socket: the server ends
				if (server.isClosed()) {
					return true;
				}
				e.printStackTrace();
				logger.error("文件传输服务器初始化文件传输线程出错: " + e);
			}
		}
	}

	class FileTransferThread extends Thread {
		private Socket socket = null;

		private InputStream is;

		private OutputStream os;

		public FileTransferThread(Socket s) throws IOException {
			socket = s;
			is = socket.getInputStream();
			os = socket.getOutputStream();
		}

		public void run() {

			boolean writeFile = false;
			File file;

			byte[] buffer = new byte[COMMAND_MSG_SIZE];
			try {
				// The request must arrive in this one read: "w:" plus a path asks to upload to
				// that path, anything else is the path to download.
				int len = is.read(buffer);
				if (len <= 0) {
					sendConfirmMessage(MSG_READTITLE_ERROR);
					socket.close();
					return;
				}

				String title = new String(buffer, 0, len);
				if (title.startsWith("w:")) {
					writeFile = true; // 客户端请求上传一个文件
					String fname = title.substring(2);
					file = new File(fname);
					if (!inFolder(file)) {
						sendConfirmMessage(MSG_FILE_SAVE_ERROR);
						socket.close();
						return;
					}
				} else {
					file = new File(title);
					// A download also needs the file to exist; each refusal replies and closes
					// without any transfer.
					if (!file.exists() || !inFolder(file)) {
						sendConfirmMessage(MSG_FILE_NOTEXISTED);
						socket.close();
						return;
					}
				}
				// Sent only after the path checks, so the client learns of a refusal before any
				// file bytes move.
				sendConfirmMessage(MSG_SAY_HELLO_OK);
			} catch (IOException e) {
				e.printStackTrace();
				logger.error("读取文件名错误: " + e);

				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
					logger.error("关闭连接客户端SOCKET错误!");
				}
				return;
			}

			if (writeFile) {
				try {
					RawDataHelper.transferRowDataToFile(is, file);
				} catch (IOException e) {
					e.printStackTrace();
					// On a failed save an error text is written back and the socket closed.
					sendConfirmMessage(MSG_FILE_SAVE_ERROR);
					logger.error(
							"保存文件出错：" + file.getAbsolutePath());
					try {
						socket.close();
					} catch (IOException e1) {
						e1.printStackTrace();
						logger.error(
								"关闭连接客户端SOCKET错误");
					}
				}
			} else {
				try {
					RawDataHelper.transferFileToRowData(file, os);
				} catch (IOException e) {
					e.printStackTrace();
					sendConfirmMessage(MSG_FILE_SEND_ERROR);
					try {
						socket.close();
					} catch (IOException e1) {
						e1.printStackTrace();
						logger.error(
								"关闭连接客户端SOCKET错误");
					}
				}
			}

			// Socket.close has no effect on a socket already closed, so this final close is
			// harmless after the error paths.
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
				logger.error("关闭连接客户端SOCKET错误");
			}

		}

		/**
		 * Files are served from and saved to the server's working folder and its subfolders only.
		 */
		boolean inFolder(File file) throws IOException {
			// With working folder /data/ft, "a/b.txt" resolves to /data/ft/a/b.txt and passes,
			// while "../x" and "/data/ftx/y" fail; the appended separator is what rejects the
			// sibling ftx, and the working folder itself fails too.
			return file.getCanonicalPath().startsWith(new File("").getCanonicalPath() + File.separator);
		}

		public void sendConfirmMessage(String msg) {
			try {
				// Write failures are only logged, so callers cannot tell whether the reply
				// arrived.
				os.write(msg.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
				logger.error("发送确认消息错误!");
			}
		}

	}

}
