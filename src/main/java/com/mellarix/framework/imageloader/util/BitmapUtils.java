/*
 * Static helpers: bitmap byte size, a table-driven CRC-64 hash for building keys from bytes,
 * cache-file locations that prefer external storage when it is mounted, a byte-prefix test and a
 * low-byte-first UTF-16 encoding. The CRC table is filled once when the class loads and is then
 * only read by crc64.
 */
package com.mellarix.framework.imageloader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

public class BitmapUtils {
	
	/**
	 * Entry i is the result of eight shift-and-conditional-xor steps applied to byte value i,
	 * which lets crc64 process a whole byte with one lookup.
	 */
	private static long[] crcTable = new long[256];

	static {
		// Reflected CRC-64 table for the polynomial 0x95AC9329AC4BC9B5.
		for (int i = 0; i < 256; i++) {
			long part = i;
			for (int j = 0; j < 8; j++) {
				part = (part >>> 1) ^ ((part & 1) != 0 ? 0x95AC9329AC4BC9B5L : 0);
			}
			crcTable[i] = part;
		}
	}
	
	public static int byteCount(Bitmap bitmap){
        // Row stride times height, so any row padding is counted: 100 bytes per row and 50 rows
        // give 5000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
	
	/**
	 * 
	 * Description: 生成crc64 key
	 * @param data
	 * @return
	 */
	public static final long crc64(byte[] data) {
		int l = data.length;
		
		// The register starts as all ones and is returned without a final inversion, so an empty
		// array yields -1.
		long crc = 0xFFFFFFFFFFFFFFFFL;

		for (int k = 0; k < l; ++k) {
			// The low byte of the register xored with the data byte selects the table entry; the &
			// 0xFF discards the sign bits a negative byte would add.
			crc = crc >>> 8 ^ crcTable[((int) crc ^ data[k]) & 0xFF];
		}

		return crc;
	}

	public static File getDiskCacheDir(Context context)   
    {   
        String cachePath = "/Android/data/" + context.getPackageName() + "/cache/";  
        return new File(Environment.getExternalStorageDirectory().getPath() + cachePath);  
    }
	
	 public static File getCacheFile(Context context, String fileName){  
		    String cachePath;  
		    // The app folder on external storage is used only when the state is MEDIA_MOUNTED;
		    // otherwise the internal cache dir is used. No file is created here.
		    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){  
		        cachePath = getDiskCacheDir(context).getPath();  
		    }else{  
		        cachePath = context.getCacheDir().getPath();  
		    }  
		    return new File(cachePath + File.separator + fileName);  
		}  
	
	/**
	 * 
	 * Description: 判断dst是否以src的全部字节开头
	 * @param src byte数组1
	 * @param dst byte数组2
	 * @return
	 */
	public static boolean arraysEqual(byte[] src, byte[] dst) {
		// A src longer than dst is false at once, and an empty src matches any dst.
		int len = src.length;
		if (dst.length < len)
			return false;
		for (int i = 0; i < len; ++i) {
			if (src[i] != dst[i])
				return false;
		}
		return true;
	}

	/**
	 * 
	 * Description: 将字符串以utf16的格式表示
	 * @param str
	 * @return
	 */
	public static byte[] toUtf16Bytes(String str) {
		byte[] utf16 = new byte[str.length() * 2];
		int j = 0;

		for (char c : str.toCharArray()) {
			// Writes the low byte first, then the high byte: 'A' (0x41) becomes 0x41, 0x00. A
			// character outside the basic plane is already two chars and so takes four bytes.
			utf16[j++] = (byte) (c & 0xff);
			utf16[j++] = (byte) (c >> 8);
		}

		return utf16;
	}

	/**
	 * 
	 * Description: 将字符串转化为utf16 byte数组表示
	 * @param str
	 * @return
	 */
	public static byte[] toBytes(String str) {
		return toUtf16Bytes(str);
	}
}
