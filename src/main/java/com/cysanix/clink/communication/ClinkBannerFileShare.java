/*
 * Packs an image file behind a header and unpacks it again. makeBannerFile writes a header holding
 * a fixed id, the current time and a count of one to the target, then appends the source bytes
 * after it. readBannerFile reads that header back, skips past its size and decodes the rest as a
 * bitmap paired with the header id.
 */
package com.cysanix.clink.communication;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.cysanix.clink.libraries.HeaderData;
import com.cysanix.clink.libraries.HeaderIO;
import com.cysanix.clink.libraries.HeaderInfo;
import com.cysanix.clink.libraries.utils.DateUtil;
import com.cysanix.clink.libraries.utils.FileUtil;
import com.cysanix.clink.libraries.utils.MLog;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ClinkBannerFileShare {
	
	public static void makeBannerFile(String from, String to) {
		// 1. write header
		HeaderData data = new HeaderData();
		data.id = "com.skt.prod.dialer";
		data.date = DateUtil.getCurrentDateTime();
		data.count = 1;
		// The header must be written first, because the copy below opens the same path in append
		// mode and so lands right after it.
		HeaderIO.writeHeader(data, to);
		
		
		// 2. write actual file
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to, true);		// append mode
			byte[] buffer = new byte[1024*10];
			int n;
			// The last read may fill only part of the buffer, so only n bytes are written and the
			// output grows by exactly the source size.
			while((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			
		} catch (Exception e) {
			MLog.e(e);
		} finally {
			FileUtil.closeQuietly(in);
			FileUtil.closeQuietly(out);
		}
	}
	
	public static Pair<String, Bitmap> readBannerFile(String path) {
		String packageName = null;
		Bitmap bitmap = null;
		HeaderInfo info = HeaderIO.readHeader(path);
		if(info != null && info.data != null) {
			packageName = info.data.id;
			FileInputStream stream = null;
			try {
				stream = new FileInputStream(path);
				// Starting the stream past the header hands the decoder only the appended image
				// bytes.
				if(stream.skip(info.getHeaderSize()) >= 0) {
					bitmap = BitmapFactory.decodeStream(stream, null, null);
				}
			} catch (Exception e) {
				MLog.e(e);
			}  finally {
				FileUtil.closeQuietly(stream);
			}
		}
		
		// A missing header or an undecodable image gives null, so callers get both values or
		// neither.
		if(packageName != null && bitmap != null)
			return Pair.create(packageName, bitmap);
		
		return null;
	}

}
