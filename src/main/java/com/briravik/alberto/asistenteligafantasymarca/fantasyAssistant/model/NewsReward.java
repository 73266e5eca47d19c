/*
 * Reward news whose amount is the first positive whole number found among the message's
 * space-separated words, with dots removed as thousands separators.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewsReward extends News {

    public static final String TITTLE = "Recompensa";

    private static final Logger logger = LoggerFactory.getLogger(NewsReward.class);

    private int _amount;

    public NewsReward(NewsType type, String id, String msg, Date publication) {
        super(type, id, msg, publication);
        String[] words = msg.split(" ");
        for (String s : words) {
            try {
                // E.g. "1.000.000" becomes 1000000; words with other characters attached, or
                // beyond int range, fail to parse and are skipped, and if none qualifies the
                // amount stays 0.
                int n = Integer.parseInt(s.replace(".", ""));
                if (n > 0) {
                    _amount = n;
                    break;
                }
            } catch (Exception e) {
                // not a number, try the next word
            }
        }
    }

    public int getAmount() {
        return _amount;
    }
}
