/*
 * Email format check using one regex compiled once; the input is trimmed first, so surrounding
 * spaces still pass.
 */
package hk.com.quavonex.netzhome.utils;

import java.util.regex.Pattern;

public class ValidateUtils {

    /**
     * The regex requires a local part made of letters, digits and ._%+-, then dot-separated labels
     * that neither start nor end with a hyphen, ending in a label of two or more letters. Example:
     * "a.b@mail-x.example.org" matches, while "a@b" and "a@-b.com" do not.
     */
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9](?:[A-Za-z0-9\\-]*[A-Za-z0-9])?(?:\\.[A-Za-z0-9](?:[A-Za-z0-9\\-]*[A-Za-z0-9])?)*\\.[A-Za-z]{2,}$");

    /**
     * True for a plain address such as "name@example.com"; null, blanks and missing parts fail.
     */
    public static boolean isEmailValid(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
