// Stand-in for com.vondear.rxtool.RxRegTool: checks an 18-digit Chinese ID number.
package com.vondear.rxtool;

public class RxRegTool {
    /** 17 digits and a check character computed by ISO 7064 MOD 11-2 (X stands for 10). */
    public static boolean validateIdCard(String idCard) {
        if (idCard == null || !idCard.matches("[0-9]{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            int weight = (1 << (17 - i)) % 11;
            sum += (idCard.charAt(i) - '0') * weight;
        }
        int check = (12 - sum % 11) % 11;
        char last = Character.toUpperCase(idCard.charAt(17));
        return last == (check == 10 ? 'X' : (char) ('0' + check));
    }
}
