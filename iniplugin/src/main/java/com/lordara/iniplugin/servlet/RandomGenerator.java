package com.lordara.iniplugin.servlet;

import com.lordara.iniplugin.Nonce;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Base64;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Nonce 값을 생성하기 위한 Servlet이다.
 */
public class RandomGenerator extends HttpServlet {

  /** serialVersionUID */
  private static final long serialVersionUID = -8352137969135524452L;

  /** 난수 생성기 */
  private static final SecureRandom secureRandom = new SecureRandom();

  /**
   * RandomGenerator 생성자이다.
   */
  public RandomGenerator() { }

  /**
   * doGet 메소드 이다.
   *
   * @param request
   * @param response
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    doService(request, response);
  }

  /**
   * doPost 메소드 이다.
   *
   * @param request
   * @param response
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    doService(request, response);
	}

	/**
	 * 값을 출력하는 메소드 이다.
	 * 
	 * @param request
	 * @param response
	 */
	private void doService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		/**
		 * random 값 = 현재 시간의 millis값 + 난수 값<br>
		 * ex) 1378536479302_829304751836201947562
		 */
		String nonceValue = Long.toString(System.currentTimeMillis()) + "_" + new BigInteger(128, secureRandom).toString();

		/** 클라이언트 세션에 저장하기 위한 Nonce 객체 */
		Nonce nonce = new Nonce(); 
		
		// 계산된 값을 세션에 저장
		nonce.setValue(nonceValue);

		// Session 정보 Get
		HttpSession session = request.getSession();

		// Nonce객체를 세션에 저장
		//주의: jsp에서 다시 꺼낼 때에 Object형입니다.캐스팅해서 사용하세요. 예: Nonce new_time = (Nonce)session.getAttribute("__INIts__");.
		session.setAttribute("__INIts__", nonce);

		// 계산된 값을 response에 쓴다.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream ();
			
			// MIME Base64 에 encodeBuffer 처럼 끝 줄바꿈을 붙인다.
			baos.write (Base64.getMimeEncoder ().encode (nonceValue.getBytes()));
			baos.write ('\n');
			byte[] bytes = baos.toByteArray ();
			
			response.getWriter().print(new String (bytes));;
		}
		catch (Exception e){
		}
	}
}
