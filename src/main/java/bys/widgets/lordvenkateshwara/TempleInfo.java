/*
 * Constants for the image set: the image count and the first drawable resource ID.
 */
package bys.widgets.lordvenkateshwara;

public final class TempleInfo {
	
	public static final int intImageCount = 21;
	public static final int intResIdFirstImage = R.drawable.god_image_01;
	
}
