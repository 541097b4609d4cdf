/*
 * Holds one feed's id, owning module and link, all fixed at construction, plus a title and icon
 * that are set later. The three getIs flags are constants: no module-image default, with both the
 * publication date and the publisher shown.
 */
package com.appyet.data;

/**
 * A feed of a Feed module: its address from the metadata, its title and image from the feed itself.
 */
public class Feed {
    /**
     * A boxed Long, so unlike moduleId it may be null.
     */
    private final Long feedId;
    private final long moduleId;
    private final String link;
    private String title;
    private String favIcon;

    public Feed(Long feedId, long moduleId, String link) {
        this.feedId = feedId;
        this.moduleId = moduleId;
        this.link = link;
    }

    public Long getFeedId() {
        return feedId;
    }

    public long getModuleId() {
        return moduleId;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFavIcon() {
        return favIcon;
    }

    public void setFavIcon(String favIcon) {
        this.favIcon = favIcon;
    }

    public boolean getIsModuleImageDefault() {
        return false;
    }

    public boolean getIsShowPubDate() {
        return true;
    }

    public boolean getIsShowPublisher() {
        return true;
    }
}
