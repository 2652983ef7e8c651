// Stand-in for the ad SDK's video ad data (a field type only; there are no video ads here).
package net.evrorio.android.video.model;

public class VideoInfo {
}
