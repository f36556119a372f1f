package common.text.util;

public class NumberCheck {
    // true when the text is all digits
    public static boolean isNumeric(String text) {
        return text.matches("[0-9]+");
    }
}
