package com.appyet.data;

import com.appyet.context.ApplicationContext;

import java.util.Date;
import java.util.Objects;

/**
 * An item of a feed: its text, up to three thumbnails and an enclosure (a podcast's audio or video).
 */
public class FeedItem {
    /**
     * Always None here, from getArticleStatus.
     */
    public enum ArticleStatusEnum {
        None, DownloadPending, DownloadCompleted
    }

    private Long feedItemId;
    private Feed feed;
    private String title;
    private String snippet;
    private Date pubDate;
    private String thumbnail;
    private String thumbnail1;
    private String thumbnail2;
    private String enclosureLink;
    private String enclosureType;
    private Integer enclosureDuration;

    /** Set from the app's player state each time the row binds. */
    public boolean isPlaying;
    /**
     * Set from the player state, like isPlaying.
     */
    public int playState;
    /** The enclosure's ExoPlayer download state; -2 until it has been looked up, -1 when it has none. */
    public int DownloadState = -2;
    public float PercentDownloaded;

    public FeedItem(Long feedItemId, Feed feed) {
        this.feedItemId = feedItemId;
        this.feed = feed;
    }

    public Long getFeedItemId() {
        return feedItemId;
    }

    public Feed getFeed() {
        return feed;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getThumbnail1() {
        return thumbnail1;
    }

    public String getThumbnail2() {
        return thumbnail2;
    }

    public void setThumbnails(String thumbnail, String thumbnail1, String thumbnail2) {
        this.thumbnail = thumbnail;
        this.thumbnail1 = thumbnail1;
        this.thumbnail2 = thumbnail2;
    }

    /** Names the item's thumbnail once it has one; null without. */
    public String getThumbnailMD5() {
        // The name is the string's hashCode in hex, at most eight digits: equal strings always get
        // equal names, and a hash of -1 prints as ffffffff.
        return thumbnail == null ? null : Integer.toHexString(thumbnail.hashCode());
    }

    public String getEnclosureLink() {
        return enclosureLink;
    }

    public String getEnclosureType() {
        return enclosureType;
    }

    public Integer getEnclosureDuration() {
        return enclosureDuration;
    }

    /**
     * The duration is in milliseconds; any of the three may be null.
     */
    public void setEnclosure(String link, String type, Integer durationMillis) {
        this.enclosureLink = link;
        this.enclosureType = type;
        this.enclosureDuration = durationMillis;
    }

    public String getMediaUrl() {
        return enclosureLink;
    }

    public Long getEnclosureCurrentPosition() {
        return null;
    }

    public boolean getIsRead() {
        return false;
    }

    public boolean getIsStar() {
        return false;
    }

    public ArticleStatusEnum getArticleStatus() {
        return ArticleStatusEnum.None;
    }

    /**
     * Whether the row shows the same content: text, thumbnail and enclosure; with useAltCompare
     * also whether each is the item that plays.
     */
    public boolean compare(FeedItem other, boolean useAltCompare, ApplicationContext context) {
        // thumbnail1, thumbnail2, the enclosure's type and duration are not compared, so a change
        // to them alone counts as the same.
        boolean same = Objects.equals(title, other.title) && Objects.equals(snippet, other.snippet)
                && Objects.equals(pubDate, other.pubDate) && Objects.equals(thumbnail, other.thumbnail)
                && Objects.equals(enclosureLink, other.enclosureLink);
        if (useAltCompare) {
            // Both items need a feedItemId here. With no item playing, both sides are false and
            // stay equal; only a change of which row plays makes them differ.
            same = same && feedItemId.equals(context.playingItemId) == other.feedItemId.equals(context.playingItemId);
        }
        return same;
    }
}
