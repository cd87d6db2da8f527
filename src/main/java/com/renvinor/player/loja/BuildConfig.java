package com.renvinor.player.loja;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.renvinor.player.loja";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.0.1";
    public static final String DEFAULT_LOJA = "https://store.example/loja.php";
    public static final String PRIVACY_URL = "https://store.example/privacidade.html";
    public static final String DEFAULT_R = "0";
    public static final int LOJA_CODIGO = 1;
}
