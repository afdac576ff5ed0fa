// Stand-in for the HSM key store's result holder (result code and data).
package com.lordara.inibase.util;

public class ResKeyBlob {

    private int rescode;
    private byte[] resdata;

    public int getRescode() {
        return rescode;
    }

    public void setRescode(int rescode) {
        this.rescode = rescode;
    }

    public byte[] getResdata() {
        return resdata;
    }

    public void setResdata(byte[] resdata) {
        this.resdata = resdata;
    }
}
