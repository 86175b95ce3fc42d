package garvelin.com.garvelin.util;

public class Config {
    public static final String REGISTER = "http://app-server.example/API/register.php";
    public static final String LOGIN = "http://app-server.example/API/login.php";
    public static final String INSERTMPADATA = "http://app-server.example/API/add_loc.php";
    public static final String DISPALYMAP = "http://app-server.example/API/dispay_map.php";
    public static final String NEARMEAPI = "http://app-server.example/API/nearMeAPI.php";
}
