/*
 * Holds fixed values for the rating dialog: two preference name strings, a default launch interval
 * and a default minimum star count.
 */
package mivonor.roundcorner.dialogs.rating.utils;

public class Const
{
	public static final String	SHARED_PREFERENCES					= "com.kila.apprater_dialog.lars.prefs";
	public static final String	SHARED_PREFERENCES_SHOW				= "com.kila.apprater_dialog.lars.show";

	public static final int		DEFAULT_TIMES_TO_LAUNCH_INTERVAL	= 2;

	public static final int		DEFAULT_MINIMUM_NUMBER_OF_STARS		= 3;
}
