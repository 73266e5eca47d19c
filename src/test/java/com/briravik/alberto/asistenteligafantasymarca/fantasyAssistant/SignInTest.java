/*
 * Signs in with the fixed account and with a wrong password. The good case checks the single
 * league, the own team, the league seller's id, the footballer count and the current week. The bad
 * case checks that the login reports failure and that each data call of FantasyMarcaApi with those
 * credentials gives an empty result.
 */
package com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant;

import com.briravik.alberto.asistenteligafantasymarca.StandIn;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.api.FantasyMarcaApi;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.api.League;
import com.briravik.alberto.asistenteligafantasymarca.fantasyAssistant.model.Player;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void theRightAccountGivesItsLeagueAndItsOwnTeam() throws Exception {
        FantasyAssistant assistant = StandIn.signIn(StandIn.MAIL, StandIn.PASSWORD);

        assertTrue(assistant.allOk());
        assertEquals(1, assistant.getLeagues().size());
        League league = assistant.getLeague(StandIn.LEAGUE);
        assertEquals("9001", league.getId());
        assertEquals("101", assistant.getOwnTeam(league).getId());
        // The league seller is found through a fixed id held on Player.
        assertEquals(Player.LA_LIGA_PLAYER_ID, assistant.getLaLigaPlayer(league).getId());
        assertEquals(22, assistant.allFootballers(league).size());
        assertEquals(3, assistant.getCurrentWeek());
    }

    @Test
    public void aWrongPasswordIsRefusedAndEveryDataCallGivesEmptyJson() throws Exception {
        FantasyAssistant assistant = StandIn.signIn(StandIn.MAIL, "otra");
        assertFalse(assistant.loginOk());
        assertTrue(assistant.getLeagues().isEmpty());

        // An api object is built directly with the wrong password so each endpoint can be checked
        // alone, with a League made by hand because the assistant has none.
        FantasyMarcaApi api = new FantasyMarcaApi(StandIn.MAIL, "otra");
        League league = new League("9001", StandIn.LEAGUE);
        assertFalse(api.loginOk());
        assertEquals(0, api.getNews(league).size());
        assertEquals(0, api.getCurrentWeek().size());
        assertEquals(0, api.getLineUp("101").size());
        assertEquals(0, api.getCurrent("9001", "101").size());
        assertEquals(0, api.getOnSaleFootballers(league).size());
        assertEquals(0, api.getAllFootballers().size());
        assertEquals(0, api.getRanking(league).size());
        assertEquals(0, api.getRanking(league, 1).size());
        // The ids passed match the good data's league and own team, so emptiness comes from the
        // failed login rather than from unknown ids.
        assertEquals(0, api.getTeamInfo("9001", "101").size());
        assertEquals(0, api.getExtraInfoFootballer("11").size());
    }
}
