package com.lordara.iniplugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * 압축/압축 해제 Util 클래스. <br>
 */
public class Compress
{
	/**
	 * Deflate 압축 알고리즘 이용 압축.
	 * 
	 * @param data 압축 원본 데이터
	 * @return 압축 데이터, 실패시 null
	 */
	public byte[] gzip(byte[] data)
	{	
		ByteArrayOutputStream buf = null;
		DeflaterOutputStream deflater = null;

		try{	
			buf = new ByteArrayOutputStream();
			deflater = new DeflaterOutputStream(buf);
	 		// Null data throws here, inside the try, so the method returns null.
	 		deflater.write(data,0,data.length);
	 		// finish() writes the remaining compressed bytes; without it toByteArray returns
	 		// truncated output. The output is zlib (deflate) format, not GZIP, whatever the method
	 		// name says.
	 		deflater.finish();
			return buf.toByteArray();

		}catch(Exception e){
			System.out.println("압축에 실패했습니다.");
			System.out.println(e);
			return null;
		}
		finally
		{
			try{
				if (buf != null)
					buf.close();
				if (deflater != null)
					deflater.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}	
	}		
	
	
	/**
	 * Inflate 알고리즘 이용 압축 해제.
	 * 
	 * @param data 압축 해제 원본 데이터
	 * @return 압축 해제 데이터, 실패시 null
	 */
	public byte[] gunzip(byte[] data)
	{	
		ByteArrayInputStream buf = null;
		InflaterInputStream inflater = null;

		try {	
			buf = new ByteArrayInputStream(data);
			inflater = new InflaterInputStream(buf);
			ByteArrayOutputStream resultBuf = new ByteArrayOutputStream();
			byte[] readBuf = new byte[1024*32];
			int size = 0;
			// Reads 32 KB at a time until -1. Corrupt or non-zlib input throws, so the method
			// returns null.
			while((size=inflater.read(readBuf, 0, 1024*32)) != -1) {
				resultBuf.write(readBuf, 0, size);
			}
			return resultBuf.toByteArray();
		}
		catch(Exception e){
			System.out.println("압축 해제에 실패했습니다.");
			System.out.println(e);
			return null;
		} finally {	
			try {
				if (buf != null)
					buf.close();
				if (inflater != null)
					inflater.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}	
	}
}
