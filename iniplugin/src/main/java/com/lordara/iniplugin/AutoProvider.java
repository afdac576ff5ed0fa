package com.lordara.iniplugin;

import com.lordara.core.INISAFECore;

import java.security.Provider;
import java.security.Security;

/**
 * Provider 관련 Util 클래스. <br>
 * 사용 가능한 LordaRa Provider를 탐색하고,
 * 등록하는 프로세스 처리에 사용됨. <br>
 */
public class AutoProvider extends Thread {

	private byte[] encKey = {(byte)0x00};

	/** 	
	 * Provider 등록시 사용할 Slot 우선순위, 변경시 com.lordara.providerIndex를 변경함. <br>
	 * 음수 값은 이미 등록된 Lordara Provider 를 사용함을 의미함. <br>
	 */
	private static int[] pi = new int[]{ -1, 3, 4, 5, 2, 1, 0 };

	/**
	 * Provider 탐지 성공 여부. <br>
	 */
	public static boolean success = false;

	/** 
	 * 성공적으로 Provider를 등록한 Slot Index 번호를 저장. <br>
	 */
	public static int providerIndex = -1;


	/** 
	 * 성공적으로 Provider를 등록한 Provider 이름을 저장. <br>
	 */
	public static String providerName = "Lordara";


	/** LordaRa Provider Instance */
	private static Provider provider = null;


	/**
	 * Provider 자동 탐색 실행. <br>
	 */
	public static void main (String[] args) {
		autoSearch();
	}


	/**
	 * Slot 우선순위에 따라 LordaRa Provider 를 등록하고 사용 가능 여부를 테스트함. <br>
	 * com.lordara.providerIndex 을 사용하여 로딩 순서를 변경할 수 있으며, 사용 방법은 아래와 같음. <br>
	 * -Dcom.lordara.providerIndex=542103
	 */
	public static void autoSearch() {
		int i = 0;
		// Reset first: the test thread only writes success, so a true left from an earlier call
		// would stop the search at the first slot.
		success = false;

		// com.lordara.providerIndex 사용자 지정 자동 살롯 검색
		String customOrder = System.getProperty("com.lordara.providerIndex", "");
		if(customOrder != null && !customOrder.equals("")) {
			System.out.println("사용자에 의한 Provider 등록 순서 변경(com.lordara.providerIndex) : " + customOrder);
			// Each character sets one priority entry: a digit is a slot and '-' means reuse the
			// registered provider. Non-digits and characters past the seventh throw and are
			// ignored, so those default entries stay. Changes to the static pi persist into later
			// calls.
			for(i=0;i<customOrder.length();i++) {
				try {
					if(customOrder.substring(i,i+1).equals("-")) {
						pi[i] = -1;
					}
					else {
						pi[i] = Integer.parseInt(customOrder.substring(i,i+1));
					}
				} catch(Exception e) {
				}
			}
		}

		// Provider 동적 등록
		for(i=0;i<pi.length;i++) {
			if(setProviderIndex(pi[i])) {
				AutoProvider tester = new AutoProvider();
				if(pi[i] < 0) {
					System.out.print("기존 슬롯 테스트 .... ");
				}
				else {
					System.out.print("Slot " + pi[i] + " 테스트 .... ");
				}
				// The check runs on its own thread and this loop polls every 10 ms until it ends,
				// so slots are tried one at a time.
				tester.start();
				while(tester.isAlive()) {
					try {
						Thread.sleep(10);
					}
					catch(Exception e) {
					}
				}
			}
			// On break, i still points at the entry that passed, and the code below reads it.
			if(success) {
				break;
			}
		}

		if(success) {
			// For a negative entry at position 0, this is the 1-based list position stored by
			// setProviderIndex, e.g. 3 when Lordara is third.
			providerIndex = pi[i];
			if(provider != null) {
				providerName = provider.getName();
			}
		}
		// Provider 등록 실패
		else {
			// Error 메세지
			System.out.println("");
			System.out.println("");
			System.out.println("본 JDK/JCE 는 Lordara Provider 를 로드할 수 없는 제품입니다.");
			System.out.println("INICryptox 기반에서 작동하는 IniPlugin 을 사용하시거나,");
			System.out.println("이니텍에서 제공하는 JCE(javax.crypto) 를 사용하시기 바랍니다.");
			System.out.println("");
			String javaVersion = System.getProperty("java.version");
			// Parses the first three characters as a number: "1.8.0_202" gives 1.8 and "11.0.2"
			// gives 11.0.
			if(Float.parseFloat(javaVersion.substring(0,Math.min(3, javaVersion.length()))) >= 1.4f) {
				System.out.println("JDK/JRE 버전이 1.4 이상인 경우 미국 수출 통상법에 의한 Block Size 를 제한을");
				System.out.println("Patch 하셔야 합니다. (local_policy.jar, US_export_policy.jar)");
			}
			System.out.println("본 JDK/JRE Vendor : " + System.getProperty("java.vendor"));
			System.out.println("본 JDK/JRE Version : " + System.getProperty("java.version"));
			System.out.println("");
			// A failed search leaves no provider named "Lordara" registered.
			Security.removeProvider("Lordara");
		}	

		// 로딩 된 Provider 리스트 보여주기
		Provider[] ps = Security.getProviders();


		System.out.println("Crypto Provider List.");
		System.out.println("==================================================");
		for(i=0;i<ps.length;i++) {
			System.out.println((i+1) + " : " + ps[i].toString());
		}
		System.out.println("==================================================");

		if(success) {
			System.out.println("Load Provider Name : " + providerName);
		}
	}


