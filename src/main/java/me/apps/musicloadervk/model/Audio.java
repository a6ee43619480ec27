/*
 * A data holder for one track: Lombok generates a getter and setter for each of the eight fields,
 * and toString prints all of them under aud_ labels.
 */
package me.apps.musicloadervk.model;

@lombok.Setter
@lombok.Getter
public class Audio {

    private long audioId;
    private String artist;
    private String title;
    private String url;
    private long duration;
    private long ownerId;
    private int genreId;
    private int lyricsId;

    @Override
    public String toString() {
        return "Audio(aud_id=" + getAudioId() + ", aud_artist=" + getArtist() + ", aud_title=" + getTitle()
                + ", aud_url=" + getUrl() + ", aud_duration=" + getDuration() + ", aud_owner_id=" + getOwnerId()
                + ", aud_genre_id=" + getGenreId() + ", aud_lirycs_id=" + getLyricsId() + ")";
    }
}
