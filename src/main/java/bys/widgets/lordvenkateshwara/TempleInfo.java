package bys.widgets.lordvenkateshwara;

public final class TempleInfo {
	
	public static final int intImageCount = 21;
	public static final int intResIdFirstImage = 2130837524;
	
}
