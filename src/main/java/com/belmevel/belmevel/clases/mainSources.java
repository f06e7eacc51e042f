/*
 * Holds one chapter's data as plain fields: a ca_Num string, nine numbered source strings, a visto
 * integer and a sourcemp4 string, all filled by the single constructor and read through getters.
 */
package com.belmevel.belmevel.clases;

public class mainSources {
    String Src1;
    String ca_Num;
    String Src2;
    String Src3;
    String Src4;
    String Src5;
    String Src6;
    String Src7;
    String Src8;
    String Src9;
    int visto;
    String sourcemp4;

    /**
     * Parameter order differs from the fields: ca_Num comes first, then src1 to src9, then visto
     * and sourcemp4. All string arguments share one type, so swapping two of them still compiles.
     */
    public mainSources(String ca_Num, String src1,String src2,  String src3, String src4, String src5, String  src6, String src7, String src8, String src9,int visto, String sourcemp4) {
        Src1 = src1;
        this.ca_Num = ca_Num;
        Src2 = src2;
        Src3 = src3;
        Src4 = src4;
        Src5 = src5;
        Src6 = src6;
        Src7 = src7;
        Src8 = src8;
        Src9 = src9;
        this.visto = visto;
        this.sourcemp4 = sourcemp4;
    }

    public String getSourcemp4() {
        return sourcemp4;
    }

    public int getVisto() {
        return visto;
    }

    public String getSrc1() {
        return Src1;
    }


    public String getCa_Num() {
        return ca_Num;
    }

    public String getSrc2() {
        return Src2;
    }

    public String getSrc3() {
        return Src3;
    }

    public String getSrc4() {
        return Src4;
    }

    public String getSrc5() {
        return Src5;
    }

    public String getSrc6() {
        return Src6;
    }

    public String getSrc7() {
        return Src7;
    }

    public String getSrc8() {
        return Src8;
    }

    public String getSrc9() {
        return Src9;
    }


    /**
     * Setters exist for ca_Num and Src2 to Src9 only; Src1, visto and sourcemp4 have none, though
     * their package-private fields can still be assigned by classes in this package.
     */
    public void setCa_Num(String ca_Num) {
        this.ca_Num = ca_Num;
    }

    public void setSrc2(String src2) {
        Src2 = src2;
    }

    public void setSrc3(String src3) {
        Src3 = src3;
    }

    public void setSrc4(String src4) {
        Src4 = src4;
    }

    public void setSrc5(String src5) {
        Src5 = src5;
    }

    public void setSrc6(String src6) {
        Src6 = src6;
    }

    public void setSrc7(String src7) {
        Src7 = src7;
    }

    public void setSrc8(String src8) {
        Src8 = src8;
    }

    public void setSrc9(String src9) {
        Src9 = src9;
    }
}
