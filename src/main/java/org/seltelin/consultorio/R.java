package org.seltelin.consultorio;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int brand = 0x7f050022;

    public static int brandDark = 0x7f050023;

    public static int iconBackground = 0x7f050078;

    public static int launcher_bg = 0x7f050079;

    public static int launcher_fg = 0x7f05007a;

    public static int surface = 0x7f05029b;

    public static int surfaceDark = 0x7f05029c;
  }

  public static final class drawable {
    private drawable() {}

    public static int art_comunidad = 0x7f070077;

    public static int art_consultorio = 0x7f070078;

    public static int art_perdido = 0x7f070079;

    public static int art_recursos = 0x7f07007a;

    public static int art_respira = 0x7f07007b;

    public static int art_sillones = 0x7f07007c;

    public static int hero_amanecer = 0x7f0700ad;

    public static int hero_atardecer = 0x7f0700ae;

    public static int hero_dia = 0x7f0700af;

    public static int hero_lluvia = 0x7f0700b0;

    public static int hero_niebla = 0x7f0700b1;

    public static int hero_noche = 0x7f0700b2;

    public static int ic_google = 0x7f0700d1;

    public static int ic_launcher_background = 0x7f0700d6;

    public static int ic_launcher_foreground = 0x7f0700d7;

    public static int ic_launcher_monochrome = 0x7f0700d8;

    public static int ic_notification = 0x7f0700e9;

    public static int launch_background = 0x7f070102;

    public static int logo_mark = 0x7f070105;

    public static int splash = 0x7f070150;
  }

  public static final class font {
    private font() {}

    public static int fraunces = 0x7f080000;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;
  }

  public static final class raw {
    private raw() {}

    public static int hero_amanecer = 0x7f100001;

    public static int hero_atardecer = 0x7f100002;

    public static int hero_dia = 0x7f100003;

    public static int hero_lluvia = 0x7f100004;

    public static int hero_niebla = 0x7f100005;

    public static int hero_noche = 0x7f100006;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f11001e;

    public static int blob_provider_authority = 0x7f110021;
  }

  public static final class style {
    private style() {}

    public static int Theme_Seltelin = 0x7f120205;

    public static int Theme_Seltelin_Call = 0x7f120206;

    public static int Theme_Seltelin_Splash = 0x7f120207;
  }
}
