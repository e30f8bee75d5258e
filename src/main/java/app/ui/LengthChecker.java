/*
 * Reports whether a code is longer than nine characters; null input throws NullPointerException.
 */
package app.ui;

// 判斷是否為長代號(長度超過9)

public class LengthChecker {
	
	public static boolean isLongCode(String inputValue) {

        if (inputValue.length() > 9) {
        	return true;
        }
        
        return false;
        
    }
}
