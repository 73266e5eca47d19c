/*
 * Parses one market entry from JSON. It requires id, status, discr and three timestamps, and reads
 * a sale price, a bid count and a seller when present. Each timestamp is parsed from its first 19
 * characters in the default time zone and is used by FootballerInLeague.isOnSale; equality
 * compares ids ignoring case.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FootballerMarketState {
    private final static Logger logger = LoggerFactory.getLogger(FootballerMarketState.class);

    private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private final String _sellerId;
    /**
     * Read from the required "discr" key and compared ignoring case in onSaleByLaLiga.
     */
    private final String _discr;
    private String _id;
    private String _status;
    private Date _expirationDate;
    private Date _createdAt;
    private Date _updateAt;
    private int _salePrice;
    private int _bids;

    public FootballerMarketState(JsonObject json) {
        _id = json.get("id").getAsString();
        _status = json.get("status").getAsString();
        // The three dates are parsed in order, so if one fails, the dates after it stay null and a
        // warning is logged.
        try {
            _expirationDate = formatter.parse(json.get("expiration_date").getAsString().substring(0, 19));
            _createdAt = formatter.parse(json.get("created_at").getAsString().substring(0, 19));
            _updateAt = formatter.parse(json.get("updated_at").getAsString().substring(0, 19));
        } catch (ParseException ex) {
            logger.warn("Error parsing FootballerMarketState date", ex);
        }
        if (json.has("sale_price")) {
            _salePrice = json.get("sale_price").getAsInt();
        }
        // "number_of_offers" wins over "number_of_bids"; with neither key the count stays 0.
        if (json.has("number_of_offers")) {
            _bids = json.get("number_of_offers").getAsInt();
        } else if (json.has("number_of_bids")) {
            _bids = json.get("number_of_bids").getAsInt();
        }
        // Null when the JSON has no "seller_team" key.
        if (json.has("seller_team")) {
            _sellerId = json.get("seller_team").getAsJsonObject().get("id").getAsString();
        } else {
            _sellerId = null;
        }
        _discr = json.get("discr").getAsString();
    }

    public String getId() {
        return _id;
    }

    public Date getExpirationDate() {
        return _expirationDate;
    }

    public String getStatus() {
        return _status;
    }

    public Date getCreatedAt() {
        return _createdAt;
    }

    public Date getUpdateAt() {
        return _updateAt;
    }

    public int getBids() {
        return _bids;
    }

    public String getDiscr() {
        return _discr;
    }

    public boolean onSaleByLaLiga() {
        return _discr.equalsIgnoreCase("marketPlayerLeague");
    }

    public int getSalePrice() {
        return _salePrice;
    }

    public String getSellerId() {
        return _sellerId;
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        // Two entries are equal when their ids match ignoring case; any other object, including
        // null, is unequal.
        if (o != null && o instanceof FootballerMarketState) {
            FootballerMarketState other = (FootballerMarketState) o;
            result = _id.equalsIgnoreCase(other.getId());
        } else {
            result = false;
        }
        return result;
    }
}
