package com.renvinor.player.loja;

public final class R {
    public static final class style {
        public static int Theme_Loja = 2131821095;

        private style() {}
    }
    public static final class string {
        public static int app_name = 2131755036;
        public static int busca_hint = 2131755045;
        public static int busca_btn = 2131755044;
        public static int tentar_novamente = 2131755182;
        public static int menu_buscar = 2131755106;
        public static int menu_recarregar = 2131755107;
        public static int erro_titulo = 2131755058;
        public static int erro_sub = 2131755057;
        public static int menu_ajustes = 2131755105;

        private string() {}
    }
    public static final class menu {
        public static int menu_loja = 2131558400;

        private menu() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {}
    }
    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {}
    }
    public static final class id {
        public static int menu_ajustes = 2131230991;
        public static int web = 2131231222;
        public static int btnRetry = 2131230819;
        public static int menu_buscar = 2131230993;
        public static int errorBox = 2131230902;
        public static int tCode = 2131231157;
        public static int progress = 2131231081;
        public static int menu_atualizar = 2131230992;
        public static int btnBuscar = 2131230818;
        public static int codigo = 2131230842;
        public static int swipe = 2131231156;
        public static int toolbar = 2131231193;

        private id() {}
    }
    public static final class drawable {
        public static int ic_launcher_background = 2131165331;
        public static int bg_input = 2131165306;
        public static int ic_gear = 2131165329;
        public static int ic_loja_mono = 2131165334;
        public static int ic_loja_logo = 2131165333;
        public static int splash_loja = 2131165419;
        public static int ic_splash_logo = 2131165344;
        public static int bg_button_primary = 2131165305;
        public static int ic_loja_brand = 2131165332;
        public static int ic_sync = 2131165345;
        public static int ic_search = 2131165342;

        private drawable() {}
    }
    public static final class color {
        public static int ink = 2131034211;
        public static int text = 2131034896;
        public static int ink2 = 2131034212;
        public static int panel2 = 2131034873;
        public static int ic_launcher_background = 2131034210;
        public static int brand = 2131034145;
        public static int brand_deep = 2131034146;
        public static int on_brand = 2131034871;
        public static int white = 2131034900;
        public static int pink = 2131034874;
        public static int line = 2131034213;
        public static int brand_light = 2131034147;
        public static int primary = 2131034875;
        public static int violet = 2131034899;
        public static int panel = 2131034872;
        public static int muted = 2131034868;

        private color() {}
    }
    public static final class xml {
        public static int network_security_config = 2131951617;
        public static int file_paths = 2131951616;

        private xml() {}
    }
    private R() {}
}
