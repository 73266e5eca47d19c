/*
 * Market-operation news that extracts buyer, seller, footballer and price from the Spanish message
 * text at construction. The constructor checks for the sell phrase first and only otherwise for
 * the buy phrase; a message with neither leaves the names null and the amount 0. Both parsers cut
 * the message into successively shorter tails, each starting at the label just matched.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewsOperation extends News {

    public static final String TITTLE = "Operación de mercado";

    /**
     * Labels include their surrounding spaces, so they match whole words and the names cut out
     * between them carry no padding.
     */
    public static final String LABEL_SELL = " ha vendido a ";

    public static final String LABEL_BUY = " ha comprado a ";

    public static final String LABEL_FOR = " por ";

    public static final String LABEL_TO = " a ";

    private static final Logger logger = LoggerFactory.getLogger(NewsOperation.class);

    private String _buyerName;

    private String _sellerName;

    private String _footballerName;

    private int _amount;

    public NewsOperation(NewsType type, String id, String msg, Date publication) {
        super(type, id, msg, publication);
        if (msg.contains(LABEL_SELL)) {
            parseSellOperation(msg);
        } else if (msg.contains(LABEL_BUY)) {
            parseBuyOperation(msg);
        }
    }

    public int getAmount() {
        return _amount;
    }

    public String getBuyerName() {
        return _buyerName;
    }

    public String getSellerName() {
        return _sellerName;
    }

    public String getFootballerName() {
        return _footballerName;
    }

    private void parseSellOperation(String msg) {
        int indexStart;
        int indexEnd;
        // name of seller
        indexStart = 0;
        indexEnd = msg.indexOf(LABEL_SELL);
        _sellerName = msg.substring(indexStart, indexEnd);
        // name of footballer
        indexStart = msg.indexOf(LABEL_SELL) + LABEL_SELL.length();
        String msgPart1 = msg.substring(indexStart, msg.length());
        indexStart = 0;
        // The footballer name ends at the first " a " after the verb phrase, so a name containing
        // that word would be cut short.
        indexEnd = msgPart1.indexOf(LABEL_TO);
        _footballerName = msgPart1.substring(indexStart, indexEnd);
        // name of buyer
        String msgPart2 = msgPart1.substring(indexEnd, msgPart1.length());
        indexStart = msgPart2.indexOf(LABEL_TO) + LABEL_TO.length();
        indexEnd = msgPart2.indexOf(LABEL_FOR);
        _buyerName = msgPart2.substring(indexStart, indexEnd);
        // amount
        String msgPart3 = msgPart2.substring(indexEnd, msgPart2.length());
        indexStart = msgPart3.indexOf(LABEL_FOR) + LABEL_FOR.length();
        indexEnd = msgPart3.length();
        // Worked example: "X ha vendido a Y a Z por 1.500.000 €" gives seller X, footballer Y,
        // buyer Z and the tail " por 1.500.000 €"; dots are stripped, then every non-digit,
        // leaving 1500000.
        _amount = Integer.parseInt(msgPart3.substring(indexStart, indexEnd).replace(".", "").replaceAll("[^0-9.]", ""));
    }

    /**
     * Mirrors parseSellOperation with the roles swapped: in "X ha comprado a Y a Z por N" the
     * leading name X is the buyer and Z the seller.
     */
    private void parseBuyOperation(String msg) {
        int indexStart;
        int indexEnd;
        // name of buyer
        indexStart = 0;
        indexEnd = msg.indexOf(LABEL_BUY);
        _buyerName = msg.substring(indexStart, indexEnd);
        // name of footballer
        indexStart = msg.indexOf(LABEL_BUY) + LABEL_BUY.length();
        String msgPart1 = msg.substring(indexStart, msg.length());
        indexStart = 0;
        indexEnd = msgPart1.indexOf(LABEL_TO);
        _footballerName = msgPart1.substring(indexStart, indexEnd);
        // name of seller
        String msgPart2 = msgPart1.substring(indexEnd, msgPart1.length());
        indexStart = msgPart2.indexOf(LABEL_TO) + LABEL_TO.length();
        indexEnd = msgPart2.indexOf(LABEL_FOR);
        _sellerName = msgPart2.substring(indexStart, indexEnd);
        // amount
        String msgPart3 = msgPart2.substring(indexEnd, msgPart2.length());
        indexStart = msgPart3.indexOf(LABEL_FOR) + LABEL_FOR.length();
        indexEnd = msgPart3.length();
        _amount = Integer.parseInt(msgPart3.substring(indexStart, indexEnd).replace(".", "").replaceAll("[^0-9.]", ""));
    }
}
