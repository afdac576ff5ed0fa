package com.lordara.iniplugin;

/**
 * Propertie 파일이 비정상적인 경우 발생하는 예외(Exception). <br>
 */
public class AbnormalPropertyFileException extends PropertyException {
	/**
	 * Default 생성자.
	 */
	public AbnormalPropertyFileException() {
		// Default message is the class name. As a PropertyException, handlers of that type catch
		// it too.
		super("AbnormalPropertyFileException");
	}

	/**
	 * @param msg Exception Message
	 */
	public AbnormalPropertyFileException(String msg) {
		// The class name is prefixed so the message identifies the type when logged alone.
		super("AbnormalPropertyFileException: " + msg);
	}
}
