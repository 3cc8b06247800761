/*
 * Provides string and list helpers for the app. They split delimited text into strings or longs,
 * join lists with a separator, compare strings without regard to case while tolerating null,
 * left-pad, and strip some punctuation and spaces. Splitting and joining reverse each other only
 * when no item is empty or contains the delimiter.
 */
package popups.app.helpers;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StringUtils {

    /**
     * StringTokenizer treats each character of the second argument as a delimiter, not as a regex,
     * and it skips empty tokens. For example, "a,,b" with "," gives [a, b]. A null str throws
     * inside the try and gives an empty list.
     */
    public static List<String> convertStringToListByStringTokenizer(String str, String regularExpression){
        List<String> list;
        try {
            if(!str.equalsIgnoreCase("")){
                list = new ArrayList<String>();
                StringTokenizer st = new StringTokenizer(str, regularExpression);
                while (st.hasMoreElements()) {
                    list.add(st.nextElement().toString());
                }
            }else{
                list = new ArrayList<String>();
            }
        }catch (Exception ex){
            list = new ArrayList<String>();
        }
        return list;
    }

    /**
     * A single token that is not a number makes Long.valueOf throw, and the catch then drops
     * everything parsed so far. For example, "1,x,3" gives [].
     */
    public static List<Long> convertStringToListLongByStringTokenizer(String str, String regularExpression){
        List<Long> list;
        try {
            if(!str.equalsIgnoreCase("")){
                list = new ArrayList<Long>();
                StringTokenizer st = new StringTokenizer(str, regularExpression);
                while (st.hasMoreElements()) {
                    list.add(Long.valueOf(st.nextElement().toString()));
                }
            }else{
                list = new ArrayList<Long>();
            }
        }catch (Exception ex){
            list = new ArrayList<Long>();
        }
        return list;
    }

    /**
     * A separator is appended after every item and the last one is cut off. For example, [a, b]
     * with ", " gives "a, b". A null or empty list gives "".
     */
    public static String convertListToString(List<String> lstString, String split){
        String result ="";
        if(lstString != null){
            for (String s : lstString) {
                result += s + split;
            }
            if(result.length() > 0){
                return result.substring(0, result.length() - split.length());
            }else{
                return "";
            }
        }else{
            return "";
        }
    }

    public static String convertListLongToString(List<Long> lstLongs, String split){
        String result ="";
        if(lstLongs != null){
            for (Long s : lstLongs) {
                result += String.valueOf(s) + split;
            }
            if(result.length() > 0){
                return result.substring(0, result.length() - split.length());
            }else{
                return "";
            }
        }else{
            return "";
        }
    }

    /**
     * A null left side is always false, even when the right side is also null.
     */
    public static boolean equals(String strLeft, String strRight) {
        return strLeft != null ? strLeft.equalsIgnoreCase(strRight) : false;
    }

    /**
     * The whole padChar string is added (totalLength - length) times. For example, ("7", 3, "0")
     * gives "007", ("7", 3, "ab") gives "abab7", and a str already at or above totalLength is
     * returned unchanged.
     */
    public static String padLeft(String str, int totalLength, String padChar) {

        String padding = "";
        for (int i = 0; i < (totalLength - str.length()); i++){
            padding += padChar;
        }

        return padding + str;
    }

    /**
     * The class removes - + . ^ : and commas, then spaces. For example, "+1 555-12.34" becomes
     * "15551234". Tabs and other whitespace remain.
     */
    public static String removeAllSpecial(String inputString){
        String s = inputString.replaceAll("[-+.^:,]", "");
        s = s.replaceAll(" ", "");

        return s;
    }
}
