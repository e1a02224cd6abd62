/*
 * Holds the request path, the form parameter names and the form content type for ad requests. The
 * adtype values sent are 1 from the grid loader, 2 from the exit dialog and 3 from the popup
 * loader.
 */
package word.flow.keyboard.train.MitUtils.AdsGridServiceUtils;

public class AdsConstants {
    public static final String GET_AD_PATH="getad.php";
    public static final String PARAM_PACKAGE_NAME="packagename";
    public static final String PARAM_AD_TYPE="adtype";
    public static final String AD_TYPE_1="1";
    public static final String AD_TYPE_2="2";
    public static final String AD_TYPE_3="3";
    public static final String AD_TYPE_4="4";
    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded; charset=UTF-8";
}
