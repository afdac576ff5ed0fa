package com.lordara.iniplugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/** <pre>
 * 서버에서 압축처리가 필요한 경우 사용할 수 있도록 제공되는 클래스입니다.
 * 압축은 deflate(zlib) 포맷을 사용합니다.
 * </pre>
 */
public class Compress
{
    /**
     * 생성자
     */
    public Compress()
    {}


    /**
     * 입력 데이타를 deflate(zlib) 포맷으로 압축합니다.
     * @param data
     *            압축을 원하는 원본 데이타
     * @return 압축된 데이타, 실패시 null
     */
    public byte[] gzip(byte[] data)
    {
        // A null input throws inside the try and returns null, like any other failure.
        try
        {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            DeflaterOutputStream out = new DeflaterOutputStream(o);

            out.write(data, 0, data.length);
            // finish() writes the remaining compressed data and the zlib trailer; without it the
            // buffer holds an incomplete stream. The output is zlib-framed, not gzip-framed.
            out.finish();

            return o.toByteArray();
        }
        catch(Exception e)
        {
            System.out.println("압축에 실패했습니다.");
            System.out.println(e);
        }

        return null;
    }


    /**
     * deflate(zlib) 포맷으로 압축된 데이타를 해제합니다.
     * @param data
     *            압축된 데이타
     * @return 압축해제된 데이타, 실패시 null
     */
    public byte[] gunzip(byte[] data)
    {
        try
        {
            ByteArrayInputStream i = new ByteArrayInputStream(data);
            InflaterInputStream in = new InflaterInputStream(i);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            byte buf[] = new byte[32768];
            int len = 0;

            // Reads 32 KB at a time until end of stream; corrupt or truncated input throws and
            // returns null.
            while ((len = in.read(buf, 0, buf.length)) != -1)
            {
                o.write(buf, 0, len);
            }

            return o.toByteArray();
        }
        catch(Exception e)
        {
            System.out.println("압축 해제에 실패했습니다.");
            System.out.println(e);
        }

        return null;
    }
}
