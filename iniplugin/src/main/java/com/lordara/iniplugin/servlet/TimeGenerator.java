package com.lordara.iniplugin.servlet;

import com.lordara.iniplugin.Nonce;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 타입스탬프값을 생성하기 위한 Servlet이다.
 */
public class TimeGenerator extends HttpServlet {

   /** serialVersionUID */
   private static final long serialVersionUID = -8352137969135524452L;

   /**
    * TimeGenerator 생성자이다.
    */
   public TimeGenerator() { }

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
		/** 타입스탬프 = 생성된 시간(millis)/1000> */
		String time = Long.toString(System.currentTimeMillis() / 1000);

		/** 클라이언트 세션에 저장하기 위한 Nonce 객체 */
		Nonce timeNonce = new Nonce(); 
		
		// 계산된 값을 세션에 저장
		timeNonce.setValue(time);

		// Session 정보 Get
		HttpSession session = request.getSession();

		// Nonce객체를 세션에 저장
		session.setAttribute("__INIsd7time__", timeNonce);

		// 계산된 값을 response에 쓴다.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream ();
			
			// MIME Base64 에 encodeBuffer 처럼 끝 줄바꿈을 붙인다.
			baos.write (Base64.getMimeEncoder ().encode (time.getBytes()));
			baos.write ('\n');
			byte[] bytes = baos.toByteArray ();
			
			response.getWriter().print(new String (bytes));;
		}
		catch (Exception e){
		}
	}
}
