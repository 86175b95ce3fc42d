/*
 * Holds the fixed server endpoint URLs as public static constants, which other code reads directly
 * without creating an instance.
 */
package garvelin.com.garvelin.util;

public class Config {
    public static final String REGISTER = "https://app-server.example/API/register.php";
    public static final String LOGIN = "https://app-server.example/API/login.php";
    /**
     * Each value is a complete absolute URL, so callers can use it as it stands.
     */
    public static final String INSERTMPADATA = "https://app-server.example/API/add_loc.php";
    public static final String DISPALYMAP = "https://app-server.example/API/dispay_map.php";
    public static final String NEARMEAPI = "https://app-server.example/API/nearMeAPI.php";
}
