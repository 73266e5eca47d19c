/*
 * Tests parsing of news text into operations and rewards, and how NewsFactory picks a type from an
 * item's title and date.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NewsTest {

    /**
     * Builds a raw news item with a fixed id and the given title, message and publication date.
     */
    private static JsonObject json(String title, String msg, String date) {
        JsonObject json = new JsonObject();
        json.addProperty("id", "n1");
        json.addProperty("title", title);
        json.addProperty("msg", msg);
        json.addProperty("publication_date", date);
        return json;
    }

    @Test
    public void anOperationGivesItsSellerBuyerFootballerAndAmount() {
        // In a sale the first name is the seller and the name after the footballer is the buyer;
        // the dots are thousands separators, so 1.200.000 becomes 1200000.
        NewsOperation sale = new NewsOperation(NewsType.OPERATION, "1", "Ana ha vendido a Leo a Luis por 1.200.000 €", new Date());
        assertEquals("Ana", sale.getSellerName());
        assertEquals("Leo", sale.getFootballerName());
        assertEquals("Luis", sale.getBuyerName());
        assertEquals(1200000, sale.getAmount());

        // A purchase swaps the roles: the first name is the buyer and the name after the
        // footballer is the seller.
        NewsOperation purchase = new NewsOperation(NewsType.OPERATION, "2", "Luis ha comprado a Leo a LaLiga por 950.000 €", new Date());
        assertEquals("Luis", purchase.getBuyerName());
        assertEquals("Leo", purchase.getFootballerName());
        assertEquals("LaLiga", purchase.getSellerName());
        assertEquals(950000, purchase.getAmount());
    }

    @Test
    public void aRewardTakesTheFirstPositiveNumber() {
        // The leading 0 is passed over because it is not positive, and the later 2 is ignored
        // because the first positive number wins.
        assertEquals(1500000, new NewsReward(NewsType.REWARD, "3", "Por 0 derrotas recibes 1.500.000 € y 2 puntos", new Date()).getAmount());
    }

    @Test
    public void theFactoryMapsEachTitleToItsType() {
        assertTrue(NewsFactory.parseNews(json("Operación de mercado", "Ana ha comprado a Leo a Luis por 5 €", "2026-08-01T10:00:00+02:00")) instanceof NewsOperation);
        // A date without an offset parses as well as one with an offset.
        News reward = NewsFactory.parseNews(json("Recompensa", "Recibes 5 €", "2026-08-01T10:00:00"));
        assertTrue(reward instanceof NewsReward);
        assertEquals(NewsType.REWARD, reward.getType());
        assertEquals(NewsType.NEW_PLAYER, NewsType.getNewsType("Nuevo miembro"));
        // The factory returns null for this title, and below for a date in day-month-year form
        // that it cannot parse.
        assertNull(NewsFactory.parseNews(json("Oferta recibida", "Te ofrecen 5 €", "2026-08-01T10:00:00")));
        assertNull(NewsFactory.parseNews(json("Recompensa", "Recibes 5 €", "01/08/2026 10:00:00")));
    }
}
