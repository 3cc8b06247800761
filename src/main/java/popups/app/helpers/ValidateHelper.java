/*
 * Checks user input and server replies. Simple predicates test email format, password length and
 * phone length. The EditText validators wrap them and set or clear the field's error, so the field
 * shows the result of the latest check. The JSON checks read "result" and compare it with
 * AppConstants.SUCCESS, and validateJsonResponse also shows a toast through UtilitiesHelper.
 */
package popups.app.helpers;

import android.content.Context;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateHelper {

    private static String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * The pattern is compiled again on every call. A null email throws a NullPointerException.
     */
    public static boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Any six or more characters pass, spaces included, and null fails.
     */
    public static boolean isValidPassword(String password) {
        if(password != null)
        {
            if(password.length() < 6)
                return false;
            else
                return true;
        }

        return false;
    }
    /**
     * Only the length is checked, 6 to 15 characters inclusive, so "abcdef" passes. A null value
     * throws.
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        if(phoneNumber.length() < 6 || phoneNumber.length() > 15)
            return false;
        else
            return true;
    }

    /**
     * Passing null to setError removes any earlier message, so a corrected field stops showing the
     * old error.
     */
    public static boolean validateEditTextLength(EditText editText, int length, String message){
        boolean isValid = true;

        String text = String.valueOf(editText.getText());
        if (text.length() < length) {
            editText.setError(message);
            isValid = false;
        }else{
            editText.setError(null);
        }

        return isValid;
    }

    public static boolean validateEditTextRequiredFields(EditText editText, String message){
        boolean isValid = true;

        String text = String.valueOf(editText.getText());
        // The text is trimmed before the check, so a field holding only spaces counts as empty.
        if (text.trim().equals("")) {
            editText.setError(message);
            isValid = false;
        }else{
            editText.setError(null);
        }

        return isValid;
    }

    public static boolean validateEditTextEmailFormat(EditText editText, String emailWrongFormat){
        boolean isValid = true;

        String text = String.valueOf(editText.getText());
        if (!isValidEmail(text)) {
            editText.setError(emailWrongFormat);
            isValid = false;
        }else{
            editText.setError(null);
        }

        return isValid;
    }

    public static boolean validateEditTextPassword(EditText editText, String invalidMsg){
        boolean isValid = true;

        String text = String.valueOf(editText.getText());
        if (!isValidPassword(text)) {
            editText.setError(invalidMsg);
            isValid = false;
        }else{
            editText.setError(null);
        }

        return isValid;
    }

    public static boolean validateEditTextPhoneNumberFormat(EditText editText, String message){
        boolean isValid = true;

        String text = String.valueOf(editText.getText());
        // An empty field is valid and has its error cleared, so the phone number is optional and
        // only checked when entered.
        if (text.length() != 0){
            if(!isValidPhoneNumber(text)) {
                editText.setError(message);
                isValid = false;
            }else{
                editText.setError(null);
            }
        }else{
            editText.setError(null);
        }

        return isValid;
    }

    /**
     * A missing "result" leaves it as "", which takes the failure path. A toast appears in both
     * cases. The server message is joined to failedMsg with no separator, so "Error: " and "Bad
     * code" give "Error: Bad code". The method returns true only for the exact string SUCCESS.
     */
    public static boolean validateJsonResponse(Context context, JSONObject response, String successMsg, String failedMsg){
        boolean isValid = false;
        try {

            String result = "";
            if(response.has("result")){
                result = response.getString("result");
            }

            String message = "";
            if(response.has("message")){
                message = response.getString("message");
            }

            if(result.equals(AppConstants.SUCCESS)){
                UtilitiesHelper.openToast(context, successMsg);
                isValid = true;
            }else{
                UtilitiesHelper.openToast(context, failedMsg.concat(message));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * This is the same result test without any toast. It returns false when "result" is missing or
     * does not exactly match SUCCESS.
     */
    public static boolean checkJsonResponseSuccess(Context context, JSONObject response){
        boolean isValid = false;
        try {

            String result = "";
            if(response.has("result")){
                result = response.getString("result");
            }

            if(result.equals(AppConstants.SUCCESS)){
                isValid = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isValid;
    }
}
