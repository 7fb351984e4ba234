package android.app.wallpaper;

/**
 * Test classpath only: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in
 * method signatures, and the SDK 35 android-all lacks it, so WallpaperManager could not even load.
 */
public final class WallpaperDescription {
}
