/*
 * Holds the fields of one card-reader JSON record as plain strings. CardInfoParser fills them, and
 * SetWZPwdActivity copies most of them into the registration request. Every field starts as an
 * empty string, and the fields are package-private, so only code in this package reads or writes
 * them.
 */
package com.fenvero.gnsmrz.register_wzj;

/**
 * 身份证信息
 */
public final class CardInfo {

    /**
     * Copied from the JSON "Status" key. The parser returns a filled CardInfo only when this
     * equals "0".
     */
    String status = "";

    String message = "";

    String xingming = "";

    String xingbie = "";

    String xingbienm = "";

    String nation = "";

    String nationName = "";

    String birthday = "";

    /**
     * Read from the "BirthdayYYYMMMDD" key. The registration request sends this field, not
     * birthday, under its "Birthday" key.
     */
    String birthdayYyyyMmmDd = "";

    String address = "";

    String youxiaoqi = "";

    /**
     * This value is also saved under the "identity" setting, once before the request is sent and
     * again after a successful reply.
     */
    String idCode = "";

    String fingerPrint = "";

    String fazhenjiguan = "";

    String registNumber = "";

    String registPlace = "";

    String registChannel = "";

    String dnCode = "";

    String ukeyCode = "";

    String tiaozhanzhi = "";

    String sfzzp = "";

    String sfzxp = "";

    String otherInfo = "";

    @Override
    public String toString() {
        // Most labels repeat the exact JSON key the parser reads, such as "Xingbienm" or "NATION",
        // so a logged value can be matched to its source key. SetWZPwdActivity logs this output
        // after parsing.
        return "CardInfo{" +
                "address='" + address + '\'' +
                ", birthday='" + birthday + '\'' +
                ", DNCode='" + dnCode + '\'' +
                ", fazhenjiguan='" + fazhenjiguan + '\'' +
                ", FingerPrint='" + fingerPrint + '\'' +
                ", IDCode='" + idCode + '\'' +
                ", Message='" + message + '\'' +
                ", NATION='" + nation + '\'' +
                ", NationName='" + nationName + '\'' +
                ", otherInfo='" + otherInfo + '\'' +
                ", registChannel='" + registChannel + '\'' +
                ", registNumber='" + registNumber + '\'' +
                ", registPlace='" + registPlace + '\'' +
                ", sfzxp='" + sfzxp + '\'' +
                ", sfzzp='" + sfzzp + '\'' +
                ", Status='" + status + '\'' +
                ", Tiaozhanzhi='" + tiaozhanzhi + '\'' +
                ", UKeyCode='" + ukeyCode + '\'' +
                ", xingbie='" + xingbie + '\'' +
                ", Xingbienm='" + xingbienm + '\'' +
                ", XINGMING='" + xingming + '\'' +
                ", youxiaoqi='" + youxiaoqi + '\'' +
                ", BirthdayYYYMMMDD='" + birthdayYyyyMmmDd + '\'' +
                '}';
    }

}
