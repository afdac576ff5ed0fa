package com.lordara.iniplugin;

import com.lordara.core.crypto.INISignature;
import com.lordara.core.util.LogUtil;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.inibase.logger.Logger;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class IniPlugin implements Serializable {
    private Properties confProp;
    private Properties clientProp;

    private String newAlg;
	
    private String ENCODING_FLAG="EncodingFlag";
    private String ENCODING="Encoding";
    private String ENCODING_TO="EncodingTo";
    private String CNT="cnt";
    private String EN="en";
    private String FN="fn";
    private String FD="fd";
    private String FS="fs";
    private String CLIENT_SESSIONKEY="client_sessionkey";
    private String DELIM="&";
    private String DELIM2="=";
    
    private transient INISignature iniSig = null;

    private byte[] nonce_secretkey = null;
    private boolean SECURE_MODE = false;

    //logger
    private static transient Logger logger;

    private static ResourceBundle bundle;
    public String LogMSG = null;

    /**
     * 인증서를 파일로 부터 읽어들이고 X509Certificate 형태로 리턴한다.
     * @param certName 인증서 파일의 경로
     * @return 읽어들인 인증서의 X509Certificate 형태
     * @exception CACertFileIOException 인증서 파일을 읽어들일 때 에러 발생시
     * @exception CACertFileParseException 인증서 바이트배열을 X509Certificate형태로 변환시 에러 발생시
     */
    public X509Certificate loadX509( String certName ) throws CACertFileIOException, CACertFileParseException
    {
        byte[] bytes = null;
        File certFile = null;
        X509Certificate x509Cert = null;
        FileInputStream fis = null;
        DataInputStream dis = null;
        int size = 0;

        try{
	    certFile = new File(certName);
	    fis = new FileInputStream(certFile);
	    dis = new DataInputStream(fis);

	    size = dis.available();
	    if( size > Integer.MAX_VALUE )
	    {
                if(bundle == null)
                    LogMSG = "[Web_5045] 파일의 크기가 최대 사이즈를 초과했습니다.";
                else
                    LogMSG = getBundleString("Web_5045");

		throw new Exception( LogMSG + ", input length=" + size + ", IntegerMax length=" + Integer.MAX_VALUE );
	    }

	    bytes = new byte[size];
	    dis.readFully(bytes);
	    x509Cert = x509CertificateInfo.loadCertificate(bytes);
        }
        catch( FileNotFoundException fnfe )
        {
            log("e", "certName:" + certName + " is not exist. trace:" + fnfe.toString());
            LogUtil.writeStackTrace(logger, fnfe);
	    throw new CACertFileIOException("certName:" + certName + " is not exist. trace:" + fnfe.toString());
        }
        catch( IOException ioe )
        {
            if(bundle == null)
                LogMSG = "[Web_5050] 파일 읽는 중 오류가 발생했습니다.";
            else
                LogMSG = getBundleString("Web_5050");

            log("e", LogMSG + " certName:" + certName + ", trace:" + ioe.toString());
            LogUtil.writeStackTrace(logger, ioe);
            throw new CACertFileIOException( LogMSG + " certName:" +
                    certName + ", trace:" + ioe.getMessage());
        }
        catch( Exception e )
        {
            if(bundle == null)
                LogMSG = "[Web_5051] 인증서 파일을 X509타입으로 변환 중 오류가 발생했습니다.";
            else
                LogMSG = getBundleString("Web_5051");

            log("e", LogMSG + " certName:" + certName + ", trace:" + e.toString());
            LogUtil.writeStackTrace(logger, e);
            throw new CACertFileParseException( LogMSG + " certfile:" +
                   certName + ", trace:" + e.getMessage() );
        }
	finally
        {
	    try{ if(dis != null) dis.close(); } catch( Exception e1 ){}
	    try{ if(fis != null) fis.close(); } catch( Exception e1 ){}
        }

        return x509Cert;
    }

    /**
     * 클라이언트의 파일명을 KEY로 하고
     * 해당 파일의 내용을 VALUE로 해서 집합을 만든다.
     */
     private Properties makeClientFileData( Properties prop )
     {
	String fileName = null;
	byte[] bytes  = null;
	Enumeration enu = null;
        Properties returnProp = null;

        returnProp = new Properties();

	enu = getFileNames(); // 파일명 집합
	try{
	    if( enu != null)
	    {
	        while( enu.hasMoreElements() )
	        {
		    fileName = (String)enu.nextElement();
		    bytes = getFileDataInName( fileName );
                    returnProp.put(fileName, new String(bytes));
	        }
	    }
	    else
            {
                if(bundle == null)
                    LogMSG = "[Web_5052] filename 값이 null이거나 값을 가져오는데 실패했습니다.";
                else
                    LogMSG = getBundleString("Web_5052");

		log("e", LogMSG);
            }
	} catch( Exception e ){
            log("e","makeClientFileData trace:" + e.toString());
            LogUtil.writeStackTrace(logger, e);
	}
        return returnProp;
    }
    /**
     * 클라이언트 키로 클라이언트 데이터를 서명하여 서명값을 생성한다.
     * @param key 클라이언트 키
     * @param tbsData 원본 데이터
     * @return 서명결과
     * @exception SignatureVerifyException 서명 시 에러가 발생시
     */
    private byte[] makeSignData( PrivateKey key, byte[] tbsData, String sigAlg )
	throws SignatureVerifyException
    {
        byte[] encryptData = null;

        log("i", "makeSignData data:" + new String(tbsData) + ", sigAlg:" + sigAlg);
        try
        {
            encryptData = iniSig.doSign(key, tbsData, sigAlg);
        } catch( Exception e )
        {
            log("e", "makeSignData sigAlg:" + sigAlg + ", trace:" + e.toString());
            LogUtil.writeStackTrace(logger, e);
	    throw new SignatureVerifyException( "sign not correct :[" + sigAlg + "], trace:[" + e.getMessage() + "]" );
        }

        return encryptData;
    }

    private String newString( byte[] bytes )	
    {
        return new String( bytes );
    }

    private String newStringFromClient( byte[] bytes )
    {
        String encodingFlag = null;
        String encodingTo = null;

        log("i","newStringFromClient data:"+new String(bytes));        
        encodingFlag = (String)confProp.get(ENCODING_FLAG);
        try{
            if(encodingFlag == null || encodingFlag.equals("0")) {
                return new String(bytes);
            }else {
                encodingTo = (String)confProp.get(ENCODING_TO);
                if(encodingTo != null) return new String(bytes, encodingTo);
                else return new String(bytes);
            }
        }catch(Exception ex) {
            LogUtil.writeStackTrace(logger, ex);
        }
        return null;
    }

    private String newStringFromServer( byte[] bytes )
    {
        String encodingFlag = null;
        String encoding = null;

        encodingFlag = (String)confProp.get(ENCODING_FLAG);
        try{
            if(encodingFlag == null || encodingFlag.equals("0")) {
                return new String(bytes);
            }else {
                encoding = (String)confProp.get(ENCODING);
                if(encoding != null) return new String(bytes, encoding);      
                else return new String(bytes);
            }
        }catch(Exception ex) {
            LogUtil.writeStackTrace(logger, ex);
        }
        return null;
    }

    /**
     * 데이터를 세션키로 복호화를 수행한다.
     * @param str 복호화 대상인 파일데이터
     * @return 복호화된 파일데이터
     * @exception FileDataDecryptException 파일데이터 복호화 시 에러가 발생시
     */
    private Properties parseFileData( String str )
        throws FileDataDecryptException
    {
        Properties props = null;
        X509Certificate cert = null;
        int i = 0;
        int fileCnt = 0; //total file count
        byte[] byteA = null;
        byte[] byteB = null;
        byte[] sigData = null;

        String fileCntStr = null; //total file count:string type
        String enStr = null; //file extension name
        String fnStr = null; //file name
        String fdStr = null; //file data
        String fsStr = null; //signed data

        try {

            props = parseFileToken( str, DELIM, DELIM2 );

            fileCntStr = (String)props.get(CNT);

            fileCnt = Integer.parseInt(fileCntStr);
            for(i=0; i < fileCnt; i++)
            {

                enStr = EN+(i+1);
                fnStr = FN+(i+1);
                fdStr = FD+(i+1);
                fsStr = FS+(i+1);
                String get_enStr = (String)props.get(enStr);
                String get_fnStr = (String)props.get(fnStr);
                if(get_enStr == null){
                    if(bundle == null)
                        LogMSG = "[Web_5053] filedata에  데이터가 존재하지 않습니다.";
                    else
                        LogMSG = getBundleString("Web_5053");                    
                    log( "e", LogMSG + " enStr=" + enStr );
                    throw new FileDataDecryptException( LogMSG + ", enStr=" + enStr );
                }
                if(get_fnStr == null){
                    if(bundle == null)
                        LogMSG = "[Web_5053] filedata에  데이터가 존재하지 않습니다.";
                    else
                        LogMSG = getBundleString("Web_5053");                    
                    log( "e", LogMSG + " fnStr=" + fnStr );
                    throw new FileDataDecryptException( LogMSG + " fnStr=" + fnStr );
                }

                props.put(enStr, urlDecode(get_enStr));
                props.put(fnStr, urlDecode(get_fnStr));


                str = (String)props.get(fdStr);
                if(str == null) {
                    if(bundle == null)
                        LogMSG = "[Web_5053] filedata에  데이터가 존재하지 않습니다.";
                    else
                        LogMSG = getBundleString("Web_5053");                    
                    log( "e", LogMSG + " fdStr=" + fdStr );
                    throw new FileDataDecryptException( LogMSG + " fdStr=" + fdStr );
                }
                str = urlDecode(str);
                byteA = base64Decode( getBytesFromServer(str) );

                if(SECURE_MODE)
                {
                    byte[] disguise_seckey = null;
                    byte[] c_sKey = null;

                    c_sKey = (byte[])clientProp.get(CLIENT_SESSIONKEY);
                    if (c_sKey == null) {
                        throw new FileDataDecryptException("CLIENT SESSIONKEY is null.");
                    }

                    disguise_seckey = XOR( nonce_secretkey, c_sKey);
                    byteB = base64Decode( disguise_seckey );
                }
                else
                   byteB = base64Decode( (byte[])clientProp.get(CLIENT_SESSIONKEY));

                // 복호화
                byteA = decryptByte( byteA, newAlg, parseSecretKey( newAlg, byteB ) );

                props.put(fdStr, byteA);

                str = (String)props.get(fsStr);
                if( str != null && str.length()!=0 )
                {
                    //클라이언트 인증서를 로딩한다.
                    cert = getClientCertificate();

                    if( cert != null )
                    {
                        str = urlDecode(str);
                        sigData = base64Decode( getBytesFromServer(str) );
                        //로딩한 인증서로 서명검증을 수행한다.
                        verifySignData( cert.getPublicKey(), byteA, sigData, cert.getSigAlgName() );
                    }
                }

                props.put(fsStr, str);

            }

        } catch( FileDataDecryptException fdde )
        {
             if(bundle == null)
                   LogMSG = "[Web_5054] FileData 파싱 중 오류가 발생했습니다.";
             else
                   LogMSG = getBundleString("Web_5054");

            log("e", "parseFileData data:" + str + ", trace:" + fdde.toString());
            LogUtil.writeStackTrace(logger, fdde);

            throw new FileDataDecryptException( LogMSG + " filedata : " + str + ", " + fdde.toString() );
        } catch( Exception e )
        {
             if(bundle == null)
                   LogMSG = "[Web_5054] FileData 파싱 중 오류가 발생했습니다.";
             else
                   LogMSG = getBundleString("Web_5054");

            log("e", "parseFileData data:" + str + ", trace:" + e.toString());
            LogUtil.writeStackTrace(logger, e);
            throw new FileDataDecryptException( LogMSG + " filedata : " + str + ", " + e.getMessage() );
        }

        return props;
    }


    private Properties parseFileToken( String dataStr, String delim, String delim2 )
        throws FileDataDecryptException
    {
        Properties props = null;
        String str = null;
        int i = 0;
        int k = 0;
        int start_i = 0;
        int end_i = 0;
        int fileCnt = 0; //total file count

        String enStr = null; //file extension name
        String fnStr = null; //file name
        String fdStr = null; //file data
        String fsStr = null; //signed data

        try {
            props = new Properties();

            //get cnt field
            i = dataStr.indexOf(CNT);
            k = dataStr.indexOf(delim, i);
            str = dataStr.substring(i+4, k);
            props.put(CNT, str);

            fileCnt = Integer.parseInt(str);

            for(i=0, start_i=k+1; i< fileCnt; i++)
            {

                enStr = EN+(i+1);
                fnStr = FN+(i+1);
                fdStr = FD+(i+1);
                fsStr = FS+(i+1);

                //get en substring
                start_i = dataStr.indexOf(delim2, start_i)+1;
                end_i = dataStr.indexOf(delim, start_i);
                props.put(enStr, dataStr.substring(start_i, end_i));

                //get fn substring
                start_i = dataStr.indexOf(delim2, start_i)+1;
                end_i = dataStr.indexOf(delim, start_i);
                props.put(fnStr, dataStr.substring(start_i, end_i));

                //get fd substring
                start_i = dataStr.indexOf(delim2, start_i)+1;
                end_i = dataStr.indexOf(delim, start_i);
                props.put(fdStr, dataStr.substring(start_i, end_i));

                //get fs substring
                start_i = dataStr.indexOf(delim2, start_i)+1;
                end_i = dataStr.indexOf(delim, start_i);
                if(end_i==-1)
                {
                    end_i = dataStr.length();
                }
                props.put(fsStr, dataStr.substring(start_i, end_i));
            }


        } catch( Exception e )
        {
            log("e", "parseFileToken data:" + dataStr + ", trace:" + e.toString());
            LogUtil.writeStackTrace(logger, e);
            throw new FileDataDecryptException( e.getMessage() );
        }

        return props;
    }
    /**
     * 문자열을 특정 구분자로 나누어 배열 형태로 리턴한다.
     * @param str 문자열
     * @param delim 구분자
     * @return 배열 문자열
     */
    public String[] dataSplit(String str, String delim)
    {
        log("i", " data=[" + str + "]," + "delim=[" + delim + "]");
        StringTokenizer token = null;
        String key = null;
        String[] ret = null;
        int cnt = 0;
        int i = 0;
        try {

            token = new StringTokenizer(str, delim);
            cnt = token.countTokens();
            ret = new String[cnt];

            while( i<cnt )
            {
                key = token.nextToken();
                ret[i] = key;
                i++;
            }

        } catch( Exception e )
        {
            if(bundle == null)
                LogMSG = "[Web_5055] 데이터 파싱에 실패했습니다.";
            else
                LogMSG = getBundleString("Web_5055");

            log("e", LogMSG + " delim=[" + delim + "]");
            LogUtil.writeStackTrace(logger, e);
            return null;
        }


        return ret;
    }

}
