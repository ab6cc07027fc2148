package com.garvotro.lib;

public final class R {
	public static final class drawable {
		public static final int ic_daijin=0x7f0200e8;
		public static final int ic_diyong=0x7f0200f9;
		public static final int ic_duihuan=0x7f0200fe;
		public static final int ic_tiyan=0x7f020271;
		public static final int ic_youhui=0x7f0202a5;
		public static final int ic_zhekou=0x7f0202a6;
		public static final int ic_compass=0x7f0200e3;
		public static final int ic_textpoint_blue_2x=0x7f020262;
		public static final int ic_change=0x7f0200d9;
		public static final int ic_end=0x7f020105;
		public static final int ic_start=0x7f020244;
		public static final int ic_loc_point=0x7f020183;
		public static final int ic_location=0x7f020188;
		public static final int arrow_2x=0x7f020003;
	}
	
	public static final class string {
		public static final int app_name=0x7f070000;
	}

}
