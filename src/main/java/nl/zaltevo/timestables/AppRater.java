/*
 * Concrete rater for this package that inherits everything from AppRaterBasis; the main menu calls
 * it at launch and the info screen calls it to rate now.
 */
package nl.zaltevo.timestables;

import nl.zaltevo.timestables3.misc.AppRaterBasis;

public class AppRater extends AppRaterBasis {
	
}
