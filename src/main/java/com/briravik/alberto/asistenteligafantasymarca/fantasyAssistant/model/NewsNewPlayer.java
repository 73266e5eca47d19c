/*
 * News item for a new league member, whose title constant lets NewsType recognise it; it adds no
 * fields or parsing beyond the base class.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewsNewPlayer extends News {

    public static final String TITTLE = "Nuevo miembro";

    private static final Logger logger = LoggerFactory.getLogger(NewsNewPlayer.class);

    public NewsNewPlayer(NewsType type, String id, String msg, Date publication) {
        super(type, id, msg, publication);
    }
}
