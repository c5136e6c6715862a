/*
 * Holds this app's custom permission name as a string constant.
 */
package fr.m6.m6musicplayer;

public final class Manifest {

	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "fr.m6.m6musicplayer.permission.C2D_MESSAGE";
	}
}
