package com.lordara.iniplugin.servlet.cert;

/**
 * <p>
 * load, close  메소드를 지원하는 데이터를 메모리에 올려놓고 관리하는 기능 인터페이스
 * </p>
 */
public interface CacheLoader
{
	/* delimiter */
	public final static String DLMT = "*";
	public final static int BUFFER_SIZE = 4096;

	/**
	 * 데이터를 메모리에 올린다.
	 */
	public void load();

	/**
	 * 데이터를 메모리에서 제거한다.
	 */
	public void close();
}
