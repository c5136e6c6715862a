package fr.m6.m6musicplayer;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
