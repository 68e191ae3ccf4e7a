package com.privotec.monetization;

public final class R {

	
	public static final class attr {
		
	}
	
	
	public static final class id {
		
		public static final int appShelfWebView = 0x7f050001;
		
		public static final int rootLayout = 0x7f050000;
		
	}
	
	
	public static final class layout {
		
		public static final int appshelf_activity_web_view = 0x7f020000;
		
	}
	
	
	public static final class string {
		
		public static final int activity_web_view = 0x7f030001;
		
		public static final int app_name = 0x7f030000;
		
	}
	
	
	public static final class style {
		
		public static final int AppBaseTheme = 0x7f040000;

		public static final int AppTheme = 0x7f040001;
		
	}
	
}
