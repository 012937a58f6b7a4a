package nl.zaltevo.timestables;

/**
 * Read by reflection (Misc.getBuildConfigValue): FLAVOR names the distribution.
 */
public final class BuildConfig {
	public static final String FLAVOR = "play";
}
