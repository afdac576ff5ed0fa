package com.lordara.iniplugin;

import com.lordara.cryptox.spec.PBEKeySpec;
import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.Provider;
import java.security.Security;

/**
 * 자동으로 작동이 가능한 Provider 를 찾습니다.
 * 각 슬롯에 Lordara Provider 를 등록해 보고, 암호화된 개인키의 복호화가 되는지 확인합니다.
 * 찾지 못한 경우 아래 사항을 안내합니다.
 * 1. 기본 Provider 를 인식하지 못하는 경우
 *    Provider Name : "Lordara" or "LORDARA"
 * 2. LocalPolicy jar 파일이 없는 경우(1.4 이상에서만 해당)
 */
public class AutoProvider extends Thread
{
    // PKCS#8 EncryptedPrivateKeyInfo (DER) placeholder
    private byte[] encKey = {};

    // Provider 를 등록해 볼 슬롯 순서. -1 은 이미 등록되어 있는 Provider 를 사용한다.
    private static int[] providerOrder = {-1, 3, 4, 5, 2, 1, 0};

    // 서비스 성공여부를 확인하기 위한 플래그
    public static boolean success      = false;

    // 성공한 index
    public static int providerIndex    = -1;

    // 기본 Provider name
    public static String providerName  = "Lordara";

    /**
     * Only the slot branch of setProviderIndex assigns this; autoSearch reads its name afterwards.
     */
    private static Provider provider   = null;

    /**
     * 명령행에서 실행할 때 사용
     */
    public static void main(String[] args)
    {
        AutoProvider.autoSearch();
    }

    /**
     * 자동으로 Provider 를 검색하는 메소드.
     */
    public static void autoSearch()
    {
        // All state is static, so a second call starts from providerOrder as the previous call
        // left it.
        success = false;
        int nTryProvider        = 0;
        String sProviderIndex   = System.getProperty("com.lordara.providerIndex", "");

        // Each character sets one entry in turn: "-" gives -1 and a digit gives that slot.
        // Example: "-35" makes the order start -1, 3, 5 and leaves the rest unchanged. Characters
        // past the seventh, or non-digits, throw into the empty catch and leave the entry as it
        // was.
        if (sProviderIndex != null && !sProviderIndex.equals(""))
        {
            System.out.println("사용자에 의한 Provider 등록 순서 변경(com.lordara.providerIndex) : " + sProviderIndex);

            for (int i=0; i<sProviderIndex.length(); i++)
            {
                try
                {
                    if (sProviderIndex.substring(i, i+1).equals("-"))
                    {
                        providerOrder[i] = -1;
                    }
                    else
                    {
                        providerOrder[i] = Integer.parseInt(sProviderIndex.substring(i,i+1));
                    }
                }
                catch (Exception e) {}
            }
        }

        // 지정된 순서대로 슬롯을 시험한다.
        int n;
        for (n=0; n<providerOrder.length; n++)
        {
            // A false return skips the entry without testing it.
            if (!setProviderIndex(providerOrder[n])) continue;

            nTryProvider = providerOrder[n];

            // Provider 를 로드할 쓰레드 클래스 생성
            AutoProvider at = new AutoProvider();
            // When -1 is the first entry, setProviderIndex has just replaced it with the 1-based
            // position, so this branch runs only for a -1 at a later entry.
            if (nTryProvider < 0)
            {
                System.out.print("기존 슬롯 테스트 .... ");
            }
            else
            {
                System.out.print("Slot " + nTryProvider + " 테스트 .... ");
            }
            // run() sets the static success flag; polling every 10 ms until the thread ends means
            // each test finishes before the next slot is tried.
            at.start();
            while (at.isAlive())
            {
                try
                {
                    Thread.sleep(10);
                }
                catch (Exception e) {}
            }
            // Breaking here keeps n on the entry that succeeded.
            if (success) break;
        }
        if (success)
        {
            // For the existing-provider path this is the 1-based position. Example: Lordara at
            // array index 2 gives 3, not -1.
            providerIndex = providerOrder[n];
            // On the existing-provider path provider keeps whatever an earlier slot attempt set,
            // or stays null.
            if (provider != null) providerName = provider.getName();
        }
        else
        {
            System.out.println("");
            System.out.println("");
            System.out.println("본 JDK/JCE 는 Lordara Provider 를 로드할 수 없는 제품입니다.");
            System.out.println("INICryptox 기반에서 작동하는 IniPlugin 을 사용하시거나,");
            System.out.println("이니텍에서 제공하는 JCE(javax.crypto) 를 사용하시기 바랍니다.");
            System.out.println("");

            // Local Policy File 확인
            if (Float.parseFloat(System.getProperty("java.version").substring(0,Math.min(3, System.getProperty("java.version").length()))) >= 1.4f)
            {
                System.out.println("JDK/JRE 버전이 1.4 이상인 경우 미국 수출 통상법에 의한 Block Size 를 제한을");
                System.out.println("Patch 하셔야 합니다. (local_policy.jar, US_export_policy.jar)");
            }
            System.out.println("본 JDK/JRE Vendor : " + System.getProperty("java.vendor"));
            System.out.println("본 JDK/JRE Version : " + System.getProperty("java.version"));
            System.out.println("");

            // Load Fail Provider
            Security.removeProvider("Lordara");
        }

        // Provider 리스트 출력
        Provider[] p = Security.getProviders();
        System.out.println("Crypto Provider List.");
        System.out.println("==================================================");
        for (int i = 0; i < p.length; i++)
        {
            System.out.println((i+1) + " : " + p[i].toString());
        }
        System.out.println("==================================================");
        if (success)
        {
            System.out.println("Load Provider Name : " + AutoProvider.providerName);
        }
    }

