/*
 * Abstract base for league news items, holding a type, id, message text and publication date that
 * are set once at construction; subclasses parse extra data out of the message. Natural ordering
 * puts the most recent news first.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class News implements Comparable {

    private static final Logger logger = LoggerFactory.getLogger(News.class);

    protected final NewsType _type;

    protected final String _id;

    protected final String _msg;

    protected final Date _publicationDate;

    public News(NewsType type, String id, String msg, Date publication) {
        _type = type;
        _id = id;
        _msg = msg;
        _publicationDate = publication;
    }

    public String getId() {
        return _id;
    }

    public String getMsg() {
        return _msg;
    }

    public Date getPublicationDate() {
        return _publicationDate;
    }

    public NewsType getType() {
        return _type;
    }

    @Override
    public String toString() {
        return _msg;
    }

    @Override
    public int compareTo(Object o) {
        int result = -1;
        if (o != null && o instanceof News) {
            News otherNews = (News) o;
            // Compares the other date against this one, reversing the usual order so later dates
            // sort first; a null or non-News argument yields -1.
            result = otherNews.getPublicationDate().compareTo(_publicationDate);
        }
        return result;
    }
}
