/*
 * Turns one JSON news entry into a typed News object: the title picks the NewsType, and only
 * reward and market-operation titles produce an object, while every other type yields null.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewsFactory {

    private static final Logger logger = LoggerFactory.getLogger(NewsFactory.class);

    public static News parseNews(JsonObject json) {
        News news;
        NewsType type = NewsType.getNewsType(json.get("title").getAsString());
        String id = json.get("id").getAsString();
        String msg = json.get("msg").getAsString();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            // Only the first 19 characters are parsed, matching the pattern's length, so any
            // trailing fraction or zone offset is dropped and the time is read in the default time
            // zone; a shorter string throws before reaching the catch.
            Date publication = formatter.parse(json.get("publication_date").getAsString().substring(0, 19));
            switch (type) {
                case REWARD:
                    news = new NewsReward(type, id, msg, publication);
                    break;
                case OPERATION:
                    news = new NewsOperation(type, id, msg, publication);
                    break;
                default:
                    news = null;
                    break;
            }
        } catch (ParseException e) {
            logger.warn("Error parsing date " + json.get("publication_date").getAsString());
            news = null;
        }
        return news;
    }
}
