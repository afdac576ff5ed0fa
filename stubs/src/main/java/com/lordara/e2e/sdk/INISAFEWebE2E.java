// Plain stand-in for the E2E SDK, reached by reflection from IniSafeE2EClassLoader.
// No E2E field is present in a plain form: the form passes unchanged, decode methods hand back their input,
// and no E2E value is found. Extended E2E is on when the setting "ExtE2Eenable" is "true", "yes" or "1".
package com.lordara.e2e.sdk;

import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class INISAFEWebE2E {

    private final Properties confProp;

    public INISAFEWebE2E(HttpServletRequest request, Properties confProp) {
        this.confProp = confProp;
    }

    /** E2E 값이 일치했는지: 평문 폼에는 E2E 필드가 없으므로 false. */
    public boolean isE2EMatch() {
        return false;
    }

    public boolean getExtE2Eenable() {
        return isExtE2Eenable();
    }

    /** 설정 ExtE2Eenable 이 "true", "yes", "1" 이면 확장 E2E 사용. */
    public boolean isExtE2Eenable() {
        String value = confProp == null ? null : confProp.getProperty("ExtE2Eenable");
        return value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1"));
    }

    public String decryptIssueSeed(String issueSeed) {
        return issueSeed;
    }

    /** 요청에서 찾은 issue seed: 평문 폼에는 없으므로 null. */
    public String decryptIssueSeed() {
        return null;
    }

    public String decryptIssueSeed(String issueSeed, byte[] nonePrikey, byte[] decryptSk) {
        return issueSeed;
    }

    public String special_decode(String encData, String compare) {
        return encData;
    }

    public String special_decode(String encData, String compare, byte[] nonePrikey, byte[] decryptSk) {
        return encData;
    }

    public String e2eDecrypt(String encData, String cmpflag) {
        return encData;
    }

    public String cutEncData(String encData, String gubun) {
        return encData;
    }

    /** E2E 값 표: 평문에는 E2E 값이 없으므로 빈 표. */
    public HashMap<String, String> getE2Evalue(String hashdata, String delim) {
        return new HashMap<String, String>();
    }

    public String get_E2E_Random() {
        return null;
    }

    public String get_E2E_UniqueKey() {
        return null;
    }

    public String get_E2E_IssueSeed() {
        return null;
    }

    public String get_E2E_Version() {
        return null;
    }

    public String getExtE2EDecode(String encData) {
        return encData;
    }

    public String getE2EDecode(String encData) {
        return encData;
    }

    /** 폼의 E2E 필드를 푼다: 평문 폼에는 E2E 필드가 없으므로 폼을 그대로 돌려주고 newAlgorithm 은 건드리지 않는다. */
    public Properties analyseE2Efield(Properties formData, byte[] nonePrikey, byte[] decryptSk, String[] newAlgorithm) {
        return formData;
    }
}
