/*
 * Loads an asset of Unity's current activity fully into a byte array. LoadFile opens the stream
 * and ReadTextBytes drains and closes it, and either step returns null on an I/O error.
 */
package com.draledor.util;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CAssetLoader 
{
	/**
	 * Reads a whole asset of Unity's current activity into memory; a failure to open or read is
	 * logged and gives null.
	 */
	public static byte[] LoadFile(final String szPath) 
	{
		InputStream	pInputStream	=	null;
		
		try {
			pInputStream	=	UnityPlayer.currentActivity.getAssets().open(szPath);
	
		} catch (IOException e) {
			Log.e("DraleDor", "AssetLoader LoadFile error:" + e.getMessage());
			return null;
		}
		
		return ReadTextBytes(pInputStream);
	}

	// 输入流按字节流读取
	private static byte[] ReadTextBytes(InputStream pInputStream) {
		ByteArrayOutputStream	pOutputStream	=	null;
		
		try {
			// available() only sizes the output buffer as a hint; the loop below reads until the
			// end of the stream whatever it returned.
			int		nSize	=	pInputStream.available();
			pOutputStream	=	new ByteArrayOutputStream(nSize);
						
			while (true) {
				// Reads in chunks of up to 1024 bytes; read returns -1 at the end of the stream.
				byte[]	buf = new byte[1024];
				int 	nLen;
				nLen	=	pInputStream.read(buf);// 将流中的一段数据读取到buffer中
				if (nLen == -1) {
					break;
				}
				pOutputStream.write(buf, 0, nLen);// 将buffer中的数据写到outStream对象中
			}

			pOutputStream.close();

		} catch (IOException e) {
			Log.e("DraleDor", "AssetLoader ReadTextBytes error:" + e.getMessage());
			return null;
		} finally {
			// The input stream is closed in every case, including the null return on error.
			try {
				pInputStream.close();
			} catch (IOException e) {
			}
		}

		return pOutputStream.toByteArray();
	}
}