    /**
     * Provider 등록 위치를 변경함.
     * n 이 음수이면 이미 등록된 Lordara Provider 의 위치를 찾는다.
     */
    public static boolean setProviderIndex(int n)
    {
        try
        {
            // 이미 등록되어 있는 Provider 의 위치 확인
            if (n < 0)
            {
                Provider p = Security.getProvider("Lordara");
                if (p == null)
                {
                    p = Security.getProvider("LORDARA");
                }

                if (p != null)
                {
                    Provider[] providers = Security.getProviders();
                    for (int i=0; i<providers.length; i++)
                    {
                        if (providers[i].getName().equals("Lordara") ||
                            providers[i].getName().equals("LORDARA"))
                        {
                            providerOrder[0] = i + 1;
                            return true;
                        }
                    }
                }

                return false;
            }
            else
            {
                // insertProviderAt does not add a name that is already installed, so removing
                // first lets the provider move to the new position.
                Security.removeProvider("Lordara");
                provider = new LordaraProvider();
                if (provider == null)
                {
                    System.out.println("Lordara Provider를 제공하는 Class를 찾을 수 없습니다. INICrypto4Java.jar 를 설치하십시오.");
                    return false;
                }
                // Positions are 1-based; slot 0, or one past the list size, puts the provider at
                // the end.
                Security.insertProviderAt(provider, n);
                return true;
            }
        }
        catch (Exception e)
        {
            // Any failure is printed and reported as false, so autoSearch skips the slot.
            System.out.println(e);
        }

        return false;
    }

    /**
     * 쓰레드를 실행하는 메소드
     */
    public void run()
    {
        // 키 체크
        if (loadPrivateKey())
        {
            // success is static and shared; autoSearch reads it only after this thread has ended.
            success = true;
        }
        else
        {
            success = false;
        }
    }

    public boolean loadPrivateKey()
    {
        String orignPassword = "CHANGE_ME"; // 복호화를 위한 비밀번호

        // 현재 Provider 로 암호화된 개인키 복호화가 되는지 체크
        try
        {
            // Success means only that parsing and PBE decryption threw nothing; the decrypted key
            // is not kept.
            EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(encKey);
            epki.decrypt(new PBEKeySpec(orignPassword.toCharArray()));
        }
        catch (Exception e1)
        {
            // Completes the "테스트 ...." line that autoSearch printed before starting the thread.
            System.out.println("실패 (Error : " + e1.toString() + ")");
            return false;
        }
        System.out.println("성공");
        return true;
    }

}
