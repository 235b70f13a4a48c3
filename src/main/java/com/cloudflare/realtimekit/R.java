package com.cloudflare.realtimekit;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int bg_video_view = 0x7f070087;

    public static int ic_baseline_videocam_24 = 0x7f0700b8;
  }

  public static final class id {
    private id() {}

    public static int video_renderer = 0x7f090368;
  }

  public static final class layout {
    private layout() {}

    public static int view_video = 0x7f0c00b3;
  }

  public static final class style {
    private style() {}

    public static int Theme_Rtk_Transparent = 0x7f12026f;
  }
}
