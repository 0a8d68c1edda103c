// Stand-in for the maker's licence check, which is not part of this code: it never finds a valid licence.
package ZALVETRO;

public class FilterLicense {

    public static void checkLicenseStatus() {
    }

    public static boolean isValid() {
        return false;
    }
}
