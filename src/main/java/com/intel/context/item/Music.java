package com.intel.context.item;

import com.google.gson.annotations.SerializedName;

/**
 * Music played on the device: the track, its artist and album, and whether
 * it is playing.
 */
public final class Music extends Item {

    @SerializedName("artist")
    private String mArtist;

    @SerializedName("album")
    private String mAlbum;

    @SerializedName("track")
    private String mTrack;

    @SerializedName("playing")
    private boolean mPlaying;

    public Music(String artist, String album, String track, boolean playing) {
        mArtist = artist;
        mAlbum = album;
        mTrack = track;
        mPlaying = playing;
    }

    /**
     * @see ContextType#MUSIC
     */
    @Override
    public final String getContextType() {
        return ContextType.MUSIC.getIdentifier();
    }
}
