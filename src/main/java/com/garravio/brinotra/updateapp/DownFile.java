/*
 * Downloads one file with resume support and reports progress through a Handler. down() reads the
 * content length with one connection, then opens a second connection that asks only for the bytes
 * after the saved "size" offset and writes them into the file at that offset. While it runs, a
 * helper thread sends 202 once a second; the caller reads getLength and getDownSize on those
 * ticks. On success down() sends 201, and on an I/O error it sends 204. Progress is saved on exit
 * and cleared once the file is complete. bool is never set back to true, so each instance can run
 * only one download.
 */
package com.garravio.brinotra.updateapp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

class DownFile {
	/**
	 * Stays true until down() reaches its finally block; clearing it stops the progress thread's
	 * loop.
	 */
	private boolean bool=true;
	private int SIZE=1024;
	private long length;
	private long downSize;
	private Handler handler;
	private Message msg;
	private String urlStr;
	private String fileName;
	private UpdateAppUtil util;

	public DownFile() {

	}

	public DownFile(Handler handler, String urlStr, String fileName, Message msg, Context context) {
		util = new UpdateAppUtil(context);
		this.handler = handler;
		this.urlStr = urlStr;
		this.fileName = fileName;
		this.msg = msg;
	}

	public void down() {
		// 初始化网络连接变量等
		URL url;
		URLConnection uc;
		RandomAccessFile raf = null;
		BufferedInputStream bis = null;
		byte[] b = new byte[SIZE];
		try {
			url = new URL(urlStr);
			uc = url.openConnection();
			// This first connection is used only for the length, which is -1 when the server sends
			// none; the ranged request goes over a second connection.
			length = uc.getContentLength();
			util.writeSize("length", length);
			uc = url.openConnection();

			uc.setRequestProperty("User-Agent", "NetFox");
			uc.setConnectTimeout(3000);//请求和返回超过三秒报错
			uc.setReadTimeout(3000);
			// 已下载的大小
			downSize = util.readSize("size");
			// For example, a saved size of 4096 and a length of 10000 give "bytes=4096-9999".
			uc.setRequestProperty("RANGE", "bytes=" + downSize + "-" + (length - 1));
			// 打开/创建文件输出流
			File file = new File(fileName);
			raf = new RandomAccessFile(file, "rw");
			// Seeking to the saved offset makes the resumed bytes continue where the last run
			// stopped instead of overwriting the start of the file.
			raf.seek(downSize);
			// 获取网络文件输入流
			InputStream is = uc.getInputStream();
			bis = new BufferedInputStream(is);
			// 启动刷新进度的线程
			refreshProgress();

			// 读网络文件流，并保存到本地文件流中
			int len = 0;
			while ((len = bis.read(b, 0, SIZE)) > 0) {
				raf.write(b, 0, len);
				downSize = downSize + len;
			}
			msg = handler.obtainMessage();
			msg.what=201;
			handler.sendMessage(msg);
		} catch (SocketTimeoutException e) {
			isDown();
		} catch (IOException e1) {
			e1.printStackTrace();
			isDown();
		} finally {
			bool=false;
			// Progress is saved only if it is no larger than the length, so an unknown length of
			// -1 saves nothing; when downSize equals length the saved offset is deleted, and the
			// next run starts from 0.
			if (length >= downSize) {
				util.writeSize("size", downSize);
			}
			if (downSize == length) {
				util.delSize("size");
			}
			try {
				if (bis != null)
					bis.close();
				if (raf != null)
					raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void isDown() {
		msg = handler.obtainMessage();
		msg.what=204;
		handler.sendMessage(msg);
	}

	/**
	 * Sleeps before each send, so the first 202 arrives after one second, and at most one more
	 * arrives after bool is cleared.
	 */
	private void refreshProgress() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				while(bool){
					try {
						Thread.sleep(1000);
						msg = handler.obtainMessage();
						msg.what=202;
						handler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * These read the fields that down() updates, and give the handler the values it needs for a
	 * progress ratio on each 202.
	 */
	public long getLength(){
		return length;
	}
	public long getDownSize(){
		return downSize;
	}
	public boolean getBool(){
		return bool;
	}

}
