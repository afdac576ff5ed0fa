package com.lordara.iniplugin.servlet.cert;

import com.lordara.core.util.PropertiesManager;
import com.lordara.core.util.PropertiesRepository;
import com.lordara.core.util.StringUtil;

/**
 * 웹 서버의 Certificate CACert 정보를
 * 캐싱하여 관리하기 위한 클래스
 * @see CacheLoader
 * @see PropertiesManager
 */
public class IniCertStoreLoader implements CacheLoader
{
	private String path;
	private String charSet;

	private static PropertiesManager propMgr;

	/**
	 * 프로퍼티 파일의 경로와 캐릭터셋으로 오브젝트를 생성하여 리턴한다. 
	 * @param filePath 프로퍼티 파일의 경로
	 * @param charSet 프로퍼티 파일의 캐릭터셋
	 */	
	public IniCertStoreLoader(String filePath, String charSet)
	{
		path = filePath;

		this.charSet = charSet;
	}

	/**
	 * 프로퍼티 파일을 로드한다.
	 */	
	public void load()
	{
		propMgr = PropertiesRepository.getPropertyRepository(IniCertStoreLoader.class);

		propMgr.setPropertyFilePath(path);
		propMgr.setPropertyCharSet(charSet);

		propMgr.load();
	}

	/**
	 * 프로퍼티 파일을 메모리에서 삭제한다. 
	 */	
	public void close()
	{
		propMgr.close();
	}

	/**
	 * 프로퍼티 파일의 데이터를 문자열로 리턴한다. 
	 * @return 프로퍼티 파일의 데이터 문자열
	 */	
	public String toString()
	{
		return propMgr.toString();
	}

	/**
	 * 프로퍼티 파일을 로드한 후 해당 키의 값을 리턴한다.
	 * @param key 가져오고자 하는 값의 키
	 * @param defaultValue 해당 키의 값이 없을 경우 디폴트값
	 * @return 해당 키의 값
	 */
	public static String getSingleProperty(String key, String defaultValue)
	{
		String value = propMgr.getSingleProperty(key);

		if(StringUtil.isNull(value))
		{
			return defaultValue;
		}

		return value;
	}
}