	/**
	 * LordaRa Provider 를 등록하는 메소드. <br>
	 * index 가 음수이면 이미 등록된 LordaRa Provider 의 위치를 찾음. <br>
	 * 
	 * @param index 등록할 LordaRa Provider 우선 순위 <br>
	 * @return LordaRa Provider 등록 성공시 true, 실패시 false
	 */
	public static boolean setProviderIndex(int index) {
		try {
			if(index < 0) {
				Provider ip = Security.getProvider("Lordara");
				if(ip == null) {
					ip = Security.getProvider("LORDARA");
				}
				if(ip != null) {
					Provider[] ps = Security.getProviders();
					for(int i=0;i<ps.length;i++) {
						if(ps[i].getName().equals("Lordara") || ps[i].getName().equals("LORDARA")) {
							// Replaces the negative entry with the 1-based position, since
							// getProviders is 0-based and slots count from 1.
							pi[0] = i+1;
							return true;
						}
					}
				}
				return false;
			}
			else {
				// Remove any earlier registration first, because insertProviderAt does nothing and
				// returns -1 when the name is already installed.
				java.security.Security.removeProvider("Lordara");
				provider = INISAFECore.getLordaraProvider();
				if(provider == null) {
					System.out.println("Lordara Provider를 제공하는 Class를 찾을 수 없습니다. INICrypto4Java.jar 를 설치하십시오.");
					return false;
				}
				Security.insertProviderAt(provider, index);
			}
		}
		catch(Exception e) {
			System.out.println(e);
			return false;
		}
		return true;
	}


	/**
	 * LordaRa Provider 성공 등록 여부를 확인하기 위한 테스트 Thread 동작 메서드. <br>
	 * Crypto 상태 확인 결과를 success 에 저장함. <br>
	 */
	public void run() {
		if(loadPrivateKey()) {
			success = true;
		}
		else {
			success = false;
		}
	}


	/**
	 * INISAFECore 의 Crypto 상태를 출력하고, READY 상태인지 확인함. <br>
	 */
	public boolean loadPrivateKey() {
		System.out.println(com.lordara.core.INISAFECore.getCryptoStatus());
		// Only the exact status "READY" counts as a working provider.
		if (com.lordara.core.INISAFECore.getCryptoStatus().equals("READY"))
		   return true;
		else
		   return false;
	}


}
