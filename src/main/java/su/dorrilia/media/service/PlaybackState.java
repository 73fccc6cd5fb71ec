/*
 * States that MusicService moves through; Retrieving lasts until the song scan finishes.
 */
package su.dorrilia.media.service;

/**
 * 和媒体播放器相关的枚举类
 */
enum PlaybackState {
    Retrieving, Playing, Paused, Stoped
}
