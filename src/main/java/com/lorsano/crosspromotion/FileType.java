/*
 * Names a file's image format from its first bytes, returning an empty string for any other
 * content.
 */
package com.lorsano.crosspromotion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileType {

	/**
	 * 由文件头判断文件类型: "jpg", "png", 其他为""
	 */
	public static String getFileType(File file) throws IOException {
		byte[] head = new byte[4];
		FileInputStream in = new FileInputStream(file);
		// A short file reads fewer bytes, so n gates each match: JPEG needs three bytes read, PNG
		// all four.
		int n = in.read(head);
		in.close();
		if (n >= 3 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8 && (head[2] & 0xff) == 0xFF) {
			return "jpg";
		}
		if (n == 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
			return "png";
		}
		return "";
	}
}
