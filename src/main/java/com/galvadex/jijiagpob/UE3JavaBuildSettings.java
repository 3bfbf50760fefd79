package com.galvadex.jijiagpob;

/**
 * Settings for build, ex packaging type.
 */
public class UE3JavaBuildSettings 
{
	/**
     * Enum for the different compile-time buildable formats.
     */
	public enum PackageType 
	{
		/**
		 * PACKAGING is a compile-time constant, and it fixes this build to GOOGLE.
		 */
		AMAZON,
		GOOGLE,
		DEVELOPMENT,
	}

	/**
	 * Global constant for type of package being built.
	 */
    public static final PackageType PACKAGING = PackageType.GOOGLE; 
	
}
