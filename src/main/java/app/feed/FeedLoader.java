/*
 * Downloads and parses one feed with the Rome library and maps each entry to a FeedItem, updating
 * the Feed's title and icon as well. Each item's id comes from the feed id and the entry's URI or
 * link, so the same entry keeps its id across loads. A duration given as seconds, m:ss or h:mm:ss
 * becomes milliseconds.
 */
package app.feed;

import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.rometools.rome.feed.synd.SyndEnclosure;
import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.feed.synd.SyndFeed;
import com.rometools.rome.io.SyndFeedInput;
import com.rometools.rome.io.XmlReader;

import org.jdom2.Element;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a feed (RSS or Atom) into its items: thumbnails from media:thumbnail, the enclosure with
 * its itunes:duration.
 */
public final class FeedLoader {
    private FeedLoader() {
    }

    public static List<FeedItem> load(Feed feed) throws Exception {
        // Fetches over the network on the calling thread; XmlReader works out the document's
        // encoding.
        SyndFeed syndFeed = new SyndFeedInput().build(new XmlReader(new URL(feed.getLink())));
        feed.setTitle(syndFeed.getTitle());
        if (syndFeed.getImage() != null) {
            feed.setFavIcon(syndFeed.getImage().getUrl());
        }
        List<FeedItem> items = new ArrayList<FeedItem>();
        for (SyndEntry entry : syndFeed.getEntries()) {
            String key = entry.getUri() != null ? entry.getUri() : entry.getLink();
            // The id is the 32-bit String hash of, for example, "7:a" for feed 7 and key "a",
            // widened to long.
            FeedItem item = new FeedItem((long) (feed.getFeedId() + ":" + key).hashCode(), feed);
            item.setTitle(entry.getTitle());
            if (entry.getDescription() != null) {
                // Tags are stripped with a regex; entities such as &amp; are kept as they are.
                item.setSnippet(entry.getDescription().getValue().replaceAll("<[^>]*>", "").trim());
            }
            item.setPubDate(entry.getPublishedDate());
            List<String> thumbnails = new ArrayList<String>();
            String duration = null;
            // Foreign elements are matched by local name only, so a thumbnail or duration from any
            // namespace counts, and a later duration replaces an earlier one.
            for (Element element : entry.getForeignMarkup()) {
                if (element.getName().equals("thumbnail") && element.getAttributeValue("url") != null) {
                    thumbnails.add(element.getAttributeValue("url"));
                } else if (element.getName().equals("duration")) {
                    duration = element.getTextTrim();
                }
            }
            // Takes up to the first three thumbnails; slots with no thumbnail get null.
            item.setThumbnails(thumbnails.size() > 0 ? thumbnails.get(0) : null, thumbnails.size() > 1 ? thumbnails.get(1) : null,
                    thumbnails.size() > 2 ? thumbnails.get(2) : null);
            for (SyndEnclosure enclosure : entry.getEnclosures()) {
                item.setEnclosure(enclosure.getUrl(), enclosure.getType(), duration == null ? null : parseDuration(duration));
                // Only the first enclosure is kept.
                break;
            }
            items.add(item);
        }
        return items;
    }

    /** itunes:duration, as seconds, m:ss or h:mm:ss, in milliseconds. */
    static int parseDuration(String duration) {
        int seconds = 0;
        for (String part : duration.split(":")) {
            // "1:02:03" gives (1*60+2)*60+3 = 3723 seconds, or 3,723,000 ms. A part that isn't a
            // number throws NumberFormatException, which fails the whole feed load.
            seconds = seconds * 60 + Integer.parseInt(part.trim());
        }
        return seconds * 1000;
    }
}
