/*
 * Client side of the socket file exchange with FileTransferServer. The static host and port set by
 * initFileTransferClient apply to every instance and must be set before setUpConnection, which
 * opens the socket and keeps its two streams for the other methods. Each transfer sends a request
 * through shakeHands, waits for the confirmation, then streams the bytes through RawDataHelper.
 * FileTransferServer handles one request per connection and then closes it, so each upload or
 * download needs its own setUpConnection.
 */
package com.rallario.util.ft;

import com.rallario.util.RawDataHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 网络文件传输客户端
 * <pre>
 * 使用说明：
 * 	FileTransferClient ft = new FileTransferClient();
 *  ft.setUpConnection();
 *  ...
 *  ft.uploadFile(localfile, remoteFile);
 *  ...
 *  ft.downloadFile(remoteFile, localFile);
 *  ...
 *  ft.tearDownConnection();
 * </pre>
 */
public class FileTransferClient {
	private static Log logger = LogFactory.getLog(FileTransferClient.class);

	private static String hostIp;

	private static int hostPort;

	private InputStream is;

	private OutputStream os;

	Socket client = null;

	/**
	 * 初始化文件传输参数:服务器ip和服务器监听端口
	 * @param ip
	 * @param port
	 */
	public static void initFileTransferClient(String ip, int port) {
		hostIp = ip;
		hostPort = port;
	}

	/**
	 * 建立连接，取得服务器输入输出流。连接失败时抛出异常。
	 */
	public void setUpConnection() throws IOException {
		try {
			// If getting the streams fails, the socket already created is closed before the
			// exception is rethrown.
			client = new Socket(hostIp, hostPort);
			is = client.getInputStream();
			os = client.getOutputStream();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			logger.error("连接文件传输服务器失败: " + e);
			throw e;
		} catch (IOException e) {
			try {
				if (client != null) {
					client.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				logger.error("文件传输SOCKET出错: "
						+ e1);
			}
			e.printStackTrace();
			logger.error("初始化文件传输客户端程序失败: " + e);
			throw e;
		}
	}

	/**
	 * 关闭连接
	 */
	public void tearDownConnection() {
		try {
			// Requires a successful setUpConnection: with null streams the first close throws
			// NullPointerException, which is not caught here.
			is.close();
			os.close();
			client.close();
		} catch (IOException e) {
			logger.error( "关闭文件传输客户端SOCKET出错: " + e);
		}
	}

	/**
	 * 文件上传，发送文件名、文件数据到输出流
	 * 
	 * @param sourceFilename 本地文件完全路径
	 * @param destFilename 服务器上文件路径，在服务器的工作目录之内
	 * @throws IOException
	 */
	public void uploadFile(String sourceFilename, String destFilename)
			throws IOException {

		File file = new File(sourceFilename);

		// Checked before contacting the server, so a missing local file sends nothing.
		if (!file.exists()) {
			logger.error("文件传输客户端没有找到需要上传的文件: " + sourceFilename);
			throw new IOException( "文件传输客户端没有找到需要上传的文件!");
		}
		// 首先发送文件名给服务器端程序，以创建文件
		if (!shakeHands("w:" + destFilename)) {
			throw new IOException( "和服务器建立连接失败!");
		}

		try {
			RawDataHelper.transferFileToRowData(file, os);
			return;
		} catch (IOException e) {
			logger.error(e );
			logger.error("文件传输客户端传输文件'" + destFilename + "'出错: "
					+ e );
			throw e;
		}

	}

	/**
	 * 下载文件，从输入流取得文件名、文件数据并保存到本地。
	 * 
	 * @param sourceFilename 远程服务器上的文件路径，在服务器的工作目录之内
	 * @param destFilename 本地上文件路径
	 * @throws IOException
	 */
	public void downloadFile(String sourceFilename, String destFilename)
			throws IOException {


		File file = new File(destFilename);
		if (file == null) {
			logger.error("文件传输客户端没创建文件失败: " + destFilename);
			throw new IOException( "文件传输客户端没创建文件失败!");
		}
		// 给服务器发送源文件名称
		if (!shakeHands(sourceFilename)) {
			throw new IOException( "和服务器建立连接失败!");
		}

		try {
			RawDataHelper.transferRowDataToFile(is, file);
			return;
		} catch (IOException e) {
			logger.error(e );
			logger.error("文件传输客户端下载文件'" + sourceFilename + "'出错: "
					+ e	);
			throw e;
		}
	}

	public boolean shakeHands(String filename) {

		// The name goes out with no terminator; the server takes whatever its single read of up to
		// 500 bytes returns as the request, decoding with the platform default charset as this
		// encodes.
		byte[] msg = filename.getBytes();
		try {
			os.write(msg);

			// Only the confirmation is read: the file's bytes may follow it at once.
			byte[] buffer = new byte[FileTransferServer.MSG_SAY_HELLO_OK.getBytes().length];
			// An error reply is shorter: "File not existed." is 17 bytes against 20 for the
			// confirmation, so it lands in readMsg and becomes the IOException text.
			int len = is.read(buffer);
			if (len <= 0) {
				throw new IOException( "没有接收到服务器确认消息!");
			}
			String readMsg = new String(buffer, 0, len);
			if (!readMsg.equals(FileTransferServer.MSG_SAY_HELLO_OK)) {
				throw new IOException( readMsg);
			}

			return true;
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(
					"和服务器握手失败: " + e);
			// Every failure, a refusal included, is logged and reported only as false, which both
			// callers turn into their own IOException.
			return false;
		}

	}
}
